/*
 * Adds the admin test command invitationtrail. For an optional target player it forces the
 * sign-trail scene through InvitationTrailController.forceTrigger, and AlexEntityCommands.run
 * reports the outcome with the failure prefix or the success line.
 */
package com.example.alexhorror.commands;

import com.example.alexhorror.InvitationTrailController;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

final class InvitationTrailCommands {
    private InvitationTrailCommands() {
    }

    static LiteralArgumentBuilder<CommandSourceStack> command() {
        return AlexCommandRegistration.adminPlayerTargetCommand("invitationtrail", InvitationTrailCommands::testInvitationTrail);
    }

    static int testInvitationTrail(CommandSourceStack source, @Nullable ServerPlayer explicitTarget) {
        // The target's name fills the %s in the success line, so the message says where the trail
        // starts.
        return AlexEntityCommands.run(source, explicitTarget, InvitationTrailController::forceTrigger,
                "Invitation trail failed", "A trail of signs starts in front of %s.");
    }
}
