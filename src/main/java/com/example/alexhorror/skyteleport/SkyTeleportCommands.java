package com.example.alexhorror.skyteleport;

import com.example.alexhorror.ControllerResult;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class SkyTeleportCommands {
    private SkyTeleportCommands() {
    }

    public static LiteralArgumentBuilder<CommandSourceStack> command() {
        return Commands.m_82127_("skyteleport").requires(source -> source.m_6761_(2))
                .executes(ctx -> run(ctx.getSource(), null))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(ctx -> run(ctx.getSource(), EntityArgument.m_91474_(ctx, "player"))));
    }

    private static int run(CommandSourceStack source, @Nullable ServerPlayer explicitTarget) {
        ServerPlayer player = explicitTarget != null ? explicitTarget : source.m_230896_();
        if (player == null) {
            source.m_81352_(Component.m_237113_("Name a player: this command needs a player target when run from the console."));
            return 0;
        }
        ControllerResult result = SkyTeleportController.forceTrigger(player);
        if (!result.success) {
            source.m_81352_(Component.m_237113_("Sky teleport failed: " + result.reason));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("Alex took " + player.m_6302_() + " up into the sky."), true);
        return 1;
    }
}
