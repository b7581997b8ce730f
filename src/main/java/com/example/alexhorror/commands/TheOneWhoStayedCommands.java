/*
 * Builds the admin command tree for "The One Who Stayed" and sends each subcommand to a handler
 * that calls TheOneWhoStayedController and reports back to the command source. The status,
 * candidates, data, testreply and voice handlers wrap the controller's returned string in colored
 * text. The start, selftest, stop, vanish and eyes handlers check ControllerResult.success and
 * pass failures to AlexCommandRegistration.failControllerResult, returning its value. Handlers
 * return 1 on success and 0 when a player-only subcommand is run by a source that requirePlayer
 * resolves to null. The class holds no state of its own.
 */
package com.example.alexhorror.commands;

import com.example.alexhorror.ControllerResult;
import com.example.alexhorror.TheOneWhoStayedController;
import com.example.alexhorror.entity.WhiteEyesOverlayMode;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Holder for static methods only; the private constructor keeps it from being instantiated.
 */
final class TheOneWhoStayedCommands {
    private TheOneWhoStayedCommands() {
    }

    /**
     * Returns the builder without registering it, rooted at the admin node from adminCommand. Bare
     * "eyes" defaults to AUTO, "alex" and "2x1" both map to ALEX, and "tall" and "2x2" both map to
     * TALL. "start" takes an optional second player; leaving it out passes null. The "message"
     * arguments of testreply and voice are greedy strings, so they take the rest of the input
     * including spaces and must stay the last argument.
     */
    static LiteralArgumentBuilder<CommandSourceStack> command() {
        return AlexCommandRegistration.adminCommand("theonewhostayed")
                .then(Commands.m_82127_("status")
                        .executes(ctx -> status(ctx.getSource())))
                .then(Commands.m_82127_("candidates")
                        .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                .executes(ctx -> candidates(ctx.getSource(), EntityArgument.m_91474_(ctx, "target")))))
                .then(Commands.m_82127_("start")
                        .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                .executes(ctx -> start(ctx.getSource(), EntityArgument.m_91474_(ctx, "target"), null))
                                .then(Commands.m_82129_("copiedPlayer", EntityArgument.m_91466_())
                                        .executes(ctx -> start(ctx.getSource(), EntityArgument.m_91474_(ctx, "target"), EntityArgument.m_91474_(ctx, "copiedPlayer"))))))
                .then(Commands.m_82127_("selftest")
                        .executes(ctx -> selfTest(ctx.getSource())))
                .then(Commands.m_82127_("stop")
                        .executes(ctx -> stop(ctx.getSource())))
                .then(Commands.m_82127_("data")
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(ctx -> data(ctx.getSource(), EntityArgument.m_91474_(ctx, "player")))))
                .then(Commands.m_82127_("testreply")
                        .then(Commands.m_82129_("copiedPlayer", EntityArgument.m_91466_())
                                .then(Commands.m_82129_("message", StringArgumentType.greedyString())
                                        .executes(ctx -> testReply(ctx.getSource(), EntityArgument.m_91474_(ctx, "copiedPlayer"), StringArgumentType.getString(ctx, "message"))))))
                .then(Commands.m_82127_("voice")
                        .then(Commands.m_82129_("speaker", EntityArgument.m_91466_())
                                .then(Commands.m_82129_("message", StringArgumentType.greedyString())
                                        .executes(ctx -> simulateVoice(ctx.getSource(), EntityArgument.m_91474_(ctx, "speaker"), StringArgumentType.getString(ctx, "message"))))))
                .then(Commands.m_82127_("vanish")
                        .executes(ctx -> vanish(ctx.getSource())))
                .then(Commands.m_82127_("eyes")
                        .executes(ctx -> eyes(ctx.getSource(), WhiteEyesOverlayMode.AUTO))
                        .then(Commands.m_82127_("auto")
                                .executes(ctx -> eyes(ctx.getSource(), WhiteEyesOverlayMode.AUTO)))
                        .then(Commands.m_82127_("alex")
                                .executes(ctx -> eyes(ctx.getSource(), WhiteEyesOverlayMode.ALEX)))
                        .then(Commands.m_82127_("2x1")
                                .executes(ctx -> eyes(ctx.getSource(), WhiteEyesOverlayMode.ALEX)))
                        .then(Commands.m_82127_("tall")
                                .executes(ctx -> eyes(ctx.getSource(), WhiteEyesOverlayMode.TALL)))
                        .then(Commands.m_82127_("2x2")
                                .executes(ctx -> eyes(ctx.getSource(), WhiteEyesOverlayMode.TALL))));
    }

    private static int status(CommandSourceStack source) {
        // The message is built inside the supplier, so the controller's status text is produced
        // when the source asks for it, and false is passed, as with the other read-only handlers.
        source.m_288197_(() -> Component.m_237113_(TheOneWhoStayedController.status(source.m_81377_())).m_130940_(ChatFormatting.AQUA), false);
        return 1;
    }

    private static int candidates(CommandSourceStack source, ServerPlayer target) {
        source.m_288197_(() -> Component.m_237113_(TheOneWhoStayedController.candidates(target)).m_130940_(ChatFormatting.GRAY), false);
        return 1;
    }

    private static int start(CommandSourceStack source, ServerPlayer target, ServerPlayer copiedPlayer) {
        // A null copiedPlayer, which comes from "start <target>" alone, picks the one-argument
        // forceTrigger overload; otherwise both players are forwarded.
        ControllerResult result = copiedPlayer == null
                ? TheOneWhoStayedController.forceTrigger(target)
                : TheOneWhoStayedController.forceTrigger(target, copiedPlayer);
        // On failure, control goes to failControllerResult with a fixed prefix, and its return
        // value becomes the command result, so the success message below is skipped.
        if (!result.success) {
            return AlexCommandRegistration.failControllerResult(source, "The One Who Stayed failed", result, ChatFormatting.RED);
        }
        // State-changing handlers pass true here, unlike the read-only ones.
        source.m_288197_(() -> Component.m_237113_("The One Who Stayed started").m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    private static int selfTest(CommandSourceStack source) {
        // The self-test targets the executing player, so a source without one stops here with 0
        // before the controller is called.
        ServerPlayer player = AlexCommandRegistration.requirePlayer(source);
        if (player == null) {
            return 0;
        }
        ControllerResult result = TheOneWhoStayedController.forceSelfTest(player);
        if (!result.success) {
            return AlexCommandRegistration.failControllerResult(source, "The One Who Stayed self-test failed",
                    result, ChatFormatting.RED);
        }
        // The hint fills the speaker slot of the voice subcommand with the executing player's
        // m_6302_ value, giving text of the form "/theonewhostayed voice <that value> <message>".
        source.m_288197_(() -> Component.m_237113_("The One Who Stayed self-test started. Talk near your copy or use "
                + "/theonewhostayed voice " + player.m_6302_() + " <message>")
                .m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    private static int stop(CommandSourceStack source) {
        // Takes no player argument and tags the stop with the reason string "command".
        ControllerResult result = TheOneWhoStayedController.stopActive("command");
        if (!result.success) {
            return AlexCommandRegistration.failControllerResult(source, "The One Who Stayed stop failed", result, ChatFormatting.RED);
        }
        source.m_288197_(() -> Component.m_237113_("The One Who Stayed stopped").m_130940_(ChatFormatting.YELLOW), true);
        return 1;
    }

    private static int data(CommandSourceStack source, ServerPlayer player) {
        // Forwards the m_81377_ value of the source together with the argument player's m_20148_
        // and m_6302_ values, and shows the returned text in gray.
        source.m_288197_(() -> Component.m_237113_(
                TheOneWhoStayedController.dataStatus(source.m_81377_(), player.m_20148_(), player.m_6302_()))
                .m_130940_(ChatFormatting.GRAY), false);
        return 1;
    }

    private static int testReply(CommandSourceStack source, ServerPlayer copiedPlayer, String message) {
        // The executing player is passed as the first argument of previewReply and the argument
        // player as the copied one. Without an executing player the handler returns 0.
        ServerPlayer keyOwner = AlexCommandRegistration.requirePlayer(source);
        if (keyOwner == null) {
            return 0;
        }
        String reply = TheOneWhoStayedController.previewReply(keyOwner, copiedPlayer, message);
        // The reply is only shown to the caller as a preview, with false passed like the other
        // read-only handlers.
        source.m_288197_(() -> Component.m_237113_("Preview: " + reply).m_130940_(ChatFormatting.GRAY), false);
        return 1;
    }

    private static int simulateVoice(CommandSourceStack source, ServerPlayer speaker, String message) {
        // The speaker comes from the argument rather than the source, so this handler needs no
        // executing player, unlike selftest, testreply and eyes.
        String result = TheOneWhoStayedController.simulateLiveVoiceTranscript(speaker, message);
        source.m_288197_(() -> Component.m_237113_("Live voice simulation: " + result).m_130940_(ChatFormatting.GRAY), false);
        return 1;
    }

    private static int vanish(CommandSourceStack source) {
        // Like stop, this takes no player and uses only the controller's own state.
        ControllerResult result = TheOneWhoStayedController.testVanish();
        if (!result.success) {
            return AlexCommandRegistration.failControllerResult(source, "The One Who Stayed vanish failed", result, ChatFormatting.RED);
        }
        source.m_288197_(() -> Component.m_237113_("The One Who Stayed vanish started").m_130940_(ChatFormatting.YELLOW), true);
        return 1;
    }

    private static int eyes(CommandSourceStack source, WhiteEyesOverlayMode mode) {
        // The eyes test needs the executing player; a source without one returns 0 before
        // testWhiteEyes is called.
        ServerPlayer player = AlexCommandRegistration.requirePlayer(source);
        if (player == null) {
            return 0;
        }
        ControllerResult result = TheOneWhoStayedController.testWhiteEyes(player, mode);
        if (!result.success) {
            return AlexCommandRegistration.failControllerResult(source, "The One Who Stayed eyes test failed", result, ChatFormatting.RED);
        }
        // The text names the mask through eyeMaskName, so "alex" and "2x1" both report 2x1.
        source.m_288197_(() -> Component.m_237113_(
                "The One Who Stayed white eyes overlay is visible on the active copy. Eye mask: "
                        + eyeMaskName(mode)).m_130940_(ChatFormatting.YELLOW), true);
        return 1;
    }

    /**
     * A switch expression over the enum must cover every constant, so adding a value to
     * WhiteEyesOverlayMode without a case here fails to compile. The labels match the command
     * aliases: ALEX shows "2x1" and TALL shows "2x2".
     */
    private static String eyeMaskName(WhiteEyesOverlayMode mode) {
        return switch (mode) {
            case AUTO -> "auto (traced from the copied skin)";
            case ALEX -> "2x1";
            case TALL -> "2x2";
        };
    }
}
