package com.example.alexhorror.commands;

import com.example.alexhorror.BurningBaseController;
import com.example.alexhorror.HauntedIronGolemController;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

final class WorldScareCommands {
    private WorldScareCommands() {
    }

    static LiteralArgumentBuilder<CommandSourceStack> abandonedBaseCommand() {
        return AlexCommandRegistration.adminPlayerTargetCommand("testabandonedbase", WorldScareCommands::testAbandonedBase);
    }

    static LiteralArgumentBuilder<CommandSourceStack> hauntedGolemCommand() {
        return AlexCommandRegistration.adminPlayerTargetCommand("testhauntedgolem", WorldScareCommands::testHauntedGolem);
    }

    static int testAbandonedBase(CommandSourceStack source, @Nullable ServerPlayer explicitTarget) {
        ServerPlayer player = AlexCommandRegistration.resolvePlayerTarget(source, explicitTarget);
        if (player == null) {
            return 0;
        }

        var result = BurningBaseController.forceTrigger(player);
        if (!result.success) {
            return AlexCommandRegistration.failControllerResult(source, "Burning base failed", result);
        }
        source.m_288197_(() -> Component.m_237113_("The base round " + player.m_6302_() + "'s bed is burning."), true);
        return 1;
    }

    static int testHauntedGolem(CommandSourceStack source, @Nullable ServerPlayer explicitTarget) {
        ServerPlayer player = AlexCommandRegistration.resolvePlayerTarget(source, explicitTarget);
        if (player == null) {
            return 0;
        }

        var result = HauntedIronGolemController.forceTrigger(player);
        if (!result.success) {
            return AlexCommandRegistration.failControllerResult(source, "Haunted iron golem failed", result);
        }
        source.m_288197_(() -> Component.m_237113_("An iron golem is following " + player.m_6302_() + "."), true);
        return 1;
    }
}
