/*
 * Adds two admin test commands for world scares: testabandonedbase, which forces
 * BurningBaseController, and testhauntedgolem, which forces HauntedIronGolemController. Each takes
 * an optional target player and reports through AlexEntityCommands.run with its own messages.
 */
package com.example.alexhorror.commands;

import com.example.alexhorror.BurningBaseController;
import com.example.alexhorror.HauntedIronGolemController;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

final class WorldScareCommands {
    private WorldScareCommands() {
    }

    /**
     * The command name says abandoned base, but its handler and controller deal with a burning
     * base.
     */
    static LiteralArgumentBuilder<CommandSourceStack> abandonedBaseCommand() {
        return AlexCommandRegistration.adminPlayerTargetCommand("testabandonedbase", WorldScareCommands::testAbandonedBase);
    }

    static LiteralArgumentBuilder<CommandSourceStack> hauntedGolemCommand() {
        return AlexCommandRegistration.adminPlayerTargetCommand("testhauntedgolem", WorldScareCommands::testHauntedGolem);
    }

    static int testAbandonedBase(CommandSourceStack source, @Nullable ServerPlayer explicitTarget) {
        // The success line places the fire around the target's bed, and the %s takes the target's
        // name.
        return AlexEntityCommands.run(source, explicitTarget, BurningBaseController::forceTrigger,
                "Burning base failed", "The base round %s's bed is burning.");
    }

    static int testHauntedGolem(CommandSourceStack source, @Nullable ServerPlayer explicitTarget) {
        // Every outcome, success or failure, comes from HauntedIronGolemController.forceTrigger;
        // this method only supplies the texts.
        return AlexEntityCommands.run(source, explicitTarget, HauntedIronGolemController::forceTrigger,
                "Haunted iron golem failed", "An iron golem is following %s.");
    }
}
