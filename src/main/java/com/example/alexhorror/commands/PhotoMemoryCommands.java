/*
 * Groups three photo-memory subcommands under the admin command photomemory, each with an optional
 * player. The capture and frames subcommands force a controller action through
 * AlexEntityCommands.run. The list subcommand resolves the target itself and prints
 * PhotoMemoryController.debugStatus for that player.
 */
package com.example.alexhorror.commands;

import com.example.alexhorror.PhotoMemoryController;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

final class PhotoMemoryCommands {
    private PhotoMemoryCommands() {
    }

    static LiteralArgumentBuilder<CommandSourceStack> command() {
        // Every subcommand goes through targetCommand, so each one runs either with no argument or
        // with a named player.
        return AlexCommandRegistration.adminCommand("photomemory")
                .then(targetCommand("capture", PhotoMemoryCommands::capture))
                .then(targetCommand("list", PhotoMemoryCommands::list))
                .then(targetCommand("frames", PhotoMemoryCommands::frames));
    }

    /**
     * The same two-way shape as MissingFavoriteItemCommands.targetCommand, but the whole job goes
     * to a PlayerTargetHandler. A null target is passed when no player argument is given.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> targetCommand(String name,
                                                                            AlexCommandRegistration.PlayerTargetHandler handler) {
        return Commands.m_82127_(name)
                .executes(ctx -> handler.run(ctx.getSource(), null))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(ctx -> handler.run(ctx.getSource(), EntityArgument.m_91474_(ctx, "player"))));
    }

    /**
     * Forces a new photo of the target through the controller's forceTrigger.
     */
    static int capture(CommandSourceStack source, @Nullable ServerPlayer explicitTarget) {
        return AlexEntityCommands.run(source, explicitTarget, PhotoMemoryController::forceTrigger,
                "Photo memory failed", "Alex is secretly taking a picture of %s.");
    }

    /**
     * Uses placeFrames instead of forceTrigger. The success line says the pictures are hung at the
     * target's home.
     */
    static int frames(CommandSourceStack source, @Nullable ServerPlayer explicitTarget) {
        return AlexEntityCommands.run(source, explicitTarget, PhotoMemoryController::placeFrames,
                "Photo frames failed", "Alex hung her pictures of %s at their home.");
    }

    /**
     * Returns 0 without output when no player resolves, and 1 after sending the status line.
     */
    private static int list(CommandSourceStack source, @Nullable ServerPlayer explicitTarget) {
        ServerPlayer player = AlexCommandRegistration.resolvePlayerTarget(source, explicitTarget);
        if (player == null) {
            return 0;
        }
        // The status text is computed inside the supplier, and it is sent with the false flag, as
        // a plain readout.
        source.m_288197_(() -> Component.m_237113_(PhotoMemoryController.debugStatus(player)), false);
        return 1;
    }
}
