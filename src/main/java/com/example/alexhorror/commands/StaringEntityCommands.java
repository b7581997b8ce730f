/*
 * Adds three admin commands that force the staring-entity scene. One command names no kind, and
 * the other two name a cat or a chicken. All three funnel into testStaring, which passes the
 * target and the chosen kind to StaringEntityController.forceTrigger through
 * AlexEntityCommands.run.
 */
package com.example.alexhorror.commands;

import com.example.alexhorror.StaringEntityController;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

final class StaringEntityCommands {
    private StaringEntityCommands() {
    }

    static LiteralArgumentBuilder<CommandSourceStack> randomCommand() {
        // The kind passed is null, so this is the only variant where forceTrigger gets no specific
        // creature.
        return AlexCommandRegistration.adminPlayerTargetCommand("teststaring", (source, target) -> testStaring(source, target, null));
    }

    static LiteralArgumentBuilder<CommandSourceStack> catCommand() {
        return AlexCommandRegistration.adminPlayerTargetCommand("teststaringcat",
                (source, target) -> testStaring(source, target, StaringEntityController.Kind.CAT));
    }

    static LiteralArgumentBuilder<CommandSourceStack> chickenCommand() {
        return AlexCommandRegistration.adminPlayerTargetCommand("teststaringchicken",
                (source, target) -> testStaring(source, target, StaringEntityController.Kind.CHICKEN));
    }

    static int testStaring(CommandSourceStack source, @Nullable ServerPlayer explicitTarget, @Nullable StaringEntityController.Kind kind) {
        // The lambda fixes the kind, so the one-argument action that AlexEntityCommands.run
        // expects still reaches the two-argument forceTrigger. All three variants share one
        // failure prefix and one success line.
        return AlexEntityCommands.run(source, explicitTarget, player -> StaringEntityController.forceTrigger(player, kind),
                "Staring entity failed", "Something is staring at %s.");
    }
}
