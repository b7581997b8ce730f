/*
 * Adds the admin test command testlogplayer, which forces a log-player sighting for an optional
 * target player through LogPlayerSightingController.forceTrigger and reports the result with
 * AlexEntityCommands.run.
 */
package com.example.alexhorror.commands;

import com.example.alexhorror.LogPlayerSightingController;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

final class LogPlayerSightingCommands {
    private LogPlayerSightingCommands() {
    }

    static LiteralArgumentBuilder<CommandSourceStack> command() {
        return AlexCommandRegistration.adminPlayerTargetCommand("testlogplayer", LogPlayerSightingCommands::testLogPlayer);
    }

    static int testLogPlayer(CommandSourceStack source, @Nullable ServerPlayer explicitTarget) {
        // Unlike most sibling commands, this success line has no %s, so the text stays the same
        // whichever player was targeted.
        return AlexEntityCommands.run(source, explicitTarget, LogPlayerSightingController::forceTrigger,
                "Log player sighting failed", "A log player stands among the trees.");
    }
}
