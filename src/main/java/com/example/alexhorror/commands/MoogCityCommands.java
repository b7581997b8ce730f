/*
 * Adds the admin command moogcity, which starts the cursed-song scene for an optional target
 * player through MoogCityController.forceTrigger and reports the outcome with
 * AlexEntityCommands.run.
 */
package com.example.alexhorror.commands;

import com.example.alexhorror.MoogCityController;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

final class MoogCityCommands {
    private MoogCityCommands() {
    }

    static LiteralArgumentBuilder<CommandSourceStack> command() {
        return AlexCommandRegistration.adminPlayerTargetCommand("moogcity", MoogCityCommands::moogCity);
    }

    /**
     * This handler is private, unlike most test handlers in this package, so only the command
     * built above can reach it.
     */
    private static int moogCity(CommandSourceStack source, @Nullable ServerPlayer explicitTarget) {
        return AlexEntityCommands.run(source, explicitTarget, MoogCityController::forceTrigger,
                "Moog City failed", "The cursed song plays for %s.");
    }
}
