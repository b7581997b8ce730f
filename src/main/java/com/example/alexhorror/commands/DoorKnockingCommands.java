/*
 * Two admin test commands that hand DoorKnockingController actions to AlexEntityCommands.run. One
 * forces a knock at the player's door, and the other resets the player's chance of one, each for
 * the caller or a named player.
 */
package com.example.alexhorror.commands;

import com.example.alexhorror.DoorKnockingController;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;

final class DoorKnockingCommands {
    private DoorKnockingCommands() {
    }

    static LiteralArgumentBuilder<CommandSourceStack> testDoorKnockCommand() {
        return AlexCommandRegistration.adminPlayerTargetCommand("testdoorknock", (source, target) -> AlexEntityCommands.run(source, target,
                DoorKnockingController::forceTrigger, "Door knock failed", "Someone knocks on %s's door."));
    }

    /**
     * Only restores the chance; no knock is triggered.
     */
    static LiteralArgumentBuilder<CommandSourceStack> resetDoorChanceCommand() {
        return AlexCommandRegistration.adminPlayerTargetCommand("resetdoorchance", (source, target) -> AlexEntityCommands.run(source, target,
                DoorKnockingController::resetChance, "Reset failed", "%s's chance of a knock at the door is back."));
    }
}
