package com.example.alexhorror.commands;

import com.example.alexhorror.FakePlayerController;
import com.example.alexhorror.HerobreeCowController;
import com.example.alexhorror.StalkerController;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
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

    static LiteralArgumentBuilder<CommandSourceStack> stalkerCommand() {
        return AlexCommandRegistration.adminPlayerTargetCommand("testfakestalker", MimicEntityCommands::testStalker);
    }

    static int testHerobreeCow(CommandSourceStack source, @Nullable ServerPlayer explicitTarget) {
        ServerPlayer player = AlexCommandRegistration.resolvePlayerTarget(source, explicitTarget);
        if (player == null) {
            return 0;
        }

        var result = HerobreeCowController.forceTrigger(player);
        if (!result.success) {
            return AlexCommandRegistration.failControllerResult(source, "Herobree cow failed", result);
        }
        source.m_288197_(() -> Component.m_237113_("A Herobrine cow is among the cows."), true);
        return 1;
    }

    static int testFakePlayer(CommandSourceStack source, @Nullable ServerPlayer explicitTarget) {
        ServerPlayer player = AlexCommandRegistration.resolvePlayerTarget(source, explicitTarget);
        if (player == null) {
            return 0;
        }

        var result = FakePlayerController.forceTrigger(player);
        if (!result.success) {
            return AlexCommandRegistration.failControllerResult(source, "Fake player failed", result);
        }
        source.m_288197_(() -> Component.m_237113_("A copy of a player is wandering near " + player.m_6302_() + "."), true);
        return 1;
    }

    static int testStalker(CommandSourceStack source, @Nullable ServerPlayer explicitTarget) {
        ServerPlayer player = AlexCommandRegistration.resolvePlayerTarget(source, explicitTarget);
        if (player == null) {
            return 0;
        }

        var result = StalkerController.forceTrigger(player);
        if (!result.success) {
            return AlexCommandRegistration.failControllerResult(source, "Stalker failed", result);
        }
        source.m_288197_(() -> Component.m_237113_("A copy of a player is hiding near " + player.m_6302_() + "."), true);
        return 1;
    }
}
