package com.example.alexhorror.commands;

import com.example.alexhorror.MassiveNullController;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

final class MassiveNullCommands {
    private MassiveNullCommands() {
    }

    static LiteralArgumentBuilder<CommandSourceStack> command() {
        return AlexCommandRegistration.adminPlayerTargetCommand("testmassivenull", MassiveNullCommands::testMassiveNull);
    }

    static int testMassiveNull(CommandSourceStack source, @Nullable ServerPlayer explicitTarget) {
        ServerPlayer player = AlexCommandRegistration.resolvePlayerTarget(source, explicitTarget);
        if (player == null) {
            return 0;
        }

        var result = MassiveNullController.forceTrigger(player);
        if (!result.success) {
            return AlexCommandRegistration.failControllerResult(source, "Massive Null failed", result);
        }
        source.m_288197_(() -> Component.m_237113_("Null and Alex appeared before " + player.m_6302_() + "."), true);
        return 1;
    }
}
