package com.example.alexhorror.commands;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

final class BedOccupiedCommands {
    private BedOccupiedCommands() {
    }

    static LiteralArgumentBuilder<CommandSourceStack> branch() {
        return Commands.m_82127_("bedoccupied");
    }
}
