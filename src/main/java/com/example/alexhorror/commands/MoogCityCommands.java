package com.example.alexhorror.commands;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

final class MoogCityCommands {
    private MoogCityCommands() {
    }

    static LiteralArgumentBuilder<CommandSourceStack> command() {
        return Commands.m_82127_("moogcity");
    }
}
