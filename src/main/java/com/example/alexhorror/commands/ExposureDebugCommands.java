package com.example.alexhorror.commands;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

final class ExposureDebugCommands {
    private ExposureDebugCommands() {
    }

    static LiteralArgumentBuilder<CommandSourceStack> cameraAlexCommand() {
        return Commands.m_82127_("cameraalex");
    }

    static LiteralArgumentBuilder<CommandSourceStack> photoAlexCommand() {
        return Commands.m_82127_("photoalex");
    }
}
