package com.example.alexhorror.skyteleport;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

public final class SkyTeleportCommands {
    private SkyTeleportCommands() {
    }

    public static LiteralArgumentBuilder<CommandSourceStack> command() {
        return Commands.m_82127_("skyteleport");
    }
}
