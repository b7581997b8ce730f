/*
 * Adds the admin test command testmassivenull. For an optional target player it forces the scene
 * with both Null and Alex through MassiveNullController.forceTrigger, and AlexEntityCommands.run
 * reports success or failure.
 */
package com.example.alexhorror.commands;

import com.example.alexhorror.MassiveNullController;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

final class MassiveNullCommands {
    private MassiveNullCommands() {
    }

    static LiteralArgumentBuilder<CommandSourceStack> command() {
        return AlexCommandRegistration.adminPlayerTargetCommand("testmassivenull", MassiveNullCommands::testMassiveNull);
    }

    static int testMassiveNull(CommandSourceStack source, @Nullable ServerPlayer explicitTarget) {
        // The failure prefix names the scene, so a failed run reads as "Massive Null failed"
        // followed by the controller's reason.
        return AlexEntityCommands.run(source, explicitTarget, MassiveNullController::forceTrigger,
                "Massive Null failed", "Null and Alex appeared before %s.");
    }
}
