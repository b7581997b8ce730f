/*
 * Builds three admin test commands for entities that copy something familiar: a Herobrine cow, a
 * wandering player copy and a hiding player copy. Each builder pairs a command name with its
 * handler through adminPlayerTargetCommand. Each handler forwards an optional target to its
 * controller's forceTrigger through AlexEntityCommands.run with its own messages.
 */
package com.example.alexhorror.commands;

import com.example.alexhorror.FakePlayerController;
import com.example.alexhorror.HerobreeCowController;
import com.example.alexhorror.StalkerController;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

final class MimicEntityCommands {
    private MimicEntityCommands() {
    }

    static LiteralArgumentBuilder<CommandSourceStack> herobreeCowCommand() {
        return AlexCommandRegistration.adminPlayerTargetCommand("testherobreecow", MimicEntityCommands::testHerobreeCow);
    }

    static LiteralArgumentBuilder<CommandSourceStack> fakePlayerCommand() {
        return AlexCommandRegistration.adminPlayerTargetCommand("testfakeplayer", MimicEntityCommands::testFakePlayer);
    }

    /**
     * The command name is testfakestalker, not teststalker, even though the handler and controller
     * are called Stalker.
     */
    static LiteralArgumentBuilder<CommandSourceStack> stalkerCommand() {
        return AlexCommandRegistration.adminPlayerTargetCommand("testfakestalker", MimicEntityCommands::testStalker);
    }

    static int testHerobreeCow(CommandSourceStack source, @Nullable ServerPlayer explicitTarget) {
        // This success line has no %s, so it never names the target player.
        return AlexEntityCommands.run(source, explicitTarget, HerobreeCowController::forceTrigger,
                "Herobree cow failed", "A Herobrine cow is among the cows.");
    }

    static int testFakePlayer(CommandSourceStack source, @Nullable ServerPlayer explicitTarget) {
        return AlexEntityCommands.run(source, explicitTarget, FakePlayerController::forceTrigger,
                "Fake player failed", "A copy of a player is wandering near %s.");
    }

    /**
     * The success line differs from testFakePlayer's only in "hiding" versus "wandering", so
     * admins can tell the two copies apart.
     */
    static int testStalker(CommandSourceStack source, @Nullable ServerPlayer explicitTarget) {
        return AlexEntityCommands.run(source, explicitTarget, StalkerController::forceTrigger,
                "Stalker failed", "A copy of a player is hiding near %s.");
    }
}
