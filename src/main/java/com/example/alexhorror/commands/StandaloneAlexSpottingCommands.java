/*
 * Adds the admin command alexspot, which forces a distant Alex sighting for an optional target
 * player, and a nested status subcommand. The status subcommand resolves its own target and prints
 * StandaloneAlexSpottingController.debugStatus.
 */
package com.example.alexhorror.commands;

import com.example.alexhorror.StandaloneAlexSpottingController;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

final class StandaloneAlexSpottingCommands {
    private StandaloneAlexSpottingCommands() {
    }

    static LiteralArgumentBuilder<CommandSourceStack> command() {
        // The status node is built with the same helper and attached under alexspot, so it sits
        // next to alexspot's own optional player argument.
        return AlexCommandRegistration.adminPlayerTargetCommand("alexspot", StandaloneAlexSpottingCommands::spot)
                .then(AlexCommandRegistration.adminPlayerTargetCommand("status", StandaloneAlexSpottingCommands::status));
    }

    private static int spot(CommandSourceStack source, @Nullable ServerPlayer explicitTarget) {
        // Goes through AlexEntityCommands.run; the target's name fills the %s in the success line.
        return AlexEntityCommands.run(source, explicitTarget, StandaloneAlexSpottingController::forceTrigger,
                "Alex spotting failed", "Alex stands far off in %s's view.");
    }

    /**
     * Follows the same steps as PhotoMemoryCommands.list: returns 0 when no player resolves,
     * otherwise sends the status text and returns 1.
     */
    private static int status(CommandSourceStack source, @Nullable ServerPlayer explicitTarget) {
        ServerPlayer player = AlexCommandRegistration.resolvePlayerTarget(source, explicitTarget);
        if (player == null) {
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_(StandaloneAlexSpottingController.debugStatus(player)), false);
        return 1;
    }
}
