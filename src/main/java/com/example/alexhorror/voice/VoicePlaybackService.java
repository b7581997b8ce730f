package com.example.alexhorror.voice;

import com.example.alexhorror.ControllerResult;

import net.minecraft.server.level.ServerPlayer;

/** Plays a player's recorded voice clip near a listener, through Simple Voice Chat. */
public final class VoicePlaybackService {
    private VoicePlaybackService() {
    }

    /** Simple Voice Chat is not installed, so nothing can be played. */
    public static ControllerResult playClipNearPlayer(ServerPlayer listener, VoiceClipStore.VoiceClip clip) {
        return ControllerResult.failure("VOICECHAT_MISSING (Simple Voice Chat is not installed)");
    }
}
