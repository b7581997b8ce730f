/*
 * Builds admin test commands that force single player-targeted scare events and report the outcome
 * to the command source. Most builders pass a name and a handler to AlexCommandRegistration. The
 * They're All Watching and She's Watching builders assemble their own trees for a tier or a wait
 * time, and the footsteps builder adds one branch per gait. Each handler resolves the target
 * through resolvePlayerTarget, returns 0 if that gives null, calls one controller method, and then
 * either passes the result to failControllerResult or sends a message and returns 1. The bolt
 * handler only enables a test mode and has no failure path.
 */
package com.example.alexhorror.commands;

import com.example.alexhorror.AlexBoltController;
import com.example.alexhorror.AlexWindowPeekController;
import com.example.alexhorror.CaveSilhouetteController;
import com.example.alexhorror.FootstepsBehindController;
import com.example.alexhorror.InvisiblePushController;
import com.example.alexhorror.LightningStrikeController;
import com.example.alexhorror.MobAlertController;
import com.example.alexhorror.NeckSnapController;
import com.example.alexhorror.ShesWatchingController;
import com.example.alexhorror.TheyAreWatchingController;
import com.example.alexhorror.TunnelPassByController;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Only static members. The builders are package-private, and each private handler serves exactly
 * one builder or branch.
 */
final class PlayerScareCommands {
    private PlayerScareCommands() {
    }

    static LiteralArgumentBuilder<CommandSourceStack> lightningCommand() {
        return AlexCommandRegistration.adminPlayerTargetCommand("testlightning", PlayerScareCommands::testLightning);
    }

    /**
     * Tier 2 is the default, and the 'tier3' branch passes 3. Both the bare command and the branch
     * accept an optional player, which gives four paths, all ending in testTheyAreWatching with a
     * null target when no player is named.
     */
    static LiteralArgumentBuilder<CommandSourceStack> theyAreWatchingCommand() {
        return AlexCommandRegistration.adminCommand("testtheyarewatching")
                .executes(ctx -> testTheyAreWatching(ctx.getSource(), 2, null))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(ctx -> testTheyAreWatching(
                                ctx.getSource(),
                                2,
                                EntityArgument.m_91474_(ctx, "player"))))
                .then(Commands.m_82127_("tier3")
                        .executes(ctx -> testTheyAreWatching(ctx.getSource(), 3, null))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(ctx -> testTheyAreWatching(
                                        ctx.getSource(),
                                        3,
                                        EntityArgument.m_91474_(ctx, "player")))));
    }

    static LiteralArgumentBuilder<CommandSourceStack> boltCommand() {
        return AlexCommandRegistration.adminPlayerTargetCommand("testbolt", PlayerScareCommands::testBolt);
    }

    static LiteralArgumentBuilder<CommandSourceStack> neckSnapCommand() {
        return AlexCommandRegistration.adminPlayerTargetCommand("testnecksnap", PlayerScareCommands::testNeckSnap);
    }

    static LiteralArgumentBuilder<CommandSourceStack> invisiblePushCommand() {
        return AlexCommandRegistration.adminPlayerTargetCommand("testinvisiblepush", PlayerScareCommands::testInvisiblePush);
    }

    /**
     * Starts from the standard optional-player command, then adds one branch per Gait constant.
     * Each branch is named after the constant, lower-cased with Locale.ROOT so the branch name
     * does not change with the server's default locale. Gait branches take no player argument.
     */
    static LiteralArgumentBuilder<CommandSourceStack> footstepsBehindCommand() {
        var command = AlexCommandRegistration.adminPlayerTargetCommand("testfootstepsbehind", PlayerScareCommands::testFootstepsBehind);
        // The enhanced-for variable is a fresh effectively final value on each pass, so each
        // executes lambda captures its own gait rather than the last one.
        for (FootstepsBehindController.Gait gait : FootstepsBehindController.Gait.values()) {
            command.then(Commands.m_82127_(gait.name().toLowerCase(Locale.ROOT))
                    .executes(ctx -> testFootstepsGait(ctx.getSource(), gait)));
        }
        return command;
    }

    static LiteralArgumentBuilder<CommandSourceStack> mobAlertCommand() {
        return AlexCommandRegistration.adminPlayerTargetCommand("testmobalert", PlayerScareCommands::testMobAlert);
    }

    static LiteralArgumentBuilder<CommandSourceStack> tunnelPassByCommand() {
        return AlexCommandRegistration.adminPlayerTargetCommand("testtunnelpassby", PlayerScareCommands::testTunnelPassBy);
    }

    static LiteralArgumentBuilder<CommandSourceStack> windowPeekCommand() {
        return AlexCommandRegistration.adminPlayerTargetCommand("testwindowpeek", PlayerScareCommands::testWindowPeek);
    }

    static LiteralArgumentBuilder<CommandSourceStack> caveSilhouetteCommand() {
        return AlexCommandRegistration.adminPlayerTargetCommand("testcavesilhouette", PlayerScareCommands::testCaveSilhouette);
    }

    /**
     * The default wait is 180 seconds. An explicit wait_seconds must be between 10 and 600, and
     * the integer argument rejects other values before any handler runs. The player argument can
     * follow wait_seconds or stand alone. For example, '/testsheswatching 60' waits 60 seconds on
     * the resolved player, and naming only a player waits 180.
     */
    static LiteralArgumentBuilder<CommandSourceStack> shesWatchingCommand() {
        return AlexCommandRegistration.adminCommand("testsheswatching")
                .executes(ctx -> testShesWatching(ctx.getSource(), 180, null))
                .then(Commands.m_82129_("wait_seconds", IntegerArgumentType.integer(10, 600))
                        .executes(ctx -> testShesWatching(
                                ctx.getSource(),
                                IntegerArgumentType.getInteger(ctx, "wait_seconds"),
                                null))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(ctx -> testShesWatching(
                                        ctx.getSource(),
                                        IntegerArgumentType.getInteger(ctx, "wait_seconds"),
                                        EntityArgument.m_91474_(ctx, "player")))))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(ctx -> testShesWatching(
                                ctx.getSource(),
                                180,
                                EntityArgument.m_91474_(ctx, "player"))));
    }

    /**
     * Forces the lightning event. Success is checked first, so the failure helper is the
     * fall-through path.
     */
    private static int testLightning(CommandSourceStack source, @Nullable ServerPlayer explicitTarget) {
        ServerPlayer player = AlexCommandRegistration.resolvePlayerTarget(source, explicitTarget);
        if (player == null) {
            return 0;
        }
        var result = LightningStrikeController.forceTrigger(player);
        if (result.success) {
            source.m_288197_(() -> Component.m_237113_("Lightning event triggered!"), true);
            return 1;
        }
        return AlexCommandRegistration.failControllerResult(source, "Lightning failed", result);
    }

    private static int testTheyAreWatching(CommandSourceStack source, int tier, @Nullable ServerPlayer explicitTarget) {
        ServerPlayer player = AlexCommandRegistration.resolvePlayerTarget(source, explicitTarget);
        if (player == null) {
            return 0;
        }

        // Any tier of 3 or more picks the tier 3 method, and anything lower picks tier 2. The
        // builder only ever passes 2 or 3.
        var result = tier >= 3
                ? TheyAreWatchingController.forceTriggerTier3(player)
                : TheyAreWatchingController.forceTriggerTier2(player);
        if (result.success) {
            // The same tier test chooses the message, so its tier number always matches the
            // controller method that was called.
            String msg = tier >= 3
                    ? "They're All Watching (tier 3) triggered! Nearby vanilla entities are now tracking nearest players."
                    : "They're All Watching (tier 2) triggered! Nearby vanilla entities are now tracking nearest players.";
            source.m_288197_(() -> Component.m_237113_(msg), true);
            return 1;
        }
        return AlexCommandRegistration.failControllerResult(source, "They're All Watching failed", result);
    }

    /**
     * Triggers nothing directly and checks no result. After a target is found it enables test mode
     * for that player and always returns 1.
     */
    private static int testBolt(CommandSourceStack source, @Nullable ServerPlayer explicitTarget) {
        ServerPlayer player = AlexCommandRegistration.resolvePlayerTarget(source, explicitTarget);
        if (player == null) {
            return 0;
        }

        AlexBoltController.enableTestMode(player);
        // The yaw is read once, before the message lambda is built, so the text shows the facing
        // at the moment the command ran. It is formatted to one decimal, for example 93.46 becomes
        // "93.5".
        float currentYaw = player.m_146908_();
        source.m_288197_(() -> Component.m_237113_("OK Test mode enabled!")
                .m_130940_(ChatFormatting.YELLOW)
                .m_7220_(Component.m_237113_("\n  Current yaw: " + String.format("%.1f", currentYaw) + " degrees")
                        .m_130940_(ChatFormatting.GRAY))
                .m_7220_(Component.m_237113_("\n  Turn around 110+ degrees to spawn Alex")
                        .m_130940_(ChatFormatting.GRAY)), false);
        return 1;
    }

    /**
     * Uses the controller's trigger method. A failure is labelled "Failed to trigger Neck Snap"
     * before it goes to the shared helper.
     */
    private static int testNeckSnap(CommandSourceStack source, @Nullable ServerPlayer explicitTarget) {
        ServerPlayer player = AlexCommandRegistration.resolvePlayerTarget(source, explicitTarget);
        if (player == null) {
            return 0;
        }

        var result = NeckSnapController.trigger(player);
        if (!result.success) {
            return AlexCommandRegistration.failControllerResult(source, "Failed to trigger Neck Snap", result);
        }
        source.m_288197_(() -> Component.m_237113_("Neck Snap event triggered!"), true);
        return 1;
    }

    /**
     * Forces the invisible push. Only a successful result reaches the message and the return of 1.
     */
    private static int testInvisiblePush(CommandSourceStack source, @Nullable ServerPlayer explicitTarget) {
        ServerPlayer player = AlexCommandRegistration.resolvePlayerTarget(source, explicitTarget);
        if (player == null) {
            return 0;
        }

        var result = InvisiblePushController.forceTrigger(player);
        if (!result.success) {
            return AlexCommandRegistration.failControllerResult(source, "Failed to trigger Invisible Push", result);
        }
        source.m_288197_(() -> Component.m_237113_("Invisible Push event triggered!"), true);
        return 1;
    }

    /**
     * Runs when no gait branch is given and calls the one-argument forceTrigger, so the gait is
     * left to the controller.
     */
    private static int testFootstepsBehind(CommandSourceStack source, @Nullable ServerPlayer explicitTarget) {
        ServerPlayer player = AlexCommandRegistration.resolvePlayerTarget(source, explicitTarget);
        if (player == null) {
            return 0;
        }

        var result = FootstepsBehindController.forceTrigger(player);
        if (!result.success) {
            return AlexCommandRegistration.failControllerResult(source, "Failed to trigger Footsteps Behind", result);
        }
        source.m_288197_(() -> Component.m_237113_("Footsteps Behind event triggered!"), true);
        return 1;
    }

    /**
     * Always passes null as the explicit target, because gait branches take no player argument. It
     * calls the two-argument forceTrigger, and the success text repeats the gait in the same
     * lower-case form as the branch name, e.g. "Footsteps Behind (<gait>) triggered!".
     */
    private static int testFootstepsGait(CommandSourceStack source, FootstepsBehindController.Gait gait) {
        ServerPlayer player = AlexCommandRegistration.resolvePlayerTarget(source, null);
        if (player == null) {
            return 0;
        }

        var result = FootstepsBehindController.forceTrigger(player, gait);
        if (!result.success) {
            return AlexCommandRegistration.failControllerResult(source, "Failed to trigger Footsteps Behind", result);
        }
        source.m_288197_(() -> Component.m_237113_("Footsteps Behind (" + gait.name().toLowerCase(Locale.ROOT) + ") triggered!"), true);
        return 1;
    }

    /**
     * Forces the mob alert. The success text describes its effect on hostile mobs, but this
     * handler only checks the success flag.
     */
    private static int testMobAlert(CommandSourceStack source, @Nullable ServerPlayer explicitTarget) {
        ServerPlayer player = AlexCommandRegistration.resolvePlayerTarget(source, explicitTarget);
        if (player == null) {
            return 0;
        }

        var result = MobAlertController.forceTrigger(player);
        if (!result.success) {
            return AlexCommandRegistration.failControllerResult(source, "Failed to trigger Mob Alert", result);
        }
        source.m_288197_(() -> Component.m_237113_("Mob Alert event triggered! Existing hostile mob(s) were pointed at the target."), true);
        return 1;
    }

    private static int testTunnelPassBy(CommandSourceStack source, @Nullable ServerPlayer explicitTarget) {
        ServerPlayer player = AlexCommandRegistration.resolvePlayerTarget(source, explicitTarget);
        if (player == null) {
            return 0;
        }

        // Uses the controller's debug entry point. Its success text says "queued", and this
        // handler does not wait for the event to run.
        var result = TunnelPassByController.forceTriggerDebug(player);
        if (!result.success) {
            return AlexCommandRegistration.failControllerResult(source, "Tunnel Pass-By failed", result);
        }

        source.m_288197_(() -> Component.m_237113_("Tunnel Pass-By event queued!"), true);
        return 1;
    }

    /**
     * Forces the window peek. A null target stops the command with 0 before the controller is
     * called.
     */
    private static int testWindowPeek(CommandSourceStack source, @Nullable ServerPlayer explicitTarget) {
        ServerPlayer player = AlexCommandRegistration.resolvePlayerTarget(source, explicitTarget);
        if (player == null) {
            return 0;
        }

        var result = AlexWindowPeekController.forceTrigger(player);
        if (!result.success) {
            return AlexCommandRegistration.failControllerResult(source, "Window Peek failed", result);
        }

        source.m_288197_(() -> Component.m_237113_("Window Peek event triggered!"), true);
        return 1;
    }

    private static int testCaveSilhouette(CommandSourceStack source, @Nullable ServerPlayer explicitTarget) {
        ServerPlayer player = AlexCommandRegistration.resolvePlayerTarget(source, explicitTarget);
        if (player == null) {
            return 0;
        }

        // Forces the cave silhouette. As with Tunnel Pass-By, success is reported as queued, and
        // the only check made here is the result's success flag.
        var result = CaveSilhouetteController.forceTrigger(player);
        if (!result.success) {
            return AlexCommandRegistration.failControllerResult(source, "Cave Silhouette failed", result);
        }

        source.m_288197_(() -> Component.m_237113_("Cave Silhouette event queued!"), true);
        return 1;
    }

    /**
     * waitSeconds is either 180 or a value the argument has already held to 10 to 600. It is
     * passed on unchanged to armDebugSleepTrigger and echoed in the message, so a wait of 60 gives
     * "armed for 60s". Arming succeeds before any sleep happens; the event itself depends on the
     * player sleeping later.
     */
    private static int testShesWatching(CommandSourceStack source, int waitSeconds, @Nullable ServerPlayer explicitTarget) {
        ServerPlayer player = AlexCommandRegistration.resolvePlayerTarget(source, explicitTarget);
        if (player == null) {
            return 0;
        }

        var result = ShesWatchingController.armDebugSleepTrigger(player, waitSeconds);
        if (!result.success) {
            return AlexCommandRegistration.failControllerResult(source, "Failed to arm She's Watching debug", result);
        }

        source.m_288197_(
                () -> Component.m_237113_("She's Watching debug armed for " + waitSeconds + "s. Go to bed and start sleeping to trigger."),
                true
        );
        return 1;
    }

}
