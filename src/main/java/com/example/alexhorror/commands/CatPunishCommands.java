/*
 * Builds the admin command tree for the cat-kill punishment. The start, release and resetstrikes
 * subcommands each hand a resolved player to a CatKillPunishmentController function, while status
 * only prints that controller's status text. Every subcommand takes an optional player argument
 * and otherwise targets the caller, resolved through AlexCommandRegistration.resolvePlayerTarget.
 * Success becomes a green formatted line, a failed action goes through failControllerResult in
 * red, and status is shown in yellow.
 */
package com.example.alexhorror.commands;

import com.example.alexhorror.CatKillPunishmentController;
import com.example.alexhorror.ControllerResult;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

final class CatPunishCommands {
    /**
     * Only static builders live here, so instances are blocked.
     */
    private CatPunishCommands() {
    }

    static LiteralArgumentBuilder<CommandSourceStack> command() {
        // Each success message holds one %s, which run fills with the target's profile name; start
        // on a player named X prints "X is taken away, as if they had killed a staring cat.".
        return AlexCommandRegistration.adminCommand("alexcatpunish")
                .then(targetCommand("start", CatKillPunishmentController::debugSentence, "%s is taken away, as if they had killed a staring cat."))
                .then(targetCommand("release", CatKillPunishmentController::debugRelease, "%s is back."))
                .then(targetCommand("resetstrikes", CatKillPunishmentController::debugResetStrikes, "%s's cat kills are forgotten."))
                .then(Commands.m_82127_("status")
                        .executes(ctx -> status(ctx.getSource(), null))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(ctx -> status(ctx.getSource(), EntityArgument.m_91474_(ctx, "player")))));
    }

    // Builds a subcommand that targets the caller or an explicitly named player.
    private static LiteralArgumentBuilder<CommandSourceStack> targetCommand(
            String name,
            Function<ServerPlayer, ControllerResult> action,
            String successMessage
    ) {
        // Both branches share the same name, action and message, so the bare form and the player
        // form differ only in whether explicitTarget is null.
        return Commands.m_82127_(name)
                .executes(ctx -> run(ctx.getSource(), null, name, action, successMessage))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(ctx -> run(ctx.getSource(), EntityArgument.m_91474_(ctx, "player"), name, action, successMessage)));
    }

    private static int run(
            CommandSourceStack source,
            @Nullable ServerPlayer explicitTarget,
            String name,
            Function<ServerPlayer, ControllerResult> action,
            String successMessage
    ) {
        // A null here ends the command with 0 before the action runs, so no controller state
        // changes.
        ServerPlayer player = AlexCommandRegistration.resolvePlayerTarget(source, explicitTarget);
        if (player == null) {
            return 0;
        }
        ControllerResult result = action.apply(player);
        if (!result.success) {
            // The subcommand name goes into the failure prefix, for example "Cat punishment
            // release failed", and the result of failControllerResult becomes the command's return
            // value.
            return AlexCommandRegistration.failControllerResult(source, "Cat punishment " + name + " failed", result, ChatFormatting.RED);
        }
        // The message is built inside the supplier, so the player's name is read when the feedback
        // is produced.
        source.m_288197_(() -> Component.m_237113_(String.format(successMessage, player.m_36316_().getName())).m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    private static int status(CommandSourceStack source, @Nullable ServerPlayer explicitTarget) {
        // Status only reads controller state and never calls the start, release or reset
        // functions.
        ServerPlayer player = AlexCommandRegistration.resolvePlayerTarget(source, explicitTarget);
        if (player == null) {
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("[Cat punishment] " + CatKillPunishmentController.status(player)).m_130940_(ChatFormatting.YELLOW), false);
        return 1;
    }
}
