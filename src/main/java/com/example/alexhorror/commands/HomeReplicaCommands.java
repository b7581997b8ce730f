/*
 * Adds the admin test command homereplica. For an optional target player it forces the
 * home-replica scene through HomeReplicaController.forceTrigger and passes AlexEntityCommands.run
 * a failure prefix and a success line.
 */
package com.example.alexhorror.commands;

import com.example.alexhorror.HomeReplicaController;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

final class HomeReplicaCommands {
    private HomeReplicaCommands() {
    }

    static LiteralArgumentBuilder<CommandSourceStack> command() {
        return AlexCommandRegistration.adminPlayerTargetCommand("homereplica", HomeReplicaCommands::testHomeReplica);
    }

    static int testHomeReplica(CommandSourceStack source, @Nullable ServerPlayer explicitTarget) {
        // The %s in the success line stands for the target; the failure prefix heads whatever
        // reason the controller's result carries.
        return AlexEntityCommands.run(source, explicitTarget, HomeReplicaController::forceTrigger,
                "Home replica failed", "A copy of %s's home hangs in the sky.");
    }
}
