/*
 * Registers the admin /alexdirector command, which prints EventDirector.debugStatus for the caller
 * or a named player. Bare /alexdirector and /alexdirector status both show the caller's status.
 * The admin check sits on the root node, so Brigadier applies it to every branch beneath.
 */
package com.example.alexhorror.commands;

import com.example.alexhorror.EventDirector;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

final class DirectorCommands {
    private DirectorCommands() {
    }

    /** {@code /alexdirector} and {@code /alexdirector status [<player>]}: the director's state for a player. */
    static LiteralArgumentBuilder<CommandSourceStack> command() {
        // status is reachable from two nodes so that the bare command and "status" behave alike;
        // both pass null, which means the caller.
        return AlexCommandRegistration.adminCommand("alexdirector")
                .executes(ctx -> status(ctx.getSource(), null))
                .then(Commands.m_82127_("status")
                        .executes(ctx -> status(ctx.getSource(), null))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(ctx -> status(ctx.getSource(), EntityArgument.m_91474_(ctx, "player")))));
    }

    private static int status(CommandSourceStack source, @Nullable ServerPlayer explicitTarget) {
        ServerPlayer player = AlexCommandRegistration.resolvePlayerTarget(source, explicitTarget);
        if (player == null) {
            return 0;
        }
        // false keeps the status text to the source alone, while the test commands' success
        // messages pass true.
        source.m_288197_(() -> Component.m_237113_(EventDirector.debugStatus(player)), false);
        return 1;
    }
}
