package com.example.alexhorror.commands;

import com.example.alexhorror.ControllerResult;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;

/** Shared shapes of the mod's test commands (also for the command files outside this package). */
public final class AlexCommandRegistration {
    /** Operator level the test commands need. */
    private static final int ADMIN_LEVEL = 2;

    /** A command body run for an optional explicit player target. */
    @FunctionalInterface
    public interface PlayerTargetHandler {
        int run(CommandSourceStack source, @Nullable ServerPlayer explicitTarget);
    }

    private AlexCommandRegistration() {
    }

    @SafeVarargs
    static void registerAll(RegisterCommandsEvent event, LiteralArgumentBuilder<CommandSourceStack>... commands) {
        for (LiteralArgumentBuilder<CommandSourceStack> command : commands) {
            event.getDispatcher().register(command);
        }
    }

    public static LiteralArgumentBuilder<CommandSourceStack> adminCommand(String literal) {
        return Commands.m_82127_(literal).requires(source -> source.m_6761_(ADMIN_LEVEL));
    }

    /** {@code /literal} runs for the caller, {@code /literal <player>} for the named player. */
    public static LiteralArgumentBuilder<CommandSourceStack> adminPlayerTargetCommand(String literal, PlayerTargetHandler handler) {
        return adminCommand(literal)
                .executes(ctx -> handler.run(ctx.getSource(), null))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(ctx -> handler.run(ctx.getSource(), EntityArgument.m_91474_(ctx, "player"))));
    }

    /** The explicit target, else the caller; tells the caller when there is neither. */
    @Nullable
    static ServerPlayer resolvePlayerTarget(CommandSourceStack source, @Nullable ServerPlayer explicitTarget) {
        if (explicitTarget != null) {
            return explicitTarget;
        }
        ServerPlayer self = source.m_230896_();
        if (self == null) {
            source.m_81352_(Component.m_237113_("Name a player: this command needs a player target when run from the console."));
        }
        return self;
    }

    /** The calling player; tells the caller when the command was not run by a player. */
    @Nullable
    static ServerPlayer requirePlayer(CommandSourceStack source) {
        ServerPlayer self = source.m_230896_();
        if (self == null) {
            source.m_81352_(Component.m_237113_("This command must be run by a player."));
        }
        return self;
    }

    static int failControllerResult(CommandSourceStack source, String prefix, ControllerResult result) {
        source.m_81352_(Component.m_237113_(prefix + ": " + result.reason));
        return 0;
    }

    static int failControllerResult(CommandSourceStack source, String prefix, ControllerResult result, ChatFormatting color) {
        source.m_81352_(Component.m_237113_(prefix + ": " + result.reason).m_130940_(color));
        return 0;
    }
}
