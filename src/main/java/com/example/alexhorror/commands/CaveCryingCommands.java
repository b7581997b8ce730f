/*
 * One admin test command, testcavecry, that runs CaveCryingController.trigger for the caller or a
 * named player through AlexEntityCommands.run.
 */
package com.example.alexhorror.commands;

import com.example.alexhorror.CaveCryingController;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;

final class CaveCryingCommands {
    private CaveCryingCommands() {
    }

    static LiteralArgumentBuilder<CommandSourceStack> command() {
        return AlexCommandRegistration.adminPlayerTargetCommand("testcavecry", (source, target) -> AlexEntityCommands.run(source, target,
                CaveCryingController::trigger, "Cave cry failed", "%s hears crying far down the cave."));
    }
}
