package com.example.alexhorror.commands;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

final class DoorKnockingCommands {
    private DoorKnockingCommands() {
    }

    static LiteralArgumentBuilder<CommandSourceStack> testDoorKnockCommand() {
        return Commands.m_82127_("testdoorknock");
    }

    static LiteralArgumentBuilder<CommandSourceStack> resetDoorChanceCommand() {
        return Commands.m_82127_("resetdoorchance");
    }
}
