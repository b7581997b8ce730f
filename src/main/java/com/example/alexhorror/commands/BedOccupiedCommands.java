/*
 * Adds the bedoccupied branch: with no argument it arms the caller, and with a player argument it
 * arms that player. arm reports back through the shared target and failure helpers. The branch is
 * built from plain literals with no requires check of its own, unlike adminPlayerTargetCommand.
 */
package com.example.alexhorror.commands;

import com.example.alexhorror.BedOccupiedController;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

final class BedOccupiedCommands {
    private BedOccupiedCommands() {
    }

    /** {@code /alexdirector bedoccupied [<player>]}: the player's next try to sleep is refused, the bed occupied. */
    static LiteralArgumentBuilder<CommandSourceStack> branch() {
        // Both executes paths lead to arm; null stands for "no player named", which arm resolves
        // to the caller.
        return Commands.m_82127_("bedoccupied")
                .executes(ctx -> arm(ctx.getSource(), null))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(ctx -> arm(ctx.getSource(), EntityArgument.m_91474_(ctx, "player"))));
    }

    /**
     * Follows the same steps as AlexEntityCommands.run, but with a fixed controller action and a
     * message built by concatenation rather than a format template.
     */
    private static int arm(CommandSourceStack source, @Nullable ServerPlayer explicitTarget) {
        ServerPlayer player = AlexCommandRegistration.resolvePlayerTarget(source, explicitTarget);
        if (player == null) {
            return 0;
        }
        // Only reached once a target exists; a failed arm sends its reason with the "Bed occupied
        // failed" prefix and returns 0.
        var result = BedOccupiedController.arm(player);
        if (!result.success) {
            return AlexCommandRegistration.failControllerResult(source, "Bed occupied failed", result);
        }
        // The success text names the target, and true is passed as with the other test commands.
        source.m_288197_(() -> Component.m_237113_("Bed occupied armed for " + player.m_6302_()
                + ". Their next try to sleep is refused."), true);
        return 1;
    }
}
