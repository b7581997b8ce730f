package com.example.alexhorror.voice;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

public final class VoiceCommands {
    private VoiceCommands() {
    }

    public static LiteralArgumentBuilder<CommandSourceStack> testVoiceEchoCommand() {
        return Commands.m_82127_("testvoiceecho");
    }

    public static LiteralArgumentBuilder<CommandSourceStack> alexVoiceBranch() {
        return Commands.m_82127_("voice");
    }
}
