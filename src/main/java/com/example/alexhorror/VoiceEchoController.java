/*
 * Plays back one of the player's own recorded voice clips near them, and only when the Simple
 * Voice Chat mod is loaded. canTrigger needs at least one approved clip. forceTrigger fetches up
 * to the player's ten latest clips, picks one at random and hands it to the playback service. Only
 * when playback succeeds does it log the clip and record the echo with the current wall-clock
 * time.
 */
package com.example.alexhorror;

import com.example.alexhorror.sign.AlexEventObservationService;
import com.example.alexhorror.voice.VoiceClipStore;
import com.example.alexhorror.voice.VoicePlaybackService;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.ModList;

/** VOICE_ECHO: Alex plays back a recording of the player's own voice near them. Needs Simple Voice Chat. */
public final class VoiceEchoController {
    private static final String VOICECHAT_MODID = "voicechat";
    /** The clips one is picked from: the player's latest. */
    private static final int RECENT_CLIPS = 10;

    private VoiceEchoController() {
    }

    public static boolean canTrigger(ServerPlayer player) {
        // Counts approved clips, while forceTrigger draws from approved transcript snippets; both
        // queries use the player's UUID.
        return ModList.get().isLoaded(VOICECHAT_MODID) && AlexWorldContext.isSurvivalPlayer(player)
                && VoiceClipStore.getApprovedClipCount(player.m_20148_()) > 0;
    }

    public static ControllerResult trigger(ServerPlayer player) {
        // Requires survival mode only; unlike the other triggers, there is no overworld rule here.
        return AlexWorldContext.isSurvivalPlayer(player) ? forceTrigger(player) : ControllerResult.failure("INVALID_TARGET");
    }

    public static ControllerResult forceTrigger(ServerPlayer player) {
        if (!ModList.get().isLoaded(VOICECHAT_MODID)) {
            return ControllerResult.failure("VOICECHAT_NOT_INSTALLED (this event needs the Simple Voice Chat mod)");
        }
        List<VoiceClipStore.VoiceClip> clips = VoiceClipStore.getApprovedTranscriptSnippets(player.m_20148_(), RECENT_CLIPS);
        if (clips.isEmpty()) {
            return ControllerResult.failure("NO_VOICE_CLIPS (no recording of this player's voice yet)");
        }
        // A uniformly random pick from the list, which holds at most 10 clips.
        VoiceClipStore.VoiceClip clip = clips.get(player.m_217043_().m_188503_(clips.size()));
        // The playback result is returned unchanged, so its failure reason reaches the caller.
        ControllerResult result = VoicePlaybackService.playClipNearPlayer(player, clip);
        if (result.success) {
            AlexHorrorMod.LOGGER.info("[VoiceEcho] player={} clip={}", player.m_6302_(), clip.clipId());
            AlexEventObservationService.recordVoiceEchoAudio(player, System.currentTimeMillis());
        }
        return result;
    }
}
