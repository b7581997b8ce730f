/*
 * Builds the /alexlavapit admin command, whose start, reveal and cancel subcommands each apply one
 * LavaPitController action to a player and whose status subcommand prints that controller's
 * status. targetCommand gives each action an optional player argument. run resolves the target,
 * applies the action and turns its ControllerResult into green success or red failure feedback.
 */
package com.example.alexhorror.commands;

import com.example.alexhorror.ControllerResult;
import com.example.alexhorror.LavaPitController;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

final class LavaPitCommands {
    private LavaPitCommands() {
    }

    static LiteralArgumentBuilder<CommandSourceStack> command() {
        return AlexCommandRegistration.adminCommand("alexlavapit")
                .then(targetCommand("start", LavaPitController::forceTriggerDebug,
                        "Lava Pit built behind %s."))
                .then(targetCommand("reveal", LavaPitController::forceReveal,
                        "Lava Pit revealed for %s."))
                .then(targetCommand("cancel", LavaPitController::cancel,
                        "Lava Pit scene forgotten for %s; the build stays."))
                .then(Commands.m_82127_("status")
                        .executes(ctx -> status(ctx.getSource(), null))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(ctx -> status(ctx.getSource(),
                                        EntityArgument.m_91474_(ctx, "player")))));
    }

    /**
     * The bare literal and the player branch call run with the same name, action and message, so
     * the two paths differ only in whether an explicit target is passed.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> targetCommand(final String name,
                                                                            final Function<ServerPlayer, ControllerResult> action,
                                                                            final String successMessage) {
        return Commands.m_82127_(name)
                .executes(ctx -> run(ctx.getSource(), null, name, action, successMessage))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(ctx -> run(ctx.getSource(),
                                EntityArgument.m_91474_(ctx, "player"),
                                name, action, successMessage)));
    }

    private static int run(final CommandSourceStack source,
                           @Nullable final ServerPlayer explicitTarget,
                           final String name,
                           final Function<ServerPlayer, ControllerResult> action,
                           final String successMessage) {
        final ServerPlayer player = AlexCommandRegistration.resolvePlayerTarget(source, explicitTarget);
        if (player == null) return 0;

        final ControllerResult result = action.apply(player);
        if (!result.success) {
            // The subcommand name goes into the failure prefix, so a failed cancel reads "Lava Pit
            // cancel failed".
            return AlexCommandRegistration.failControllerResult(source,
                    "Lava Pit " + name + " failed", result, ChatFormatting.RED);
        }

        // Each success message holds one %s, filled here with the target's profile name, so start
        // on a player named Steve yields "Lava Pit built behind Steve.".
        source.m_288197_(() -> Component.m_237113_(
                String.format(successMessage, player.m_36316_().getName()))
                .m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * Status applies no action and returns 1 whenever a target is found. Its yellow text goes only
     * to the sender.
     */
    private static int status(final CommandSourceStack source,
                              @Nullable final ServerPlayer explicitTarget) {
        final ServerPlayer player = AlexCommandRegistration.resolvePlayerTarget(source, explicitTarget);
        if (player == null) return 0;

        source.m_288197_(() -> Component.m_237113_("[Lava Pit] "
                + LavaPitController.status(player)).m_130940_(ChatFormatting.YELLOW), false);
        return 1;
    }
}
