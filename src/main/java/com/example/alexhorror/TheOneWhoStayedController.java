package com.example.alexhorror;

import com.example.alexhorror.entity.FakePlayerEntity;
import com.example.alexhorror.entity.WhiteEyesOverlayMode;
import com.example.alexhorror.sign.TheOneWhoStayedLlmBridge;
import com.example.alexhorror.voice.TheOneWhoStayedLiveTranscriptionService;
import com.example.alexhorror.voice.VoiceClipStore;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import javax.annotation.Nullable;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "alexhorror", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TheOneWhoStayedController {
    public static final String ENTITY_TAG = "alexhorror_the_one_who_stayed";

    private static final String SCENE_TAG = "alexhorror_tows_scene";
    private static final int MIN_COMMUNICATION_SAMPLES = 15;
    private static final int PREFERRED_COMMUNICATION_SAMPLES = 20;
    private static final int VOICE_PLAYBACK_CLIP_THRESHOLD = 10;
    private static final double WITNESS_RADIUS = 32.0D;
    private static final double ADDRESS_RADIUS = 6.0D;
    private static final double COPY_ABSENT_DISTANCE = 96.0D;
    private static final double FAR_EXPIRY_DISTANCE = 160.0D;
    private static final long RECENT_GROUP_MS = 30L * 60L * 1000L;
    private static final long NORMAL_MIN_TICKS = 4800L;
    private static final long NORMAL_MAX_TICKS = 9600L;
    private static final long MAX_SCENE_TICKS = 19200L;
    private static final long UNINTERESTED_TICKS = 9600L;
    private static final int RETURN_VANISH_TICKS = 3 * 20;
    private static final int PROMPT_REACTION_MIN_TICKS = 30;
    private static final int PROMPT_REACTION_MAX_TICKS = 90;
    private static final int TEXT_TYPING_MIN_TICKS = 24;
    private static final int TEXT_TYPING_MAX_TICKS = 120;
    private static final int NEXT_REPLY_MIN_COOLDOWN_TICKS = 28;
    private static final int NEXT_REPLY_MAX_COOLDOWN_TICKS = 130;
    private static final long HIT_KNOCKBACK_LOCK_TICKS = 10L;
    private static final int MAX_REPLY_QUEUE = 5;
    private static final int MAX_CONVERSATION_TURNS = 12;
    private static final int MAX_MERGED_MESSAGE_CHARS = 240;
    private static final double CHAT_DELIVERY_RADIUS = 32.0D;
    private static final long LIVE_VOICE_STALE_MS = 4000L;
    private static final double FOLLOW_RUN_DISTANCE = 4.5D;
    private static final double FOLLOW_WALK_DISTANCE = 7.0D;
    private static final double FOLLOW_CATCH_UP_DISTANCE = 16.0D;
    private static final float BREAK_HEALTH = 6.0F;
    private static final int ESCAPE_STUCK_TICKS = 35;
    private static final int ESCAPE_MAX_TICKS = 75 * 20;
    private static final int ESCAPE_RECHECK_COOLDOWN_TICKS = 40;
    private static final int ESCAPE_DIG_OUT_INITIAL_PAUSE_TICKS = 60;
    private static final int MINING_HIT_SOUND_INTERVAL = 4;
    private static final int MINING_SWING_INTERVAL = 6;
    private static final long NATURAL_GATE_LOG_INTERVAL_TICKS = 30L * 20L;

    private static final String TEMP_DIAG = "[TEMP-TOWS-DIAG]";
    private static final String NAMED_CHAT_SOURCE = "chat_named";
    private static final Random RANDOM = new Random();
    private static final Map<PairKey, Long> RECENT_PROXIMITY_MS = new HashMap<>();
    private static final Queue<SocialSample> RECENT_LEAVES = new ArrayDeque<>();
    private static final Set<UUID> SESSION_COMPLETED_COPIES = ServerScopedState.clearedOnServerStop(new HashSet<>());
    private static final Map<UUID, Map<UUID, String>> MIMICS_SEEN_BY = ServerScopedState.clearedOnServerStop(new HashMap<>());

    private static Scene activeScene;
    private static long lastSocialSampleTick;
    private static long lastNaturalGateLogTick;
    private static String lastNaturalGateLogSignature = "";

    private TheOneWhoStayedController() {
    }

    public static boolean canTrigger(ServerPlayer target) {
        CandidateResult result = buildCandidate(target, null, false);
        logNaturalGate(target, result);
        return result.success();
    }

    public static ControllerResult forceTrigger(ServerPlayer target) {
        CandidateResult result = buildCandidate(target, null, false);
        if (!result.success()) {
            logForceFailure(target, null, result.reason());
            return ControllerResult.failure(result.reason());
        }
        return start(target, result.candidate(), result.witnesses(), false);
    }

    public static ControllerResult forceTrigger(ServerPlayer target, ServerPlayer copiedPlayer) {
        if (copiedPlayer == null) {
            return forceTrigger(target);
        }
        CandidateResult result = buildCandidate(target, copiedPlayer.m_20148_(), true);
        if (!result.success()) {
            logForceFailure(target, copiedPlayer, result.reason());
            return ControllerResult.failure(result.reason());
        }
        return start(target, result.candidate(), result.witnesses(), true);
    }

    public static ControllerResult forceSelfTest(ServerPlayer target) {
        if (target == null || target.m_20194_() == null) {
            return ControllerResult.failure("INVALID_TARGET");
        }
        if (activeScene != null) {
            return ControllerResult.failure("ALREADY_ACTIVE");
        }
        if (!isDimensionAllowed(target.m_284548_())) {
            return ControllerResult.failure("DIMENSION_BLOCKED");
        }

        PlayerDataStorage.PlayerData data = PlayerDataStorage.PlayerData.fromPlayerSnapshot(target);
        int playerMessages = PlayerMemoryStore.getUsableMessageCount(target.m_20194_(), target.m_20148_());
        int transcriptTexts = VoiceTranscriptMemoryStore.getContextEligibleTranscriptCount(
                target.m_20194_(), target.m_20148_());
        int clips = VoiceClipStore.getApprovedClipCount(target.m_20148_());
        Candidate candidate = new Candidate(
                data,
                playerMessages + transcriptTexts,
                clips,
                System.currentTimeMillis(),
                true
        );
        AlexHorrorMod.LOGGER.info(
                "[TheOneWhoStayed] selftest requested player={} samples={} clips={}",
                target.m_6302_(),
                candidate.communicationSamples,
                candidate.approvedClipCount
        );
        return start(target, candidate, List.of(target), true, true);
    }

    public static String status(MinecraftServer server) {
        if (activeScene == null) {
            return "inactive";
        }
        long now = gameTime(server);
        return "active copied=" + activeScene.copiedName
                + " target=" + activeScene.targetId
                + " witnesses=" + activeScene.witnessIds.size()
                + " selfTest=" + activeScene.debugSelfCopy
                + " phase=" + activeScene.phase
                + " pressure=" + activeScene.pressure
                + " ageTicks=" + Math.max(0L, now - activeScene.startedTick)
                + " queuedReplies=" + activeScene.replies.size()
                + " voiceEnabled=" + activeScene.voicePlaybackEnabled
                + " liveVoiceAccepted=" + activeScene.liveVoiceAccepted
                + " liveVoiceRejected=" + activeScene.liveVoiceRejected
                + " liveVoiceDropped=" + activeScene.liveVoiceDropped
                + " lastLiveVoice=" + activeScene.lastLiveVoiceDecision
                + " liveTranscriber=" + TheOneWhoStayedLiveTranscriptionService.getStatusLine();
    }

    public static String candidates(ServerPlayer target) {
        if (target == null) {
            return "no target";
        }
        MinecraftServer server = target.m_20194_();
        if (server == null) {
            return "no server";
        }
        List<ServerPlayer> witnesses = witnessGroup(target);
        PlayerDataStorage storage = PlayerDataStorage.get(server.m_129783_());
        return storage.getAllPlayers()
                .stream()
                .filter(data -> witnesses.stream().noneMatch(player -> player.m_20148_().equals(data.uuid)))
                .map(data -> {
                    Candidate candidate = scoreCandidate(target, witnesses, data, false);
                    return data.name + ": " + (candidate != null
                            ? candidate.debugSummary()
                            : failureReasonForCandidate(target, witnesses, data));
                })
                .collect(Collectors.joining(" | "));
    }

    public static String dataStatus(MinecraftServer server, UUID playerId, String fallbackName) {
        if (server == null || playerId == null) {
            return "invalid player";
        }
        int playerMessages = PlayerMemoryStore.getUsableMessageCount(server, playerId);
        int transcriptTexts = VoiceTranscriptMemoryStore.getContextEligibleTranscriptCount(server, playerId);
        int clips = VoiceClipStore.getApprovedClipCount(playerId);
        int samples = playerMessages + transcriptTexts;
        return (fallbackName == null ? playerId.toString() : fallbackName)
                + " samples=" + samples
                + " chat=" + playerMessages
                + " voiceText=" + transcriptTexts
                + " approvedClips=" + clips
                + " communicationEligible=" + (samples >= MIN_COMMUNICATION_SAMPLES)
                + " voicePlaybackEligible=" + (clips >= VOICE_PLAYBACK_CLIP_THRESHOLD);
    }

    public static String previewReply(ServerPlayer keyOwner, ServerPlayer copiedPlayer, String prompt) {
        if (keyOwner == null || copiedPlayer == null) {
            return "invalid players";
        }
        PlayerDataStorage.PlayerData data = PlayerDataStorage.PlayerData.fromPlayerSnapshot(copiedPlayer);
        String fallback = deterministicReply(data.name, prompt, 0, false);
        CompletableFuture<String> future = TheOneWhoStayedLlmBridge.generateReply(
                keyOwner,
                data.name,
                keyOwner.m_6302_(),
                List.of(new TheOneWhoStayedLlmBridge.Turn(false, keyOwner.m_6302_(), prompt)),
                styleSamples(keyOwner.m_20194_(), data.uuid),
                "none",
                false,
                fallback);
        return future.join();
    }

    public static ControllerResult stopActive(String reason) {
        if (activeScene == null) {
            return ControllerResult.failure("NO_ACTIVE_SCENE");
        }
        cleanup(activeScene, reason, false);
        return ControllerResult.success();
    }

    public static ControllerResult testVanish() {
        if (activeScene == null) {
            return ControllerResult.failure("NO_ACTIVE_SCENE");
        }
        beginVanish(activeScene, "debug");
        return ControllerResult.success();
    }

    public static ControllerResult testWhiteEyes(ServerPlayer target) {
        return testWhiteEyes(target, WhiteEyesOverlayMode.AUTO);
    }

    public static ControllerResult testWhiteEyes(ServerPlayer target, WhiteEyesOverlayMode mode) {
        if (activeScene == null) {
            ControllerResult result = forceSelfTest(target);
            if (!result.success) {
                return result;
            }
        }
        FakePlayerEntity entity = sceneEntity(activeScene);
        if (entity == null) {
            return ControllerResult.failure("NO_ACTIVE_ENTITY");
        }
        entity.setWhiteEyesRevealed(true);
        entity.setWhiteEyesOverlayMode(mode);
        stopControlledMovement(entity);
        AlexHorrorMod.LOGGER.info(
                "[TheOneWhoStayed] white eyes test copied={} mode={} entityId={} entityUuid={} pos={}",
                activeScene.copiedName,
                entity.whiteEyesOverlayMode(),
                entity.m_19879_(),
                entity.m_20148_(),
                posString(entity.m_20183_()));
        return ControllerResult.success();
    }

    public static String simulateLiveVoiceTranscript(ServerPlayer speaker, String text) {
        return submitLiveVoiceTranscript(speaker, text, true, System.currentTimeMillis(), "debug_voice");
    }

    public static void onLiveVoiceTranscript(
        UUID speakerId,
        String text,
        boolean finalTranscript,
        long speechEndedAtMs,
        String source
    ) {
        if (speakerId == null || text == null || text.isBlank()) {
            return;
        }
        Scene scene = activeScene;
        if (scene == null) {
            AlexHorrorMod.LOGGER.info(
                    "[TheOneWhoStayedVoice] live transcript ignored reason=no_active_scene speaker={} source={} text='{}'",
                    speakerId,
                    source,
                    shortText(text));
            return;
        }
        ServerPlayer speaker = onlinePlayer(scene.server, speakerId);
        String result = submitLiveVoiceTranscript(speaker, text, finalTranscript, speechEndedAtMs, source);
        AlexHorrorMod.LOGGER.info(
                "{} voice controller received speaker={} result={} final={} source={} speechAgeMs={} text='{}'",
                TEMP_DIAG,
                speakerId,
                result,
                finalTranscript,
                source,
                Math.max(0L, System.currentTimeMillis() - speechEndedAtMs),
                shortText(text));
        AlexHorrorMod.LOGGER.info(
                "[TheOneWhoStayedVoice] live transcript result={} speaker={} final={} source={} text='{}'",
                result,
                speakerId,
                finalTranscript,
                source,
                shortText(text));
    }

    public static String liveVoiceCaptureGate(UUID speakerId) {
        if (activeScene == null) {
            return "rejected_no_active_scene";
        }
        if (speakerId == null) {
            return "rejected_no_speaker";
        }
        Scene scene = activeScene;
        if (speakerId.equals(scene.copiedId) && !scene.debugSelfCopy) {
            return "rejected_copied_player";
        }
        ServerPlayer speaker = onlinePlayer(scene.server, speakerId);
        if (speaker == null) {
            return "rejected_speaker_offline";
        }
        if (!speaker.m_6084_() || speaker.m_5833_()) {
            return "rejected_invalid_speaker";
        }
        FakePlayerEntity entity = sceneEntity(scene);
        if (entity == null) {
            return "rejected_entity_missing";
        }
        if (!speaker.m_9236_().m_46472_().equals(entity.m_9236_().m_46472_())) {
            return "rejected_wrong_dimension";
        }

        double distance = speaker.m_20270_(entity);
        if (distance > ADDRESS_RADIUS + 3.0D) {
            return "rejected_not_near distance=" + String.format(Locale.ROOT, "%.2f", distance);
        }
        double gaze = gazeDot(speaker, entity);
        boolean addressing = distance <= 4.5D || gaze >= 0.70D;
        if (!addressing) {
            long nowMs = System.currentTimeMillis();
            if (nowMs - scene.lastTempVoiceGateLogMs >= 1000L) {
                scene.lastTempVoiceGateLogMs = nowMs;
                AlexHorrorMod.LOGGER.info(
                        "{} voice gate rejected speaker={} copied={} distance={} gaze={} phase={} reason=not_addressing",
                        TEMP_DIAG,
                        speaker.m_6302_(),
                        scene.copiedName,
                        String.format(Locale.ROOT, "%.2f", distance),
                        String.format(Locale.ROOT, "%.2f", gaze),
                        scene.phase);
            }
            return "rejected_not_addressing distance=" + String.format(Locale.ROOT, "%.2f", distance)
                    + " gaze=" + String.format(Locale.ROOT, "%.2f", gaze);
        }
        long nowMs = System.currentTimeMillis();
        if (nowMs - scene.lastTempVoiceGateLogMs >= 1000L) {
            scene.lastTempVoiceGateLogMs = nowMs;
            AlexHorrorMod.LOGGER.info(
                    "{} voice gate accepted speaker={} copied={} distance={} gaze={} phase={} replyBody={} queued={}",
                    TEMP_DIAG,
                    speaker.m_6302_(),
                    scene.copiedName,
                    String.format(Locale.ROOT, "%.2f", distance),
                    String.format(Locale.ROOT, "%.2f", gaze),
                    scene.phase,
                    scene.replyBodyMode,
                    scene.replies.size());
        }
        return "accepted_live_capture distance=" + String.format(Locale.ROOT, "%.2f", distance)
                + " gaze=" + String.format(Locale.ROOT, "%.2f", gaze);
    }

    public static void tickEntity(FakePlayerEntity entity) {
        if (entity == null || entity.m_9236_().f_46443_ || activeScene == null) {
            return;
        }
        if (activeScene.entityId != entity.m_19879_()) {
            return;
        }
        long now = entity.m_9236_().m_46467_();
        if (activeScene.phase == Phase.VANISHING) {
            entity.m_21573_().m_26573_();
            stopControlledMovement(entity);
            finishVanishIfReady(activeScene, now);
            return;
        }
        if (now < activeScene.knockbackUntilTick) {
            entity.m_21573_().m_26573_();
            entity.m_6858_(false);
            ServerPlayer focus = nearestWitness(entity, activeScene);
            if (focus != null) {
                lookNaturally(entity, focus);
            }
            return;
        }
        if (activeScene.phase == Phase.ESCAPING) {
            tickEscapeMining(entity, activeScene);
            return;
        }
        if (tickEscapeStep(entity, activeScene, now)) {
            return;
        }
        if (activeScene.phase == Phase.FLEEING) {
            tickFlee(entity, activeScene);
            return;
        }
        if (activeScene.phase == Phase.DEFENSIVE) {
            tickDefensive(entity, activeScene);
            return;
        }

        ServerPlayer copiedOnline = onlinePlayer(entity.m_20194_(), activeScene.copiedId);
        boolean copiedNearWitnessGroup = copiedOnline != null && isNearWitnessGroup(copiedOnline, activeScene);
        if (!activeScene.debugSelfCopy && copiedOnline != null && copiedNearWitnessGroup) {
            AlexHorrorMod.LOGGER.info(
                    "[TheOneWhoStayed] copied player returned copied={} wasOnline={} nearWitnessGroup={}",
                    activeScene.copiedName,
                    activeScene.copiedWasOnline,
                    copiedNearWitnessGroup);
            beginVanish(activeScene, "copied_returned");
            return;
        }
        if (!activeScene.debugSelfCopy
                && copiedOnline != null
                && !activeScene.copiedWasOnline) {
            beginOnlineContradiction(activeScene, entity, "copied_logged_in_far");
        }
        activeScene.copiedWasOnline = copiedOnline != null;

        if (shouldExpireOrFlee(entity, activeScene, now)) {
            beginFlee(activeScene, entity);
            return;
        }

        ServerPlayer focus = nearestWitness(entity, activeScene);
        if (focus == null) {
            ServerPlayer crossDimensionWitness = firstRestageWitness(activeScene);
            if (crossDimensionWitness != null && restageNear(activeScene, crossDimensionWitness)) {
                return;
            }
            beginFlee(activeScene, entity);
            return;
        }
        if (maybeBeginEscapeMining(entity, activeScene, focus, now, false)) {
            return;
        }
        if (applyReplyBodyLanguage(entity, activeScene, focus, now)) {
            return;
        }
        followWitness(entity, activeScene, focus);
        lookNaturally(entity, focus);
    }

    private enum Phase {
        NORMAL,
        WRONG,
        ESCAPING,
        FLEEING,
        DEFENSIVE,
        VANISHING
    }

    private record Candidate(
            PlayerDataStorage.PlayerData data,
            int communicationSamples,
            int approvedClipCount,
            long recentLeaveMs,
            boolean copiedOnline
    ) {
        String debugSummary() {
            return "eligible samples=" + communicationSamples + "/" + PREFERRED_COMMUNICATION_SAMPLES
                    + " clips=" + approvedClipCount + "/" + VOICE_PLAYBACK_CLIP_THRESHOLD
                    + " recentLeave=" + recentLeaveMs
                    + " online=" + copiedOnline;
        }
    }

    private record CandidateResult(boolean success, @Nullable Candidate candidate, List<ServerPlayer> witnesses,
            String reason) {
        static CandidateResult ok(Candidate candidate, List<ServerPlayer> witnesses) {
            return new CandidateResult(true, candidate, witnesses, "");
        }

        static CandidateResult fail(String reason) {
            return new CandidateResult(false, null, List.of(), reason);
        }
    }

    // Normalises the pair so (a, b) and (b, a) produce the same key.
    private record PairKey(UUID a, UUID b) {
        PairKey {
            if (a != null && b != null && a.compareTo(b) > 0) {
                UUID old = a;
                a = b;
                b = old;
            }
        }
    }

    private record SocialSample(UUID a, UUID b, long timeMs) {
    }
}
