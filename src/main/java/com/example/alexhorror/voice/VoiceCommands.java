package com.example.alexhorror.voice;

import com.example.alexhorror.VoiceEchoController;
import com.example.alexhorror.VoiceTranscriptMemoryStore;
import com.example.alexhorror.commands.AlexCommandRegistration;
import com.example.alexhorror.commands.AlexEntityCommands;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** Operator commands for the voice pieces: Alex's voice echo, and what the voice classes keep of a player. */
public final class VoiceCommands {
    private VoiceCommands() {
    }

    /** {@code /testvoiceecho [<player>]}: plays a recording of the player's own voice back near them now. */
    public static LiteralArgumentBuilder<CommandSourceStack> testVoiceEchoCommand() {
        return AlexCommandRegistration.adminPlayerTargetCommand("testvoiceecho", (source, target) -> AlexEntityCommands.run(
                source, target, VoiceEchoController::forceTrigger, "Voice echo failed", "Alex played %s's own voice back to them."));
    }

    /** {@code /alexdirector voice [<player>]}: Simple Voice Chat, the live transcription sessions, the player's clips and transcripts. */
    public static LiteralArgumentBuilder<CommandSourceStack> alexVoiceBranch() {
        return Commands.m_82127_("voice")
                .executes(ctx -> status(ctx.getSource(), ctx.getSource().m_81375_()))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(ctx -> status(ctx.getSource(), EntityArgument.m_91474_(ctx, "player"))));
    }

    private static int status(CommandSourceStack source, ServerPlayer player) {
        source.m_288197_(() -> Component.m_237113_("[AlexVoice] player=" + player.m_6302_()
                + " " + TheOneWhoStayedLiveTranscriptionService.getStatusLine()
                + " approvedClips=" + VoiceClipStore.getApprovedClipCount(player.m_20148_())
                + " transcripts=" + VoiceTranscriptMemoryStore.getContextEligibleTranscriptCount(source.m_81377_(), player.m_20148_())), false);
        return 1;
    }
}
