/*
 * Exposes the /livedinhouse admin command, whose spawn, spawn night, status and reset branches
 * each call one LivedInHouseController debug method on the player running it and show the text it
 * returns. All branches go through run, which requires the source to be a player.
 */
package com.example.alexhorror.commands;

import com.example.alexhorror.LivedInHouseController;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.function.Function;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

final class LivedInHouseCommands {
    private LivedInHouseCommands() {
    }

    /**
     * spawn and spawn night share one controller method and differ only in the boolean they pass,
     * false or true.
     */
    static LiteralArgumentBuilder<CommandSourceStack> command() {
        return AlexCommandRegistration.adminCommand("livedinhouse")
                .then(Commands.m_82127_("spawn")
                        .executes(ctx -> run(ctx.getSource(), player -> LivedInHouseController.debugSpawn(player, false)))
                        .then(Commands.m_82127_("night")
                                .executes(ctx -> run(ctx.getSource(), player -> LivedInHouseController.debugSpawn(player, true)))))
                .then(Commands.m_82127_("status")
                        .executes(ctx -> run(ctx.getSource(), LivedInHouseController::debugStatus)))
                .then(Commands.m_82127_("reset")
                        .executes(ctx -> run(ctx.getSource(), LivedInHouseController::debugReset)));
    }

    /**
     * Each action returns a String that is shown with a prefix to the sender only. Since run
     * returns 1 whenever a player exists, a failure inside the controller still counts as success
     * and shows only in the text.
     */
    private static int run(final CommandSourceStack source, final Function<ServerPlayer, String> action) {
        final ServerPlayer player = AlexCommandRegistration.requirePlayer(source);
        if (player == null) return 0;

        final String result = action.apply(player);
        source.m_288197_(() -> Component.m_237113_("[Lived-in House] " + result), false);
        return 1;
    }
}
