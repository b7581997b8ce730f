package com.example.alexhorror.commands;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;

/** Registered only with Exposure installed: Alex's camera (a capture from her eyes) and her photos (the frames). */
final class ExposureDebugCommands {
    private ExposureDebugCommands() {
    }

    static LiteralArgumentBuilder<CommandSourceStack> cameraAlexCommand() {
        return AlexCommandRegistration.adminPlayerTargetCommand("cameraalex", PhotoMemoryCommands::capture);
    }

    static LiteralArgumentBuilder<CommandSourceStack> photoAlexCommand() {
        return AlexCommandRegistration.adminPlayerTargetCommand("photoalex", PhotoMemoryCommands::frames);
    }
}
