/*
 * Three admin test commands that hand BehindYouController actions to AlexEntityCommands.run. They
 * trigger Alex behind the player, trigger the right-behind variant, or reset the player's chance,
 * each for the caller or a named player.
 */
package com.example.alexhorror.commands;

import com.example.alexhorror.BehindYouController;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;

final class BehindYouCommands {
    private BehindYouCommands() {
    }

    static LiteralArgumentBuilder<CommandSourceStack> testBehindCommand() {
        return AlexCommandRegistration.adminPlayerTargetCommand("testbehind", (source, target) -> AlexEntityCommands.run(source, target,
                BehindYouController::forceTrigger, "Behind You failed", "Alex is behind %s. Turn around."));
    }

    /**
     * The right-behind variant is a separate controller entry; per its message, the player has to
     * turn around twice.
     */
    static LiteralArgumentBuilder<CommandSourceStack> testRightBehindCommand() {
        return AlexCommandRegistration.adminPlayerTargetCommand("testrightbehind", (source, target) -> AlexEntityCommands.run(source, target,
                BehindYouController::forceTriggerRightBehind, "Right Behind You failed", "%s hears Alex right behind them. Turn around twice."));
    }

    /**
     * resetchance does not trigger anything; it only restores the player's chance through the
     * controller, with the usual failure reporting.
     */
    static LiteralArgumentBuilder<CommandSourceStack> resetChanceCommand() {
        return AlexCommandRegistration.adminPlayerTargetCommand("resetchance", (source, target) -> AlexEntityCommands.run(source, target,
                BehindYouController::resetChance, "Reset failed", "%s's chance of Alex behind them is back."));
    }
}
