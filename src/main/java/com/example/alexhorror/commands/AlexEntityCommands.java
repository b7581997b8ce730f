/*
 * Builds admin test commands that spawn Alex in various looks or force her events on a player.
 * Each command takes an optional player, and its body calls run with a controller action, a
 * failure prefix and a success template. run resolves the target (the named player, else the
 * caller), applies the action once, reports the ControllerResult's reason on failure and sends the
 * formatted success text otherwise. The other command classes in this package reuse run for their
 * own triggers.
 */
package com.example.alexhorror.commands;

import com.example.alexhorror.AlexSpawnController;
import com.example.alexhorror.ControllerResult;
import com.example.alexhorror.HorrorSummonController;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Holds only static members; the private constructor keeps it from being instantiated.
 */
public final class AlexEntityCommands {
    private AlexEntityCommands() {
    }

    /**
     * The spawn, poppy and dark commands differ only in the AlexSpawnController.Look they pass.
     */
    static LiteralArgumentBuilder<CommandSourceStack> spawnCommand() {
        return AlexCommandRegistration.adminPlayerTargetCommand("testalexspawn", AlexEntityCommands::testSpawn);
    }

    static LiteralArgumentBuilder<CommandSourceStack> summonHorrorCommand() {
        return AlexCommandRegistration.adminPlayerTargetCommand("testhorrorsummon", AlexEntityCommands::testSummonHorror);
    }

    static LiteralArgumentBuilder<CommandSourceStack> poppyCommand() {
        return AlexCommandRegistration.adminPlayerTargetCommand("testalexpoppy", AlexEntityCommands::testPoppy);
    }

    static LiteralArgumentBuilder<CommandSourceStack> stalkerCommand() {
        return AlexCommandRegistration.adminPlayerTargetCommand("testalexstalker", AlexEntityCommands::testStalker);
    }

    static LiteralArgumentBuilder<CommandSourceStack> darkAlexCommand() {
        return AlexCommandRegistration.adminPlayerTargetCommand("testdarkalex", AlexEntityCommands::testDarkAlex);
    }

    static LiteralArgumentBuilder<CommandSourceStack> alexCompareCommand() {
        return AlexCommandRegistration.adminPlayerTargetCommand("testalexcompare", AlexEntityCommands::testAlexCompare);
    }

    /**
     * Each test method pairs a failure prefix with a success template whose single %s is filled
     * from the target player.
     */
    static int testSpawn(CommandSourceStack source, @Nullable ServerPlayer explicitTarget) {
        return run(source, explicitTarget, player -> AlexSpawnController.spawn(player, AlexSpawnController.Look.PLAIN),
                "Alex spawn failed", "Alex stands in front of %s.");
    }

    static int testSummonHorror(CommandSourceStack source, @Nullable ServerPlayer explicitTarget) {
        return run(source, explicitTarget, HorrorSummonController::forceTrigger,
                "Horror summon failed", "Alex brought %s a new friend.");
    }

    static int testPoppy(CommandSourceStack source, @Nullable ServerPlayer explicitTarget) {
        return run(source, explicitTarget, player -> AlexSpawnController.spawn(player, AlexSpawnController.Look.POPPY),
                "Alex poppy failed", "Alex holds a poppy out to %s.");
    }

    static int testStalker(CommandSourceStack source, @Nullable ServerPlayer explicitTarget) {
        return run(source, explicitTarget, AlexSpawnController::forceStalker,
                "Alex stalker failed", "Alex is following %s. Look at her and she is gone.");
    }

    static int testDarkAlex(CommandSourceStack source, @Nullable ServerPlayer explicitTarget) {
        return run(source, explicitTarget, player -> AlexSpawnController.spawn(player, AlexSpawnController.Look.DARK),
                "Dark Alex failed", "Dark Alex stands in front of %s.");
    }

    /**
     * spawnCompare places both looks at once; the message tells the tester which side is which.
     */
    static int testAlexCompare(CommandSourceStack source, @Nullable ServerPlayer explicitTarget) {
        return run(source, explicitTarget, AlexSpawnController::spawnCompare,
                "Alex compare failed", "Alex (left) and Dark Alex (right) stand in front of %s.");
    }

    /**
     * Returns 1 on success and 0 on any failure; Brigadier reports that number as the command's
     * result.
     */
    public static int run(CommandSourceStack source, @Nullable ServerPlayer explicitTarget,
                          Function<ServerPlayer, ControllerResult> action, String failPrefix, String success) {
        // A null here means no target could be found, and resolvePlayerTarget has already told the
        // source, so nothing more is sent and the action never runs.
        ServerPlayer player = AlexCommandRegistration.resolvePlayerTarget(source, explicitTarget);
        if (player == null) {
            return 0;
        }

        // The ControllerResult carries a success flag and, on failure, the reason shown to the
        // caller.
        var result = action.apply(player);
        if (!result.success) {
            // Sends the prefix and the reason, for example "Alex spawn failed: <reason>", and
            // returns 0.
            return AlexCommandRegistration.failControllerResult(source, failPrefix, result);
        }
        // The message is built inside a supplier; String.format fills the template's %s from the
        // target, and true is passed here, unlike the director status command, which passes false.
        source.m_288197_(() -> Component.m_237113_(String.format(success, player.m_6302_())), true);
        return 1;
    }
}
