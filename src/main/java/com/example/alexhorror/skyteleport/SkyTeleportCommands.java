/*
 * Builds the admin "skyteleport" command, which runs SkyTeleportController.forceTrigger on a
 * target player and reports either the failure or the success message.
 */
package com.example.alexhorror.skyteleport;

import com.example.alexhorror.commands.AlexCommandRegistration;
import com.example.alexhorror.commands.AlexEntityCommands;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;

public final class SkyTeleportCommands {
    private SkyTeleportCommands() {
    }

    public static LiteralArgumentBuilder<CommandSourceStack> command() {
        return AlexCommandRegistration.adminPlayerTargetCommand("skyteleport", (source, target) -> AlexEntityCommands.run(
                source, target, SkyTeleportController::forceTrigger, "Sky teleport failed", "Alex took %s up into the sky."));
    }
}
