/*
 * Builds the admin-only command trees that manually trigger, inspect or stop horror scenes run by
 * other controllers, along with the handlers those trees call. Each builder returns a literal
 * node, and each executes lambda turns parsed arguments into one handler call. Player handlers
 * resolve a target through AlexCommandRegistration and return 0 when there is none. They then call
 * a controller and map its ControllerResult either to a success message returning 1 or to
 * failControllerResult with a prefix naming the scene. Status handlers only echo a controller
 * string to the sender.
 */
package com.example.alexhorror.commands;

import com.example.alexhorror.AnomalyRunWarningController;
import com.example.alexhorror.AnomalyShadowTreePeekController;
import com.example.alexhorror.AnomalyVoidStairwayController;
import com.example.alexhorror.ControllerResult;
import com.example.alexhorror.integration.AnomalyBridge;
import com.example.alexhorror.integration.FromTheCavesBillySleepController;
import com.example.alexhorror.integration.LeaflessGroveLightningController;
import com.example.alexhorror.integration.WhisperingSpiritsBridge;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Holds only static builders and handlers, and the private constructor prevents instances.
 */
final class IntegrationCommands {
    private IntegrationCommands() {
    }

    /**
     * Both /testspirits and /testleaflessgrovelightning reuse the shared admin command with an
     * optional player from AlexCommandRegistration, passing a handler that takes the source and a
     * possibly null explicit target.
     */
    static LiteralArgumentBuilder<CommandSourceStack> spiritsCommand() {
        return AlexCommandRegistration.adminPlayerTargetCommand("testspirits", IntegrationCommands::testSpirits);
    }

    static LiteralArgumentBuilder<CommandSourceStack> leaflessGroveCommand() {
        return AlexCommandRegistration.adminPlayerTargetCommand("testleaflessgrovelightning", IntegrationCommands::testLeaflessGroveLightning);
    }

    /**
     * Spells out every mix of optional radius, optional player and a leading force literal as
     * separate nodes, because each executes must supply all four handler arguments. Radius
     * defaults to 56, and the parser limits it to 4 through 128, so 3 is rejected before the
     * handler runs. For example, /testanomalybridge force 20 calls testAnomalyBridge with radius
     * 20, force true and a null target, which resolvePlayerTarget then settles from the source.
     */
    static LiteralArgumentBuilder<CommandSourceStack> anomalyBridgeCommand() {
        return AlexCommandRegistration.adminCommand("testanomalybridge")
                .executes(ctx -> testAnomalyBridge(ctx.getSource(), 56, false, null))
                .then(Commands.m_82129_("radius", IntegerArgumentType.integer(4, 128))
                        .executes(ctx -> testAnomalyBridge(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "radius"), false, null))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(ctx -> testAnomalyBridge(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "radius"), false, EntityArgument.m_91474_(ctx, "player")))))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(ctx -> testAnomalyBridge(ctx.getSource(), 56, false, EntityArgument.m_91474_(ctx, "player"))))
                .then(Commands.m_82127_("force")
                        .executes(ctx -> testAnomalyBridge(ctx.getSource(), 56, true, null))
                        .then(Commands.m_82129_("radius", IntegerArgumentType.integer(4, 128))
                                .executes(ctx -> testAnomalyBridge(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "radius"), true, null))
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(ctx -> testAnomalyBridge(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "radius"), true, EntityArgument.m_91474_(ctx, "player")))))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(ctx -> testAnomalyBridge(ctx.getSource(), 56, true, EntityArgument.m_91474_(ctx, "player")))));
    }

    /**
     * The bare root or the root with a player stages a run warning. The status and stop literals
     * take no target because they act across the controller rather than on one player.
     */
    static LiteralArgumentBuilder<CommandSourceStack> anomalyRunWarningCommand() {
        return AlexCommandRegistration.adminCommand("testanomalyrunwarning")
                .executes(ctx -> testAnomalyRunWarning(ctx.getSource(), null))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(ctx -> testAnomalyRunWarning(ctx.getSource(), EntityArgument.m_91474_(ctx, "player"))))
                .then(Commands.m_82127_("status")
                        .executes(ctx -> anomalyRunWarningStatus(ctx.getSource())))
                .then(Commands.m_82127_("stop")
                        .executes(ctx -> anomalyRunWarningStop(ctx.getSource())));
    }

    /**
     * Follows the run warning shape: a trigger with an optional player, plus status and stop
     * branches for the shadow tree peek controller.
     */
    static LiteralArgumentBuilder<CommandSourceStack> anomalyTreePeekCommand() {
        return AlexCommandRegistration.adminCommand("testanomalytreepeek")
                .executes(ctx -> testAnomalyTreePeek(ctx.getSource(), null))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(ctx -> testAnomalyTreePeek(ctx.getSource(), EntityArgument.m_91474_(ctx, "player"))))
                .then(Commands.m_82127_("status")
                        .executes(ctx -> anomalyTreePeekStatus(ctx.getSource())))
                .then(Commands.m_82127_("stop")
                        .executes(ctx -> anomalyTreePeekStop(ctx.getSource())));
    }

    /**
     * Follows the same shape for the void stairway controller, whose status call also receives the
     * server.
     */
    static LiteralArgumentBuilder<CommandSourceStack> anomalyVoidStairwayCommand() {
        return AlexCommandRegistration.adminCommand("testanomalyvoidstairway")
                .executes(ctx -> testAnomalyVoidStairway(ctx.getSource(), null))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(ctx -> testAnomalyVoidStairway(ctx.getSource(), EntityArgument.m_91474_(ctx, "player"))))
                .then(Commands.m_82127_("status")
                        .executes(ctx -> anomalyVoidStairwayStatus(ctx.getSource())))
                .then(Commands.m_82127_("stop")
                        .executes(ctx -> anomalyVoidStairwayStop(ctx.getSource())));
    }

    /**
     * Replaces the stop branch with drag, which takes no player argument and always acts on the
     * command source's own player through requirePlayer.
     */
    static LiteralArgumentBuilder<CommandSourceStack> fromTheCavesBillySleepCommand() {
        return AlexCommandRegistration.adminCommand("testfromthecavesbillysleep")
                .executes(ctx -> testFromTheCavesBillySleep(ctx.getSource(), null))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(ctx -> testFromTheCavesBillySleep(ctx.getSource(), EntityArgument.m_91474_(ctx, "player"))))
                .then(Commands.m_82127_("status")
                        .executes(ctx -> fromTheCavesBillySleepStatus(ctx.getSource())))
                .then(Commands.m_82127_("drag")
                        .executes(ctx -> testPaleDemonDrag(ctx.getSource())));
    }

    /**
     * Checks that the Whispering Spirits mod is loaded before calling the bridge, so forceTrigger
     * is reached only when the mod is present. Otherwise the handler sends a plain failure and
     * returns 0.
     */
    private static int testSpirits(CommandSourceStack source, @Nullable ServerPlayer explicitTarget) {
        ServerPlayer player = AlexCommandRegistration.resolvePlayerTarget(source, explicitTarget);
        if (player == null) return 0;
        
        if (!WhisperingSpiritsBridge.isWhisperingSpiritModPresent()) {
            source.m_81352_(Component.m_237113_("Whispering Spirits mod is not loaded!"));
            return 0;
        }
        
        ControllerResult result = WhisperingSpiritsBridge.forceTrigger(player);
        // A true second feedback argument lets the success message also reach other operators and
        // the log, unlike the status handlers below, which pass false.
        if (result.success) {
            source.m_288197_(() -> Component.m_237113_("Spirit circle triggered! (if you're in a valid open area)"), true);
            return 1;
        }
        return AlexCommandRegistration.failControllerResult(source, "Spirit circle failed", result);
    }

    /**
     * Unlike most handlers here, this one colours success green and uses the failControllerResult
     * overload that takes a ChatFormatting to colour failure red.
     */
    private static int testLeaflessGroveLightning(CommandSourceStack source, @Nullable ServerPlayer explicitTarget) {
        ServerPlayer player = AlexCommandRegistration.resolvePlayerTarget(source, explicitTarget);
        if (player == null) return 0;
        ControllerResult result = LeaflessGroveLightningController.forceTrigger(player);
        if (result.success) {
            source.m_288197_(() -> Component.m_237113_("Leafless Grove lightning triggered! Treetops are being struck.")
                    .m_130940_(ChatFormatting.GREEN), true);
            return 1;
        }
        return AlexCommandRegistration.failControllerResult(source, "Leafless Grove lightning failed", result, ChatFormatting.RED);
    }

    /**
     * The feedback echoes the mode and radius actually used, so the earlier example reports
     * "force, radius=20" and a bare command reports "natural, radius=56".
     */
    private static int testAnomalyBridge(CommandSourceStack source, int radius, boolean force, @Nullable ServerPlayer explicitTarget) {
        ServerPlayer player = AlexCommandRegistration.resolvePlayerTarget(source, explicitTarget);
        if (player == null) return 0;

        // Radius and force pass straight through, since the parser bounds already keep radius
        // within 4 to 128.
        ControllerResult result = AnomalyBridge.debugTriggerNearPlayer(player, radius, force);
        if (!result.success) {
            return AlexCommandRegistration.failControllerResult(source, "Anomaly dark scene failed", result);
        }

        source.m_288197_(() -> Component.m_237113_(
                "Anomaly dark scene triggered (" + (force ? "force" : "natural") + ", radius=" + radius + ")."
        ), true);
        return 1;
    }

    /**
     * The feedback names the resolved player, who differs from the sender when a player argument
     * was given.
     */
    private static int testAnomalyRunWarning(CommandSourceStack source, @Nullable ServerPlayer explicitTarget) {
        ServerPlayer player = AlexCommandRegistration.resolvePlayerTarget(source, explicitTarget);
        if (player == null) return 0;

        ControllerResult result = AnomalyRunWarningController.forceTriggerDebug(player);
        if (!result.success) {
            return AlexCommandRegistration.failControllerResult(source, "Anomaly Run Warning failed", result);
        }
        source.m_288197_(() -> Component.m_237113_("Anomaly Run Warning staged near " + player.m_6302_() + "."), true);
        return 1;
    }

    /**
     * The status reaches only the sender, and the handler returns 1 whatever the controller
     * reports.
     */
    private static int anomalyRunWarningStatus(CommandSourceStack source) {
        source.m_288197_(() -> Component.m_237113_(AnomalyRunWarningController.debugStatus()), false);
        return 1;
    }

    /**
     * Stops scenes using the server taken from the source rather than a single player. A failure
     * gets its own "stop failed" prefix, so it can be told apart from a trigger failure.
     */
    private static int anomalyRunWarningStop(CommandSourceStack source) {
        ControllerResult result = AnomalyRunWarningController.stopAll(source.m_81377_());
        if (!result.success) {
            return AlexCommandRegistration.failControllerResult(source, "Anomaly Run Warning stop failed", result);
        }
        source.m_288197_(() -> Component.m_237113_("Anomaly Run Warning scenes stopped."), true);
        return 1;
    }

    /**
     * Mirrors testAnomalyRunWarning but calls the shadow tree peek controller.
     */
    private static int testAnomalyTreePeek(CommandSourceStack source, @Nullable ServerPlayer explicitTarget) {
        ServerPlayer player = AlexCommandRegistration.resolvePlayerTarget(source, explicitTarget);
        if (player == null) return 0;

        ControllerResult result = AnomalyShadowTreePeekController.forceTriggerDebug(player);
        if (!result.success) {
            return AlexCommandRegistration.failControllerResult(source, "Anomaly Shadow Tree Peek failed", result);
        }
        source.m_288197_(() -> Component.m_237113_("Anomaly Shadow Tree Peek staged near " + player.m_6302_() + "."), true);
        return 1;
    }

    /**
     * Calls debugStatus with no server argument, unlike the void stairway and Billy sleep status
     * handlers.
     */
    private static int anomalyTreePeekStatus(CommandSourceStack source) {
        source.m_288197_(() -> Component.m_237113_(AnomalyShadowTreePeekController.debugStatus()), false);
        return 1;
    }

    private static int anomalyTreePeekStop(CommandSourceStack source) {
        ControllerResult result = AnomalyShadowTreePeekController.stopAll(source.m_81377_());
        if (!result.success) {
            return AlexCommandRegistration.failControllerResult(source, "Anomaly Shadow Tree Peek stop failed", result);
        }
        source.m_288197_(() -> Component.m_237113_("Anomaly Shadow Tree Peek scenes stopped."), true);
        return 1;
    }

    /**
     * Mirrors the other staged-scene handlers but calls the void stairway controller.
     */
    private static int testAnomalyVoidStairway(CommandSourceStack source, @Nullable ServerPlayer explicitTarget) {
        ServerPlayer player = AlexCommandRegistration.resolvePlayerTarget(source, explicitTarget);
        if (player == null) return 0;

        ControllerResult result = AnomalyVoidStairwayController.forceTriggerDebug(player);
        if (!result.success) {
            return AlexCommandRegistration.failControllerResult(source, "Anomaly Void Stairway failed", result);
        }
        source.m_288197_(() -> Component.m_237113_("Anomaly Void Stairway staged near " + player.m_6302_() + "."), true);
        return 1;
    }

    /**
     * Passes the server from the source to debugStatus, unlike the run warning and tree peek
     * status calls.
     */
    private static int anomalyVoidStairwayStatus(CommandSourceStack source) {
        source.m_288197_(() -> Component.m_237113_(AnomalyVoidStairwayController.debugStatus(source.m_81377_())), false);
        return 1;
    }

    private static int anomalyVoidStairwayStop(CommandSourceStack source) {
        ControllerResult result = AnomalyVoidStairwayController.stopAll(source.m_81377_());
        if (!result.success) {
            return AlexCommandRegistration.failControllerResult(source, "Anomaly Void Stairway stop failed", result);
        }
        source.m_288197_(() -> Component.m_237113_("Anomaly Void Stairway scenes stopped."), true);
        return 1;
    }

    /**
     * Arms the sleep trigger rather than starting the scene outright. The success text tells the
     * sender that a target who is already asleep starts it immediately.
     */
    private static int testFromTheCavesBillySleep(CommandSourceStack source, @Nullable ServerPlayer explicitTarget) {
        ServerPlayer player = AlexCommandRegistration.resolvePlayerTarget(source, explicitTarget);
        if (player == null) return 0;

        ControllerResult result = FromTheCavesBillySleepController.armDebugSleepTrigger(player);
        if (!result.success) {
            return AlexCommandRegistration.failControllerResult(source, "From the Caves Billy sleep event failed", result);
        }
        source.m_288197_(() -> Component.m_237113_(
                "From the Caves Billy sleep event armed for " + player.m_6302_() + ". If already sleeping, it started immediately."
        ), true);
        return 1;
    }

    /**
     * Uses requirePlayer, so only the player running the command can be dragged. Without a player
     * source the handler returns 0 before the controller is called.
     */
    private static int testPaleDemonDrag(CommandSourceStack source) {
        ServerPlayer player = AlexCommandRegistration.requirePlayer(source);
        if (player == null) return 0;

        ControllerResult result = FromTheCavesBillySleepController.forcePaleDemonDrag(player);
        if (!result.success) {
            return AlexCommandRegistration.failControllerResult(source, "Pale Demon drag failed", result);
        }
        source.m_288197_(() -> Component.m_237113_("The Pale Demon grabbed " + player.m_6302_()), true);
        return 1;
    }

    /**
     * Takes its status text from debugStatus with the server and does not broadcast it.
     */
    private static int fromTheCavesBillySleepStatus(CommandSourceStack source) {
        source.m_288197_(() -> Component.m_237113_(
                FromTheCavesBillySleepController.debugStatus(source.m_81377_())
        ), false);
        return 1;
    }
}
