package com.example.alexhorror.commands;

import com.example.alexhorror.LogPlayerSightingController;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

final class LogPlayerSightingCommands {
    private LogPlayerSightingCommands() {
    }

    static LiteralArgumentBuilder<CommandSourceStack> command() {
        return AlexCommandRegistration.adminPlayerTargetCommand("testlogplayer", LogPlayerSightingCommands::testLogPlayer);
    }

    static int testLogPlayer(CommandSourceStack source, @Nullable ServerPlayer explicitTarget) {
        ServerPlayer player = AlexCommandRegistration.resolvePlayerTarget(source, explicitTarget);
        if (player == null) {
            return 0;
        }

        var result = LogPlayerSightingController.forceTrigger(player);
        if (!result.success) {
            return AlexCommandRegistration.failControllerResult(source, "Log player sighting failed", result);
        }
        source.m_288197_(() -> Component.m_237113_("A log player stands among the trees."), true);
        return 1;
    }
}
