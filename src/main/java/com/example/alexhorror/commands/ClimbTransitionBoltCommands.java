/*
 * One admin test command, testclimbbolt, that arms the climb bolt for the caller or a named player
 * through AlexEntityCommands.run.
 */
package com.example.alexhorror.commands;

import com.example.alexhorror.ClimbTransitionBoltController;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;

final class ClimbTransitionBoltCommands {
    private ClimbTransitionBoltCommands() {
    }

    /**
     * The success message tells the tester the next step, climbing out of the mine to the surface.
     */
    static LiteralArgumentBuilder<CommandSourceStack> command() {
        return AlexCommandRegistration.adminPlayerTargetCommand("testclimbbolt", (source, target) -> AlexEntityCommands.run(source, target,
                ClimbTransitionBoltController::forceTrigger, "Climb bolt failed", "Climb bolt armed for %s. Climb out of the mine to the surface."));
    }
}
