/*
 * Builds the missingfavoriteitem branch and its nested return subcommand. Both take an optional
 * player and run one controller action through this file's own run. That method resolves the
 * target and applies forceTrigger or forceReturn. It then reports a controller failure through
 * failControllerResult, or sends a success line formatted with the player's name.
 */
package com.example.alexhorror.commands;

import com.example.alexhorror.ControllerResult;
import com.example.alexhorror.MissingFavoriteItemController;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

final class MissingFavoriteItemCommands {
    private MissingFavoriteItemCommands() {
    }

    /** {@code /alexdirector missingfavoriteitem [<player>]} takes the item away; {@code … return [<player>]} gives it back now. */
    static LiteralArgumentBuilder<CommandSourceStack> branch() {
        // The return node is attached as a child of the missingfavoriteitem node, so it sits
        // beside that node's optional player argument. Taking the item and giving it back share
        // one path prefix.
        return targetCommand("missingfavoriteitem", MissingFavoriteItemController::forceTrigger,
                "Missing favorite item failed", "%s's favorite item went missing.")
                .then(targetCommand("return", MissingFavoriteItemController::forceReturn,
                        "Missing favorite item return failed", "%s's favorite item is back."));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> targetCommand(String name, Function<ServerPlayer, ControllerResult> action,
                                                                            String failPrefix, String successMessage) {
        // Each node runs two ways: with no argument it passes a null explicit target, and with the
        // "player" argument it passes the player read back through EntityArgument. Both routes end
        // in run with the same action and messages.
        return Commands.m_82127_(name)
                .executes(ctx -> run(ctx.getSource(), null, action, failPrefix, successMessage))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(ctx -> run(ctx.getSource(), EntityArgument.m_91474_(ctx, "player"), action, failPrefix, successMessage)));
    }

    /**
     * Returns 1 on success and 0 when no player resolves. On a controller failure it returns
     * whatever failControllerResult returns.
     */
    private static int run(CommandSourceStack source, @Nullable ServerPlayer explicitTarget,
                           Function<ServerPlayer, ControllerResult> action, String failPrefix, String successMessage) {
        ServerPlayer player = AlexCommandRegistration.resolvePlayerTarget(source, explicitTarget);
        // With no resolved player the action is never applied, so nothing is taken or returned.
        if (player == null) {
            return 0;
        }
        ControllerResult result = action.apply(player);
        // Only result.success is checked here; the failure text comes from the result itself
        // through failControllerResult.
        if (!result.success) {
            return AlexCommandRegistration.failControllerResult(source, failPrefix, result);
        }
        // The message is built inside the supplier, and the target's name fills the %s in
        // successMessage. The true flag differs from the false used by the debug listings in
        // PhotoMemoryCommands and StandaloneAlexSpottingCommands.
        source.m_288197_(() -> Component.m_237113_(String.format(successMessage, player.m_6302_())), true);
        return 1;
    }
}
