/*
 * Builds admin test commands that force single mining-themed events on a player and report the
 * outcome to the command source. Most builder methods pass a command name and a handler to
 * AlexCommandRegistration.adminPlayerTargetCommand. The strip-mining builder instead assembles its
 * own tree, with an optional player, a solo variant and a status query. Every handler follows the
 * same order: resolve the target, stop with 0 if none comes back, call one controller, then either
 * send the controller result to failControllerResult or send a success message and return 1.
 */
package com.example.alexhorror.commands;

import com.example.alexhorror.CaveFindController;
import com.example.alexhorror.CrawlingTunnelController;
import com.example.alexhorror.GhostMiningController;
import com.example.alexhorror.MirroredMiningController;
import com.example.alexhorror.StairwayPeekController;
import com.example.alexhorror.StripMiningTrapController;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Holds only static methods. The builders are package-private so registration code in this package
 * can pick them up, while the handlers stay private to this class.
 */
final class MiningCommands {
    private MiningCommands() {
    }

    static LiteralArgumentBuilder<CommandSourceStack> ghostMiningCommand() {
        return AlexCommandRegistration.adminPlayerTargetCommand("testghostmining", MiningCommands::testGhostMining);
    }

    static LiteralArgumentBuilder<CommandSourceStack> mirroredMiningCommand() {
        return AlexCommandRegistration.adminPlayerTargetCommand("testmirroredmining", MiningCommands::testMirroredMining);
    }

    static LiteralArgumentBuilder<CommandSourceStack> caveFindCommand() {
        return AlexCommandRegistration.adminPlayerTargetCommand("testcavefind", MiningCommands::testCaveFind);
    }

    /**
     * Built by hand because it needs more than an optional player. The 'solo' branch forwards true
     * as the bypass flag, with or without its own player argument. The 'status' branch prints
     * debug text and triggers nothing. Paths without a player pass null, so resolvePlayerTarget
     * alone decides the target.
     */
    static LiteralArgumentBuilder<CommandSourceStack> stripMiningTrapCommand() {
        return AlexCommandRegistration.adminCommand("teststripminingtrap")
                .executes(ctx -> testStripMiningTrap(ctx.getSource(), null, false))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(ctx -> testStripMiningTrap(
                                ctx.getSource(),
                                EntityArgument.m_91474_(ctx, "player"),
                                false)))
                .then(Commands.m_82127_("solo")
                        .executes(ctx -> testStripMiningTrap(ctx.getSource(), null, true))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(ctx -> testStripMiningTrap(
                                        ctx.getSource(),
                                        EntityArgument.m_91474_(ctx, "player"),
                                        true))))
                .then(Commands.m_82127_("status")
                        .executes(ctx -> {
                            // Passes a value taken from the source instead of a resolved player,
                            // so this branch needs no target and returns 1 whenever the lambda
                            // completes.
                            ctx.getSource().m_288197_(
                                    () -> Component.m_237113_(StripMiningTrapController.debugStatus(ctx.getSource().m_81377_())),
                                    false);
                            return 1;
                        }));
    }

    static LiteralArgumentBuilder<CommandSourceStack> stairwayPeekCommand() {
        return AlexCommandRegistration.adminPlayerTargetCommand("teststairwaypeek", MiningCommands::testStairwayPeek);
    }

    /**
     * Uses forceTrigger on the stairway controller. On failure, the command's result is whatever
     * failControllerResult returns for the labelled controller result.
     */
    private static int testStairwayPeek(CommandSourceStack source, @Nullable ServerPlayer explicitTarget) {
        ServerPlayer player = AlexCommandRegistration.resolvePlayerTarget(source, explicitTarget);
        if (player == null) {
            return 0;
        }

        var result = StairwayPeekController.forceTrigger(player);
        if (!result.success) {
            return AlexCommandRegistration.failControllerResult(source, "Stairway peek failed", result);
        }
        source.m_288197_(() -> Component.m_237113_("Alex is peeking round the edge of the exit."), true);
        return 1;
    }

    static LiteralArgumentBuilder<CommandSourceStack> crawlingTunnelCommand() {
        return AlexCommandRegistration.adminPlayerTargetCommand("testcrawlingtunnel", MiningCommands::testCrawlingTunnel);
    }

    private static int testGhostMining(CommandSourceStack source, @Nullable ServerPlayer explicitTarget) {
        ServerPlayer player = AlexCommandRegistration.resolvePlayerTarget(source, explicitTarget);
        if (player == null) {
            return 0;
        }

        // Calls forceEventForPlayer. Success is tested first, so failure falls through to the
        // shared failure helper at the end.
        var result = GhostMiningController.forceEventForPlayer(player);
        if (result.success) {
            source.m_288197_(() -> Component.m_237113_("Ghost mining triggered! (Adapts to tunnels vs open caves)"), true);
            return 1;
        }

        return AlexCommandRegistration.failControllerResult(source, "Ghost mining failed", result);
    }

    private static int testMirroredMining(CommandSourceStack source, @Nullable ServerPlayer explicitTarget) {
        ServerPlayer player = AlexCommandRegistration.resolvePlayerTarget(source, explicitTarget);
        if (player == null) {
            return 0;
        }

        // Arms a debug trigger instead of firing an event. Success here only means the controller
        // accepted the arming; the event itself needs later mining by the player, as the message
        // tells them.
        var result = MirroredMiningController.armTriggerDebug(player);
        if (result.success) {
            source.m_288197_(() -> Component.m_237113_("Mirrored mining debug armed for 2 seconds. Start mining now."), true);
            return 1;
        }

        return AlexCommandRegistration.failControllerResult(source, "Mirrored mining failed", result);
    }

    private static int testCaveFind(CommandSourceStack source, @Nullable ServerPlayer explicitTarget) {
        ServerPlayer player = AlexCommandRegistration.resolvePlayerTarget(source, explicitTarget);
        if (player == null) {
            return 0;
        }

        // Uses the plain trigger method, not a force or debug variant, with the same resolve, call
        // and report order as the other handlers.
        var result = CaveFindController.trigger(player);
        if (!result.success) {
            return AlexCommandRegistration.failControllerResult(source, "Failed to trigger Cave Find", result);
        }
        source.m_288197_(() -> Component.m_237113_("Cave Find event triggered!"), true);
        return 1;
    }

    /**
     * allowSoloCompanionBypass picks between the two debug entry points and also sets the message
     * suffix. Solo paths print "Strip-Mining Trap event triggered (solo debug companion bypass).";
     * the others end with a plain period.
     */
    private static int testStripMiningTrap(
            CommandSourceStack source,
            @Nullable ServerPlayer explicitTarget,
            boolean allowSoloCompanionBypass) {
        ServerPlayer player = AlexCommandRegistration.resolvePlayerTarget(source, explicitTarget);
        if (player == null) {
            return 0;
        }

        var result = allowSoloCompanionBypass
                ? StripMiningTrapController.forceTriggerDebugSolo(player)
                : StripMiningTrapController.forceTriggerDebug(player);
        if (!result.success) {
            return AlexCommandRegistration.failControllerResult(source, "Strip-Mining Trap failed", result);
        }
        String suffix = allowSoloCompanionBypass ? " (solo debug companion bypass)." : ".";
        source.m_288197_(() -> Component.m_237113_("Strip-Mining Trap event triggered" + suffix), true);
        return 1;
    }

    /**
     * Same flow with CrawlingTunnelController.forceTrigger. A null target ends the command with 0
     * before the controller is touched.
     */
    private static int testCrawlingTunnel(CommandSourceStack source, @Nullable ServerPlayer explicitTarget) {
        ServerPlayer player = AlexCommandRegistration.resolvePlayerTarget(source, explicitTarget);
        if (player == null) {
            return 0;
        }

        var result = CrawlingTunnelController.forceTrigger(player);
        if (!result.success) {
            return AlexCommandRegistration.failControllerResult(source, "Crawling Tunnel failed", result);
        }
        source.m_288197_(() -> Component.m_237113_("Crawling Tunnel event triggered!"), true);
        return 1;
    }

}
