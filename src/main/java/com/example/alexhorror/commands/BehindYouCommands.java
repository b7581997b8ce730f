package com.example.alexhorror.commands;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

final class BehindYouCommands {
    private BehindYouCommands() {
    }

    static LiteralArgumentBuilder<CommandSourceStack> testBehindCommand() {
        return Commands.m_82127_("testbehind");
    }

    static LiteralArgumentBuilder<CommandSourceStack> testRightBehindCommand() {
        return Commands.m_82127_("testrightbehind");
    }

    static LiteralArgumentBuilder<CommandSourceStack> resetChanceCommand() {
        return Commands.m_82127_("resetchance");
    }
}
