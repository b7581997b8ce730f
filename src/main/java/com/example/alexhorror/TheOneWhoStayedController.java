/*
 * Runs one horror scene at a time, in which a mob wearing an absent player's name, skin and
 * equipment appears out of the witnesses' sight, follows them, answers them, and finally flees or
 * vanishes. canTrigger, the forceTrigger overloads and forceSelfTest pick who to copy through
 * buildCandidate and scoreCandidate, using the proximity history that onServerTick samples every
 * 40 ticks, and start then spawns the entity and stores the static activeScene. The entity's own
 * tick calls tickEntity, which picks movement by Phase, while onServerTick calls tickScene to
 * drive the reply pipeline and the time-based drift from NORMAL to WRONG. Chat, live voice and
 * damage all reach queueReply, and processReplies turns queued requests into LLM futures whose
 * results come back on the server thread as pendingReply. cleanup discards the entity and clears
 * activeScene, so a new scene can only start after that.
 */
package com.example.alexhorror;

import com.example.alexhorror.entity.FakePlayerEntity;
import com.example.alexhorror.entity.WhiteEyesOverlayMode;
import com.example.alexhorror.network.ModNetwork;
import com.example.alexhorror.network.MoonEyesFlickerPacket;
import com.example.alexhorror.registry.ModEntities;
import com.example.alexhorror.registry.ModSounds;
import com.example.alexhorror.sign.Nicknames;
import com.example.alexhorror.sign.SignController;
import com.example.alexhorror.sign.TheOneWhoStayedLlmBridge;
import com.example.alexhorror.voice.TheOneWhoStayedLiveTranscriptionService;
import com.example.alexhorror.voice.VoiceClipStore;
import com.example.alexhorror.voice.VoicePlaybackService;
import com.mojang.authlib.GameProfile;
import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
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
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.Nullable;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * Core controller for TheOneWhoStayed horror scenario.
 *
 * {@link #start} spawns a fake-player entity copying another player at a hidden
 * spot near the witnesses; the scene drifts from NORMAL to WRONG over time and
 * is cleaned up once its entity goes missing.
 */
@Mod.EventBusSubscriber(modid = "alexhorror", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TheOneWhoStayedController {
    /**
     * Boolean key set to true in the persistent data of every mimic entity createMimicEntity
     * builds, including the replacements restageNear spawns.
     */
    public static final String ENTITY_TAG = "alexhorror_the_one_who_stayed";

    /**
     * Persistent-data key under which each created entity gets a fresh random UUID, so a restaged
     * entity carries a different value from the one it replaced.
     */
    private static final String SCENE_TAG = "alexhorror_tows_scene";
    /**
     * Chat messages plus context-eligible voice transcripts a player needs before scoreCandidate
     * accepts them; debug scans skip this minimum.
     */
    private static final int MIN_COMMUNICATION_SAMPLES = 15;
    /**
     * Appears only as the denominator in Candidate.debugSummary; selection itself uses
     * MIN_COMMUNICATION_SAMPLES.
     */
    private static final int PREFERRED_COMMUNICATION_SAMPLES = 20;
    /**
     * Approved clips needed at scene start to set voicePlaybackEnabled, which stays fixed for the
     * whole scene and gates tryVoiceOnlyReply.
     */
    private static final int VOICE_PLAYBACK_CLIP_THRESHOLD = 10;
    /**
     * Half-width of the box witnessGroup searches around the target, and the distance at which the
     * copied player counts as back with the group.
     */
    private static final double WITNESS_RADIUS = 32.0D;
    /**
     * liveVoiceCaptureGate allows speakers up to this plus 3, so 9 blocks, while
     * evaluateAddressIntent has its own 7-block cap.
     */
    private static final double ADDRESS_RADIUS = 6.0D;
    /**
     * A copied player who is online and within this many blocks of any same-dimension witness is
     * not absent and cannot be chosen.
     */
    private static final double COPY_ABSENT_DISTANCE = 96.0D;
    /**
     * When the nearest same-dimension witness is farther than this, shouldExpireOrFlee ends the
     * scene by fleeing.
     */
    private static final double FAR_EXPIRY_DISTANCE = 160.0D;
    /**
     * Thirty minutes in milliseconds: proximity samples older than this are expired, and only
     * contact inside it makes a player a candidate.
     */
    private static final long RECENT_GROUP_MS = 30L * 60L * 1000L;
    /**
     * start adds a random 0 to 4800 ticks to this, so the NORMAL phase lasts between 4800 and 9600
     * ticks (4 to 8 minutes at 20 ticks per second).
     */
    private static final long NORMAL_MIN_TICKS = 4800L;
    private static final long NORMAL_MAX_TICKS = 9600L;
    /**
     * Hard cap on scene age in ticks (16 minutes); past it shouldExpireOrFlee always returns true.
     */
    private static final long MAX_SCENE_TICKS = 19200L;
    /**
     * Ticks without interaction after which an older scene flees; shouldExpireOrFlee only applies
     * it once the scene is past 4800 ticks old.
     */
    private static final long UNINTERESTED_TICKS = 9600L;
    /**
     * Delay between the start of a vanish and the fake leave message plus cleanup, here 60 ticks.
     */
    private static final int RETURN_VANISH_TICKS = 3 * 20;
    /**
     * Clamp range for the reply reaction delay on non-voice sources; voice sources use a shorter
     * range inside promptDelayTicks.
     */
    private static final int PROMPT_REACTION_MIN_TICKS = 30;
    private static final int PROMPT_REACTION_MAX_TICKS = 90;
    /**
     * Clamp range for the simulated typing time of a chat-sourced reply before it is delivered.
     */
    private static final int TEXT_TYPING_MIN_TICKS = 24;
    private static final int TEXT_TYPING_MAX_TICKS = 120;
    /**
     * Clamp range for the cooldown after each delivered reply, computed by replyDelayTicks from
     * the reply's length.
     */
    private static final int NEXT_REPLY_MIN_COOLDOWN_TICKS = 28;
    private static final int NEXT_REPLY_MAX_COOLDOWN_TICKS = 130;
    /**
     * Ticks after a player hit during which tickEntity only stops navigation and watches, so the
     * knockback velocity is not overwritten.
     */
    private static final long HIT_KNOCKBACK_LOCK_TICKS = 10L;
    /**
     * Queue capacity; a sixth request only gets in by displacing one with strictly lower priority.
     */
    private static final int MAX_REPLY_QUEUE = 5;
    /**
     * Number of turns kept in the scene conversation; rememberTurn drops the oldest beyond this.
     */
    private static final int MAX_CONVERSATION_TURNS = 12;
    /**
     * Length cap for merged messages; mergedMessage keeps the last 240 characters.
     */
    private static final int MAX_MERGED_MESSAGE_CHARS = 240;
    /**
     * A generated reply is delivered only if the addressed player is still this close to the
     * entity, unless the request came from the named-chat source.
     */
    private static final double CHAT_DELIVERY_RADIUS = 32.0D;
    /**
     * Live transcripts whose speech ended more than 4 seconds ago are rejected before any intent
     * check.
     */
    private static final long LIVE_VOICE_STALE_MS = 4000L;
    /**
     * followWitness distance thresholds: run once the focus is running and at least 4.5 blocks
     * away, walk beyond 7, catch up from 16.
     */
    private static final double FOLLOW_RUN_DISTANCE = 4.5D;
    private static final double FOLLOW_WALK_DISTANCE = 7.0D;
    private static final double FOLLOW_CATCH_UP_DISTANCE = 16.0D;
    /**
     * Health at or below which onEntityHurt switches the scene to DEFENSIVE.
     */
    private static final float BREAK_HEALTH = 6.0F;
    /**
     * Ticks without moving more than 0.05 blocks before a blocked entity starts mining its way
     * out.
     */
    private static final int ESCAPE_STUCK_TICKS = 35;
    /**
     * An escape dig that lasts longer than 1500 ticks is abandoned and the scene flees.
     */
    private static final int ESCAPE_MAX_TICKS = 75 * 20;
    /**
     * After a dig begins, maybeBeginEscapeMining refuses new plans for this many ticks; a
     * successful dig resets the cooldown to the finishing tick.
     */
    private static final int ESCAPE_RECHECK_COOLDOWN_TICKS = 40;
    /**
     * Ticks the entity stands still, once a dig-out is decided, before it starts mining.
     */
    private static final int ESCAPE_DIG_OUT_INITIAL_PAUSE_TICKS = 60;
    /**
     * Mining sound plays every 4th tick of a dig and the arm swings every 6th tick, both starting
     * on the first tick.
     */
    private static final int MINING_HIT_SOUND_INTERVAL = 4;
    private static final int MINING_SWING_INTERVAL = 6;
    /**
     * Repeated identical gate results are logged at most once per 600 ticks (30 seconds).
     */
    private static final long NATURAL_GATE_LOG_INTERVAL_TICKS = 30L * 20L;

    /**
     * Prefix on the detailed timing and gating log lines.
     */
    private static final String TEMP_DIAG = "[TEMP-TOWS-DIAG]";
    /**
     * Source tag for chat that names the copy from any distance; canStillAnswer and
     * deliverPendingReply skip their distance checks for it.
     */
    private static final String NAMED_CHAT_SOURCE = "chat_named";
    /**
     * Shared random source for spawn search, timing jitter, follow hops and the NORMAL-phase
     * length.
     */
    private static final Random RANDOM = new Random();
    /**
     * Latest wall-clock millisecond at which each unordered pair of players was within 32 blocks
     * in the same dimension.
     */
    private static final Map<PairKey, Long> RECENT_PROXIMITY_MS = new HashMap<>();
    /**
     * Every proximity sample in time order; updateSocialProximity pops expired ones and removes a
     * map entry only when its stored time still equals that sample's time.
     */
    private static final Queue<SocialSample> RECENT_LEAVES = new ArrayDeque<>();
    /**
     * Copied players whose scene ended complete (fled or vanished); non-debug scoring skips them
     * so the same person is not copied twice.
     */
    private static final Set<UUID> SESSION_COMPLETED_COPIES = ServerScopedState.clearedOnServerStop(new HashSet<>());
    /**
     * Filled for every witness id in cleanup and read by identityFacts to report earlier
     * appearances.
     */
    private static final Map<UUID, Map<UUID, String>> MIMICS_SEEN_BY = ServerScopedState.clearedOnServerStop(new HashMap<>()); // witness -> copied -> name

    /**
     * The only running scene, or null; each entry point checks it, so no second scene starts while
     * one is set.
     */
    private static Scene activeScene;
    /**
     * Last tick at which proximity was sampled; onServerTick samples when 40 or more ticks have
     * passed.
     */
    private static long lastSocialSampleTick;
    /**
     * Together with the signature below, suppresses repeated identical gate log lines within
     * NATURAL_GATE_LOG_INTERVAL_TICKS.
     */
    private static long lastNaturalGateLogTick;
    private static String lastNaturalGateLogSignature = "";

    /**
     * Holds only static members, so it is never instantiated.
     */
    private TheOneWhoStayedController() {
    }

    /**
     * Checks whether a scene could start for this target under the natural rules, without starting
     * it; the result is also logged, throttled by logNaturalGate.
     */
    public static boolean canTrigger(ServerPlayer target) {
        CandidateResult result = buildCandidate(target, null, false);
        logNaturalGate(target, result);
        return result.success();
    }

    /**
     * Same non-debug rules as canTrigger, including the LLM key and recent-contact checks, but
     * starts the scene on success.
     */
    public static ControllerResult forceTrigger(ServerPlayer target) {
        CandidateResult result = buildCandidate(target, null, false);
        if (!result.success()) {
            logForceFailure(target, null, result.reason());
            return ControllerResult.failure(result.reason());
        }
        return start(target, result.candidate(), result.witnesses(), false);
    }

    /**
     * Forces a specific copied player; buildCandidate runs in debug mode, which skips the key,
     * completed-copy, sample and recent-contact checks but still requires the player to be outside
     * the witness group and absent from it.
     */
    public static ControllerResult forceTrigger(ServerPlayer target, ServerPlayer copiedPlayer) {
        if (copiedPlayer == null) {
            return forceTrigger(target);
        }
        // Only the stored player whose UUID equals this one is scored.
        CandidateResult result = buildCandidate(target, copiedPlayer.m_20148_(), true);
        if (!result.success()) {
            logForceFailure(target, copiedPlayer, result.reason());
            return ControllerResult.failure(result.reason());
        }
        return start(target, result.candidate(), result.witnesses(), true);
    }

    /**
     * Starts a scene where the target is copied and is the only witness, bypassing candidate
     * scoring and the LLM key check; debugSelfCopy later stops the "copied returned" vanish and
     * lets the target talk to their own copy.
     */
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

        // Builds the copy data from the live player rather than from stored records.
        PlayerDataStorage.PlayerData data = PlayerDataStorage.PlayerData.fromPlayerSnapshot(target);
        int playerMessages = PlayerMemoryStore.getUsableMessageCount(target.m_20194_(), target.m_20148_());
        int transcriptTexts = VoiceTranscriptMemoryStore.getContextEligibleTranscriptCount(
                target.m_20194_(), target.m_20148_());
        int clips = VoiceClipStore.getApprovedClipCount(target.m_20148_());
        // recentLeaveMs is set to now and copiedOnline to true; with the self-copy flag this also
        // keeps start from sending a fake join message.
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
        // debug and debugSelfCopy are both true, so start places the entity just in front of the
        // target instead of at a hidden spot.
        return start(target, candidate, List.of(target), true, true);
    }

    /**
     * Returns a one-line status for commands; "inactive" when no scene exists.
     */
    public static String status(MinecraftServer server) {
        if (activeScene == null) {
            return "inactive";
        }
        // Age is measured with the same level time the scene uses for all its ticks.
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

    /**
     * For every stored player outside the witness group, shows either the candidate summary or the
     * first rule that rejects them, joined with " | "; scoring runs with debug off, so the natural
     * thresholds apply.
     */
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

    /**
     * Reports the same counts and thresholds that scoreCandidate and start use, without needing a
     * scene or the player online.
     */
    public static String dataStatus(MinecraftServer server, UUID playerId, String fallbackName) {
        if (server == null || playerId == null) {
            return "invalid player";
        }
        int playerMessages = PlayerMemoryStore.getUsableMessageCount(server, playerId);
        int transcriptTexts = VoiceTranscriptMemoryStore.getContextEligibleTranscriptCount(server, playerId);
        int clips = VoiceClipStore.getApprovedClipCount(playerId);
        int samples = playerMessages + transcriptTexts;
        // The UUID string stands in for the name when no fallback name is given.
        return (fallbackName == null ? playerId.toString() : fallbackName)
                + " samples=" + samples
                + " chat=" + playerMessages
                + " voiceText=" + transcriptTexts
                + " approvedClips=" + clips
                + " communicationEligible=" + (samples >= MIN_COMMUNICATION_SAMPLES)
                + " voicePlaybackEligible=" + (clips >= VOICE_PLAYBACK_CLIP_THRESHOLD);
    }

    /**
     * Generates one reply as the copied player to a single prompt, with pressure 0, the normal
     * tone and situation "none"; join blocks the caller until the LLM future completes.
     */
    public static String previewReply(ServerPlayer keyOwner, ServerPlayer copiedPlayer, String prompt) {
        if (keyOwner == null || copiedPlayer == null) {
            return "invalid players";
        }
        PlayerDataStorage.PlayerData data = PlayerDataStorage.PlayerData.fromPlayerSnapshot(copiedPlayer);
        // Fallback computed up front and handed to the bridge, which may return it if generation
        // fails.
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

    /**
     * Ends the scene with complete=false, so the copied player is not added to
     * SESSION_COMPLETED_COPIES and can be chosen again.
     */
    public static ControllerResult stopActive(String reason) {
        if (activeScene == null) {
            return ControllerResult.failure("NO_ACTIVE_SCENE");
        }
        cleanup(activeScene, reason, false);
        return ControllerResult.success();
    }

    /**
     * Runs the same vanish sequence a death or the copied player's return would trigger.
     */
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

    /**
     * With no scene, a self test is started first; with a scene already running, its entity is
     * used regardless of the target given.
     */
    public static ControllerResult testWhiteEyes(ServerPlayer target, WhiteEyesOverlayMode mode) {
        if (activeScene == null) {
            ControllerResult result = forceSelfTest(target);
            if (!result.success) {
                return result;
            }
        }
        // forceSelfTest succeeding means activeScene is now set, so this lookup can go ahead.
        FakePlayerEntity entity = sceneEntity(activeScene);
        if (entity == null) {
            return ControllerResult.failure("NO_ACTIVE_ENTITY");
        }
        entity.setWhiteEyesRevealed(true);
        entity.setWhiteEyesOverlayMode(mode);
        // Stops navigation and horizontal motion so the reveal is shown on a standing entity; the
        // next entity tick may start moving again.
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

    /**
     * Feeds text through the live-voice path as a final transcript timed now, so the staleness
     * check passes; the "debug_voice" source also selects the shorter voice timing.
     */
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
        // Blank or missing input is dropped before any logging.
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
        // The speaker may be offline here; submitLiveVoiceTranscript then rejects with
        // rejected_speaker_missing after the staleness check.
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

    /**
     * Decides whether a speaker's audio should be captured at all, before any transcript exists,
     * and returns an accept or reject reason string.
     */
    public static String liveVoiceCaptureGate(UUID speakerId) {
        if (activeScene == null) {
            return "rejected_no_active_scene";
        }
        if (speakerId == null) {
            return "rejected_no_speaker";
        }
        Scene scene = activeScene;
        // The copied player's own voice is refused unless this is a self test.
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
        // Speaker and entity must share a dimension; the entity is found by sceneEntity, which
        // searches every level.
        if (!speaker.m_9236_().m_46472_().equals(entity.m_9236_().m_46472_())) {
            return "rejected_wrong_dimension";
        }

        // Up to 9 blocks are allowed here, while evaluateAddressIntent later rejects anything
        // beyond 7, so a speaker at 8 blocks can pass capture and still be rejected as not near.
        double distance = speaker.m_20270_(entity);
        if (distance > ADDRESS_RADIUS + 3.0D) {
            return "rejected_not_near distance=" + String.format(Locale.ROOT, "%.2f", distance);
        }
        double gaze = gazeDot(speaker, entity);
        // Addressing here needs either 4.5 blocks or less, or a gaze dot of at least 0.70 (looking
        // within roughly 45 degrees of the entity's middle).
        boolean addressing = distance <= 4.5D || gaze >= 0.70D;
        if (!addressing) {
            long nowMs = System.currentTimeMillis();
            // One timestamp rate-limits both the accept and reject log lines to one per second per
            // scene.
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

    /**
     * Called from the entity's own tick and runs the behaviour for one tick; each branch returns,
     * so at most one behaviour runs per tick, in priority order: vanish, knockback lock, mining,
     * step, flee, defensive, then follow.
     */
    public static void tickEntity(FakePlayerEntity entity) {
        if (entity == null || entity.m_9236_().f_46443_ || activeScene == null) {
            return;
        }
        // Any other FakePlayerEntity, including one replaced by restageNear, no longer matches the
        // stored id and is ignored.
        if (activeScene.entityId != entity.m_19879_()) {
            return;
        }
        long now = entity.m_9236_().m_46467_();
        // Vanish is also finished from tickScene; vanishLeaveSent ensures the leave message and
        // cleanup happen once whichever path gets there first.
        if (activeScene.phase == Phase.VANISHING) {
            entity.m_21573_().m_26573_();
            stopControlledMovement(entity);
            finishVanishIfReady(activeScene, now);
            return;
        }
        // During the hit lock only looking is allowed, so navigation cannot cancel the knockback
        // velocity applied in applyHitKnockback.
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
        // While a post-dig step is pending, the move controller pushes toward it instead of normal
        // navigation.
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

        // The real copied player being online and within 32 blocks of any witness ends the scene
        // with a vanish, except in a self test.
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
        // Fires only on the offline-to-online transition, because copiedWasOnline is updated right
        // after; a copied player already online at start does not trigger it.
        if (!activeScene.debugSelfCopy
                && copiedOnline != null
                && !activeScene.copiedWasOnline) {
            beginOnlineContradiction(activeScene, entity, "copied_logged_in_far");
        }
        activeScene.copiedWasOnline = copiedOnline != null;

        // Time limits and witness distance are checked before any following, so an expired scene
        // flees even while someone is nearby.
        if (shouldExpireOrFlee(entity, activeScene, now)) {
            beginFlee(activeScene, entity);
            return;
        }

        // No witness shares the entity's dimension: the scene tries to respawn the copy near a
        // witness in an allowed dimension, and flees if that fails.
        ServerPlayer focus = nearestWitness(entity, activeScene);
        if (focus == null) {
            ServerPlayer crossDimensionWitness = firstRestageWitness(activeScene);
            if (crossDimensionWitness != null && restageNear(activeScene, crossDimensionWitness)) {
                return;
            }
            beginFlee(activeScene, entity);
            return;
        }
        // Mining or dig-out takes priority over reply body language and following.
        if (maybeBeginEscapeMining(entity, activeScene, focus, now, false)) {
            return;
        }
        // While a reply is being generated, typed or spoken, body language replaces following.
        if (applyReplyBodyLanguage(entity, activeScene, focus, now)) {
            return;
        }
        followWitness(entity, activeScene, focus);
        lookNaturally(entity, focus);
    }

    /**
     * NORMAL turns into WRONG by time or by an online contradiction; ESCAPING is temporary and
     * returns to escapeReturnPhase; FLEEING ends in cleanup once sight is broken; DEFENSIVE starts
     * at low health; VANISHING ends with a fake leave message.
     */
    private enum Phase {
        NORMAL,
        WRONG,
        ESCAPING,
        FLEEING,
        DEFENSIVE,
        VANISHING
    }

    /** Candidate information gathered by the selection logic. */
    private record Candidate(
            PlayerDataStorage.PlayerData data,
            int communicationSamples,
            int approvedClipCount,
            long recentLeaveMs,
            boolean copiedOnline
    ) {
        /**
         * Compares the counts with their reference values; recentLeave is -1 when no contact was
         * found, which only debug scans allow.
         */
        String debugSummary() {
            return "eligible samples=" + communicationSamples + "/" + PREFERRED_COMMUNICATION_SAMPLES
                    + " clips=" + approvedClipCount + "/" + VOICE_PLAYBACK_CLIP_THRESHOLD
                    + " recentLeave=" + recentLeaveMs
                    + " online=" + copiedOnline;
        }
    }

    /**
     * Either a chosen candidate with the witness list it was scored against, or a failure reason
     * with both empty.
     */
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
        /**
         * Orders the two UUIDs with compareTo so either order produces the same key; when either
         * is null the pair is left as given.
         */
        PairKey {
            if (a != null && b != null && a.compareTo(b) > 0) {
                UUID old = a;
                a = b;
                b = old;
            }
        }
    }

    /**
     * One proximity observation, kept in arrival order so expiry can work from the front of the
     * queue.
     */
    private record SocialSample(UUID a, UUID b, long timeMs) {
    }

    /**
     * Which body behaviour applyReplyBodyLanguage runs: TEXT freezes the pose while a reply is
     * generated and typed, VOICE faces the player while a clip plays.
     */
    private enum ReplyBodyMode {
        NONE,
        TEXT,
        VOICE
    }

    /**
     * queuedTick and queuedAtMs mark the first message in a merge, speechEndedAtMs is 0 for
     * non-voice input, and earliestReplyTick is the queue time plus promptDelayTicks.
     */
    private record ReplyRequest(UUID playerId, String message, boolean forcedWrong,
                                long queuedTick,
                                long queuedAtMs,
                                long speechEndedAtMs,
                                long earliestReplyTick, int priority, String source) {}

    /**
     * A generated reply held until generatedTick plus typingDelayTicks and the other readiness
     * ticks in processReplies have passed.
     */
    private record PendingReply(ReplyRequest request, String reply, boolean usedFallback,
                                long generatedTick, int typingDelayTicks) {}

    // ---------------------------------------------------------------
    // Entity damage and death
    // ---------------------------------------------------------------

    /**
     * Handles damage to the scene's fake player entity. Returns true when the
     * entity belongs to the active scene.
     */
    public static boolean onEntityHurt(FakePlayerEntity entity, DamageSource source, float amount) {
        // Returns true only for the active scene's entity on the server side; other entities are
        // left alone.
        if (entity == null || entity.m_9236_().f_46443_ || activeScene == null) return false;
        if (activeScene.entityId != entity.m_19879_()) return false;

        Scene scene = activeScene;
        // Pressure grows by 3 for hits of 3 or more and by 2 otherwise, so a 2.5 damage hit adds
        // 2.
        scene.pressure += amount >= 3.0f ? 3 : 2;
        scene.lastInteractionTick = entity.m_9236_().m_46467_();

        // Only a player attacker becomes the DEFENSIVE target and gets the knockback lock; other
        // damage sources only raise pressure.
        if (source.m_7639_() instanceof ServerPlayer attacker) {
            scene.hostileTargetId = attacker.m_20148_();
            scene.knockbackUntilTick = entity.m_9236_().m_46467_() + HIT_KNOCKBACK_LOCK_TICKS;
            applyHitKnockback(entity, attacker, amount);
            AlexHorrorMod.LOGGER.info("[TheOneWhoStayed] hurt copied={} attacker={} amount={} health={} pressure={} phase={}",
                    scene.copiedName, attacker.m_6302_(), amount, entity.m_21223_(), scene.pressure, scene.phase);
        } else {
            AlexHorrorMod.LOGGER.info("[TheOneWhoStayed] hurt copied={} source={} amount={} health={} pressure={} phase={}",
                    scene.copiedName, source.m_19385_(), amount, entity.m_21223_(), scene.pressure, scene.phase);
        }

        // Low health switches the copy to the defensive phase (a vanish goes on; an escape dig stops first)
        if (entity.m_21223_() <= BREAK_HEALTH && scene.phase != Phase.DEFENSIVE && scene.phase != Phase.VANISHING) {
            // The dig is finished first so the tool swap and crack overlay are undone;
            // finishEscapeMining sets the phase to its return phase, which the next line then
            // overwrites.
            if (scene.phase == Phase.ESCAPING) finishEscapeMining(entity, scene, false, "defensive");
            scene.phase = Phase.DEFENSIVE;
            AlexHorrorMod.LOGGER.info("[TheOneWhoStayed] defensive copied={} health={} breakHealth={} hostileTarget={}",
                    scene.copiedName, entity.m_21223_(), BREAK_HEALTH, scene.hostileTargetId);
            // With a non-player source the speaker is null and queueReply refuses the request, so
            // only player damage produces this line.
            queueReply(scene, source.m_7639_() instanceof ServerPlayer p ? p : null,
                    "why did you do that?", true);
        }
        return true;
    }

    /**
     * Starts the vanish sequence when the scene's fake player entity dies.
     */
    public static boolean onEntityDeath(FakePlayerEntity entity) {
        // Any death of the scene entity leads to the fake leave message and a complete cleanup
        // through the vanish sequence.
        if (entity == null || entity.m_9236_().f_46443_ || activeScene == null) return false;
        if (activeScene.entityId != entity.m_19879_()) return false;
        Scene scene = activeScene;
        AlexHorrorMod.LOGGER.info("[TheOneWhoStayed] death copied={} entityId={} phase={}",
                scene.copiedName, entity.m_19879_(), scene.phase);
        beginVanish(scene, "killed");
        return true;
    }

    /**
     * Pushes the entity horizontally away from the attacker; when they overlap it uses the reverse
     * of the attacker's look, and if that is vertical it falls back to +Z.
     */
    private static void applyHitKnockback(FakePlayerEntity entity, ServerPlayer attacker, float amount) {
        Vec3 away = entity.m_20182_().m_82546_(attacker.m_20182_());
        Vec3 horizontal = new Vec3(away.f_82479_, 0.0D, away.f_82481_);
        if (horizontal.m_82556_() < 0.0001D) {
            Vec3 look = attacker.m_20154_();
            horizontal = new Vec3(-look.f_82479_, 0.0D, -look.f_82481_);
        }
        if (horizontal.m_82556_() < 0.0001D) {
            horizontal = new Vec3(0.0D, 0.0D, 1.0D);
        }
        horizontal = horizontal.m_82541_();
        // Example: an attacker one block west dealing 4 damage gives a unit direction (1,0,0) and
        // strength 0.42, so the new x velocity is 0.35 times the old plus 0.42.
        double strength = amount >= 3.0f ? 0.42D : 0.32D;
        Vec3 current = entity.m_20184_();
        entity.m_21573_().m_26573_();
        entity.m_6858_(false);
        // Keeps 35% of the current horizontal velocity and lifts by at least 0.30 so the hit reads
        // as a knock upward as well as back.
        entity.m_20334_(
                current.f_82479_ * 0.35D + horizontal.f_82479_ * strength,
                Math.max(current.f_82480_, 0.30D),
                current.f_82481_ * 0.35D + horizontal.f_82481_ * strength);
        AlexHorrorMod.LOGGER.info("[TheOneWhoStayed] hit knockback copied={} attacker={} strength={} lockTicks={}",
                activeScene == null ? "unknown" : activeScene.copiedName,
                attacker.m_6302_(), String.format(Locale.ROOT, "%.2f", strength), HIT_KNOCKBACK_LOCK_TICKS);
    }

    // ---------------------------------------------------------------
    // Addressing the copy
    // ---------------------------------------------------------------

    public static boolean isAddressedToCopy(ServerPlayer speaker, String message, boolean chat) {
        // Accepts text the near-range intent check accepts; for chat it also accepts any mention
        // of the copied name or its nickname at any distance.
        Scene scene = activeScene;
        if (scene == null || speaker == null || message == null || message.isBlank()) return false;
        if (speaker.m_20148_().equals(scene.copiedId) && !scene.debugSelfCopy) return false;
        if (evaluateAddressIntent(speaker, message, scene, true).accepted()) return true;
        return chat && (mentionsName(message, scene.copiedName)
                || mentionsName(message, Nicknames.nameFor(scene.server, scene.copiedId, null)));
    }

    /**
     * Treats an approved transcript as a final one that has just ended, so only the speaker and
     * intent checks can reject it.
     */
    public static void onApprovedVoiceTranscript(UUID speakerId, String text) {
        if (speakerId == null || text == null || activeScene == null) return;
        ServerPlayer speaker = onlinePlayer(activeScene.server, speakerId);
        if (speaker == null) return;
        submitLiveVoiceTranscript(speaker, text, true, System.currentTimeMillis(), "approved_transcript");
    }

    // ---------------------------------------------------------------
    // Server-tick logic
    // ---------------------------------------------------------------

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per server tick, on the END phase only.
        if (event.phase != TickEvent.Phase.END || event.getServer() == null) return;
        MinecraftServer server = event.getServer();
        long now = gameTime(server);
        // Proximity is sampled every 40 ticks (2 seconds) regardless of whether a scene is active,
        // so candidates exist when one is requested.
        if (now - lastSocialSampleTick >= 40L) {
            lastSocialSampleTick = now;
            updateSocialProximity(server);
        }
        if (activeScene != null) tickScene(server, activeScene);
    }

    /**
     * Chat is only inspected while a scene exists; the event is observed, not changed.
     */
    @SubscribeEvent
    public static void onPlayerChat(ServerChatEvent event) {
        Scene scene = activeScene;
        if (scene == null) return;
        ServerPlayer player = event.getPlayer();
        String message = event.getRawText();
        if (player == null || message == null || message.isBlank()) return;
        // The real copied player's chat never reaches the reply queue; chatting while away from
        // the witnesses counts as an online contradiction.
        if (player.m_20148_().equals(scene.copiedId) && !scene.debugSelfCopy) {
            FakePlayerEntity entity = sceneEntity(scene);
            if (entity != null && !isNearWitnessGroup(player, scene)) {
                beginOnlineContradiction(scene, entity, "copied_real_chat");
            }
            return;
        }
        LiveVoiceDecision decision = evaluateAddressIntent(player, message, scene, true);
        // Naming the copy from afar needs the same speaker checks as evaluateAddressIntent, and
        // its request is tagged so distance checks skip it later.
        boolean namedFromAfar = !decision.accepted()
                && player.m_6084_() && !player.m_5833_()
                && (mentionsName(message, scene.copiedName)
                || mentionsName(message, Nicknames.nameFor(scene.server, scene.copiedId, null)));
        if (decision.accepted() || namedFromAfar) {
            AlexHorrorMod.LOGGER.info("[TheOneWhoStayed] chat addressed player={} copied={} namedFromAfar={} text='{}'",
                    player.m_6302_(), scene.copiedName, namedFromAfar, shortText(message));
            // The intent score is used as priority even for named-from-afar chat, where it may be
            // low or 0.
            queueReply(scene, player, message, false, namedFromAfar ? NAMED_CHAT_SOURCE : "chat", decision.score());
        }
    }

    // ---------------------------------------------------------------
    // Scene start
    // ---------------------------------------------------------------

    private static ControllerResult start(ServerPlayer target, Candidate candidate,
                                          List<ServerPlayer> witnesses, boolean debug) {
        // Normal entry: debug only affects logging here, and the self-copy path is off.
        return start(target, candidate, witnesses, debug, false);
    }

    private static ControllerResult start(ServerPlayer target, Candidate candidate,
                                          List<ServerPlayer> witnesses, boolean debug,
                                          boolean debugSelfCopy) {
        // A second start while a scene runs fails without touching the existing one.
        if (activeScene != null) {
            AlexHorrorMod.LOGGER.warn("[TheOneWhoStayed] start failed reason=ALREADY_ACTIVE existingCopied={} target={}",
                    activeScene.copiedName, targetName(target));
            return ControllerResult.failure("ALREADY_ACTIVE");
        }
        // An empty witness list is refused here because findHiddenSpawn reads the first witness
        // without checking.
        if (target == null || candidate == null || witnesses == null || witnesses.isEmpty()) {
            AlexHorrorMod.LOGGER.warn("[TheOneWhoStayed] start failed reason=INVALID_INPUT target={} candidateNull={} witnessCount={}",
                    targetName(target), candidate == null, witnesses == null ? -1 : witnesses.size());
            return ControllerResult.failure("INVALID_INPUT");
        }

        AlexHorrorMod.LOGGER.info("[TheOneWhoStayed] start requested target={} copied={} copiedOnline={} debug={} witnesses={} samples={} clips={} dimension={}",
                target.m_6302_(), candidate.data.name, candidate.copiedOnline, debug,
                witnessNames(witnesses), candidate.communicationSamples, candidate.approvedClipCount,
                target.m_9236_().m_46472_().m_135782_());

        // The scene is created only after a spawn is found and the entity is added, so each
        // failure returns before activeScene is set and leaves nothing behind.
        BlockPos spawn = debugSelfCopy ? findSelfTestSpawn(target) : findHiddenSpawn(target.m_284548_(), witnesses);
        if (spawn == null) {
            AlexHorrorMod.LOGGER.warn("[TheOneWhoStayed] start failed reason=NO_HIDDEN_SPAWN target={} copied={} witnesses={} center={}",
                    target.m_6302_(), candidate.data.name, witnessNames(witnesses), groupCenter(witnesses));
            return ControllerResult.failure("NO_HIDDEN_SPAWN");
        }

        FakePlayerEntity entity = createMimicEntity(target.m_284548_(), candidate.data, witnesses, spawn);
        if (entity == null) {
            AlexHorrorMod.LOGGER.warn("[TheOneWhoStayed] start failed reason=ENTITY_CREATE_FAILED target={} copied={} spawn={}",
                    target.m_6302_(), candidate.data.name, posString(spawn));
            return ControllerResult.failure("ENTITY_CREATE_FAILED");
        }
        // The entity is created but not added to the level when this returns false, and it is not
        // kept anywhere.
        if (!target.m_284548_().m_7967_(entity)) {
            AlexHorrorMod.LOGGER.warn("[TheOneWhoStayed] start failed reason=ENTITY_ADD_FAILED target={} copied={} spawn={} dimension={}",
                    target.m_6302_(), candidate.data.name, posString(spawn),
                    target.m_9236_().m_46472_().m_135782_());
            return ControllerResult.failure("ENTITY_ADD_FAILED");
        }

        // Build scene
        Scene scene = new Scene(
                target.m_20194_(),
                target.m_20148_(),
                candidate.data,
                candidate.data.uuid,
                candidate.data.name,
                witnesses.stream().map(Entity::m_20148_).collect(Collectors.toCollection(HashSet::new)),
                entity.m_19879_(),
                entity.m_20148_(),
                gameTime(target.m_20194_()),
                candidate.approvedClipCount >= VOICE_PLAYBACK_CLIP_THRESHOLD,
                candidate.copiedOnline,
                debugSelfCopy
        );
        scene.lastInteractionTick = scene.startedTick;
        // NORMAL lasts 4800 ticks plus a draw of 0 to 4800; a draw of 1200 switches to WRONG after
        // 6000 ticks, 5 minutes at 20 ticks per second.
        scene.normalEndsTick = scene.startedTick + NORMAL_MIN_TICKS + RANDOM.nextInt(20 * 60 * 4 + 1);
        activeScene = scene;

        // The fake join line goes out only when the copied player is offline and this is not a
        // self test.
        if (!candidate.copiedOnline && !debugSelfCopy) sendFakeJoinMessage(scene);

        AlexHorrorMod.LOGGER.info("[TheOneWhoStayed] started target={} copied={} entityId={} entityUuid={} spawn={} witnesses={} debug={} selfTest={} samples={} clips={} voicePlayback={} normalEndsInTicks={}",
                target.m_6302_(), candidate.data.name, entity.m_19879_(), entity.m_20148_(),
                posString(spawn), witnessNames(witnesses), debug, debugSelfCopy,
                candidate.communicationSamples, candidate.approvedClipCount, scene.voicePlaybackEnabled,
                scene.normalEndsTick - scene.startedTick);
        return ControllerResult.success();
    }

    // ---------------------------------------------------------------
    // Scene tick
    // ---------------------------------------------------------------

    private static void tickScene(MinecraftServer server, Scene scene) {
        // Replies are processed before the vanish check, so a pending reply can still be delivered
        // while the copy vanishes.
        processReplies(server, scene);

        if (scene.phase == Phase.VANISHING) {
            finishVanishIfReady(scene, gameTime(server));
            return;
        }

        long now = gameTime(server);

        // Normal → Wrong
        if (now >= scene.normalEndsTick && scene.phase == Phase.NORMAL) {
            scene.phase = Phase.WRONG;
            scene.pressure++;
            AlexHorrorMod.LOGGER.info("[TheOneWhoStayed] phase changed copied={} phase=WRONG ageTicks={} pressure={}",
                    scene.copiedName, now - scene.startedTick, scene.pressure);
        }

        // Cleanup check – entity removed externally
        ServerLevel level = sceneLevel(server, scene);
        // sceneEntity also searches other levels by UUID, so this only fires once the entity
        // cannot be found anywhere; cleanup is not complete, so the copied player stays eligible.
        if (level == null || sceneEntity(scene) == null) {
            AlexHorrorMod.LOGGER.warn("[TheOneWhoStayed] entity missing copied={} entityId={} entityUuid={} sceneLevel={} activePhase={}",
                    scene.copiedName, scene.entityId, scene.entityUuid,
                    level == null ? "null" : level.m_46472_().m_135782_(), scene.phase);
            cleanup(scene, "entity_missing", false);
        }
    }

    /**
     * Per-tick reply pipeline: a finished pending reply waits for its ready tick and is delivered;
     * otherwise, when nothing is in flight, the highest-priority request is taken and sent to the
     * LLM.
     */
    private static void processReplies(MinecraftServer server, Scene scene) {
        long now = gameTime(server);
        if (scene.pendingReply != null) {
            long typingReadyTick = scene.pendingReply.generatedTick + scene.pendingReply.typingDelayTicks;
            // Ready means all of the prompt delay, the post-reply cooldown and the typing time
            // have passed; with earliest 1000, cooldown 1050 and generated 1020 plus typing 40,
            // delivery happens at tick 1060.
            long readyTick = Math.max(Math.max(scene.pendingReply.request.earliestReplyTick(), scene.nextReplyTick),
                    typingReadyTick);
            if (now < readyTick) return;
            deliverPendingReply(server, scene, scene.pendingReply);
            scene.pendingReply = null;
            return;
        }
        // At most one request is generated at a time; the others wait in priority order.
        if (scene.replyInFlight || scene.replies.isEmpty()) return;

        ReplyRequest request = scene.replies.poll();
        if (request == null) return;
        ServerPlayer addressed = onlinePlayer(server, request.playerId);
        // A request is dropped once its player is offline or more than 8 blocks from the entity,
        // unless it came from the named-chat source.
        if (!canStillAnswer(scene, addressed, request)) {
            AlexHorrorMod.LOGGER.info("[TheOneWhoStayed] reply dropped copied={} playerId={} reason={} queuedRemaining={} prompt='{}'",
                    scene.copiedName, request.playerId,
                    addressed == null ? "addressed_offline" : "addressed_not_near_entity",
                    scene.replies.size(), shortText(request.message));
            return;
        }
        // A short prompt may be answered with a recorded clip instead; then no LLM call is made.
        if (tryVoiceOnlyReply(server, scene, addressed, request)) return;
        long llmStartMs = System.currentTimeMillis();

        // From here the request is in flight and the entity holds a frozen typing pose until the
        // reply is delivered or dropped.
        scene.replyInFlight = true;
        scene.inFlightRequest = request;
        scene.replyBodyMode = ReplyBodyMode.TEXT;
        scene.replyBodyTargetId = request.playerId();
        scene.replyBodyStartedTick = now;
        captureReplyFreeze(scene);
        scene.lastInteractionTick = now;

        // The wrong tone is used when forced, outside NORMAL, or at pressure 5 and above; the
        // fallback uses a separate threshold of 6.
        boolean wrong = request.forcedWrong || scene.phase != Phase.NORMAL || scene.pressure >= 5;
        String fallback = deterministicReply(scene.copiedName, request.message, scene.pressure, wrong);
        List<String> style = styleSamples(server, scene.copiedId);
        List<TheOneWhoStayedLlmBridge.Turn> conversation = conversationUpTo(scene, addressed, request);
        // The LLM call is made with the target player's key; if they have gone offline the
        // addressed player is used instead.
        ServerPlayer keyOwner = onlinePlayer(server, scene.targetId);
        if (keyOwner == null) keyOwner = addressed;

        AlexHorrorMod.LOGGER.info("[TheOneWhoStayed] reply start copied={} addressed={} keyOwner={} wrong={} pressure={} queuedRemaining={} dueInTicks={} styleSamples={} turns={} prompt='{}'",
                scene.copiedName, addressed.m_6302_(), keyOwner.m_6302_(), wrong, scene.pressure,
                scene.replies.size(), Math.max(0L, request.earliestReplyTick() - now),
                style.size(), conversation.size(), shortText(request.message));
        AlexHorrorMod.LOGGER.info("{} reply llm start copied={} addressed={} source={} queueWaitTicks={} queueWaitMs={} speechToLlmMs={} queuedRemaining={} prompt='{}'",
                "[TEMP-TOWS-DIAG]", scene.copiedName, addressed.m_6302_(), request.source(),
                Math.max(0L, now - request.queuedTick()),
                Math.max(0L, llmStartMs - request.queuedAtMs()),
                request.speechEndedAtMs() > 0L ? Math.max(0L, llmStartMs - request.speechEndedAtMs()) : -1L,
                scene.replies.size(), shortText(request.message()));

        // The future completes off the server thread, so its result is handed back through
        // server.execute before any scene state is touched.
        TheOneWhoStayedLlmBridge.generateReply(keyOwner, scene.copiedName,
                addressedLabel(scene, addressed), conversation, style, situation(scene), wrong, fallback)
                .thenAccept(reply -> server.execute(() -> {
                    // A result for a scene that has since ended or been replaced is thrown away.
                    if (activeScene != scene) return;
                    long llmDoneMs = System.currentTimeMillis();
                    scene.replyInFlight = false;
                    // takeUnansweredRequest clears inFlightRequest when the same speaker talks
                    // again; the merged request is already queued, so this older reply is dropped.
                    if (scene.inFlightRequest != request) {
                        AlexHorrorMod.LOGGER.info("[TheOneWhoStayed] reply discarded copied={} reason=player_kept_talking reply='{}'",
                                scene.copiedName, shortText(reply));
                        return;
                    }
                    scene.inFlightRequest = null;
                    // A null or blank result falls back to the deterministic reply; a reply
                    // identical to the fallback text is also reported as a fallback.
                    String finalReply = reply == null || reply.isBlank() ? fallback : reply.trim();
                    int typingDelayTicks = textTypingDelayTicks(finalReply, request.source());
                    int replyWords = wordCount(finalReply);
                    int replyChars = finalReply.length();
                    AlexHorrorMod.LOGGER.info("{} reply llm done copied={} addressed={} source={} llmMs={} speechToGeneratedMs={} fallback={} replyWords={} replyChars={} typingDelayTicks={} reply='{}'",
                            "[TEMP-TOWS-DIAG]", scene.copiedName, addressed.m_6302_(), request.source(),
                            Math.max(0L, llmDoneMs - llmStartMs),
                            request.speechEndedAtMs() > 0L ? Math.max(0L, llmDoneMs - request.speechEndedAtMs()) : -1L,
                            finalReply.equals(fallback), replyWords, replyChars, typingDelayTicks,
                            shortText(finalReply));
                    if (finalReply.equals(fallback)) {
                        AlexHorrorMod.LOGGER.info("[TheOneWhoStayed] reply fallback copied={} addressed={} typingDelayTicks={} fallback='{}'",
                                scene.copiedName, addressed.m_6302_(), typingDelayTicks, shortText(fallback));
                    } else {
                        AlexHorrorMod.LOGGER.info("[TheOneWhoStayed] reply generated copied={} addressed={} earliestInTicks={} typingDelayTicks={} reply='{}'",
                                scene.copiedName, addressed.m_6302_(), Math.max(0L, request.earliestReplyTick() - gameTime(server)),
                                typingDelayTicks, shortText(finalReply));
                    }
                    // The reply is not sent now; processReplies delivers it once typing time and
                    // the other delays have passed.
                    scene.pendingReply = new PendingReply(request, finalReply, finalReply.equals(fallback),
                            gameTime(server), typingDelayTicks);
                }));
    }

    /**
     * Result of the address-intent check; the score is kept even on rejection and is used as the
     * queue priority.
     */
    private record LiveVoiceDecision(boolean accepted, String reason, int score) {
        static LiveVoiceDecision accept(String reason, int score) {
            return new LiveVoiceDecision(true, reason, score);
        }

        static LiveVoiceDecision reject(String reason, int score) {
            return new LiveVoiceDecision(false, reason, score);
        }
    }

    /**
     * Rechecks the addressed player at delivery time; a dropped reply delays the next one by 20
     * ticks and releases the typing pose.
     */
    private static void deliverPendingReply(MinecraftServer server, Scene scene, PendingReply pending) {
        ServerPlayer addressed = onlinePlayer(server, pending.request.playerId());
        if (addressed == null || (!NAMED_CHAT_SOURCE.equals(pending.request.source()) && !isNearEntity(addressed, scene, CHAT_DELIVERY_RADIUS))) {
            AlexHorrorMod.LOGGER.info("[TheOneWhoStayed] reply dropped copied={} playerId={} reason={} queuedRemaining={} prompt='{}'", scene.copiedName, pending.request.playerId(), addressed == null ? "addressed_offline" : "addressed_not_near_entity", scene.replies.size(), shortText(pending.request.message()));
            scene.nextReplyTick = gameTime(server) + 20L;
            clearReplyBody(scene, pending.request.playerId());
            return;
        }
        deliverReply(scene, addressed, pending.reply);
        // The copy's reply becomes part of the conversation only when actually delivered.
        rememberTurn(scene, new TheOneWhoStayedLlmBridge.Turn(true, scene.copiedName, pending.reply));
        // The cooldown grows with reply length, so long replies are followed by longer pauses.
        int nextReplyDelayTicks = replyDelayTicks(pending.reply);
        scene.nextReplyTick = gameTime(server) + nextReplyDelayTicks;
        clearReplyBody(scene, pending.request.playerId());
        long deliveredMs = System.currentTimeMillis();
        AlexHorrorMod.LOGGER.info("{} reply delivered latency copied={} addressed={} source={} totalMs={} generatedToDeliveredTicks={} typingDelayTicks={} fallback={}", "[TEMP-TOWS-DIAG]", scene.copiedName, addressed.m_6302_(), pending.request.source(), Math.max(0L, deliveredMs - pending.request.queuedAtMs()), Math.max(0L, gameTime(server) - pending.generatedTick()), pending.typingDelayTicks, pending.usedFallback);
        AlexHorrorMod.LOGGER.info("[TheOneWhoStayed] reply delivered copied={} addressed={} fallback={} typingDelayTicks={} nextReplyInTicks={} reply='{}'", scene.copiedName, addressed.m_6302_(), pending.usedFallback, pending.typingDelayTicks, nextReplyDelayTicks, shortText(pending.reply));
    }

    /**
     * Offline copied player: the reply goes to everyone as a plain chat line with the copied name
     * in angle brackets; online copied player: only the addressed player gets it, as a gray
     * whisper line.
     */
    private static void deliverReply(Scene scene, ServerPlayer addressed, String reply) {
        if (onlinePlayer(scene.server, scene.copiedId) == null) {
            Component line = Component.m_237113_((("<" + scene.copiedName) + "> ") + reply);
            scene.server.m_6846_().m_240416_(line, false);
            AlexHorrorMod.LOGGER.info("[TheOneWhoStayedChat] <{}> {}", scene.copiedName, reply);
        } else {
            addressed.m_213846_(Component.m_237113_(((scene.copiedName + " whispers to you: ") + reply)).m_130940_(ChatFormatting.GRAY));
            AlexHorrorMod.LOGGER.info("[TheOneWhoStayedTell] {} -> {}: {}", scene.copiedName, addressed.m_6302_(), reply);
        }
    }

    /**
     * Plays a recorded clip instead of generating text when voice is enabled, the prompt is short,
     * the player is within 10 blocks and a relevant clip not yet played exists; any failure
     * returns false so the LLM path runs.
     */
    private static boolean tryVoiceOnlyReply(MinecraftServer server, Scene scene, ServerPlayer addressed, ReplyRequest request) {
        if (scene.voicePlaybackEnabled && isVoiceOnlyPrompt(request.message())) {
            if (isNearEntity(addressed, scene, 10.0)) {
                VoiceClipStore.VoiceClip clip = VoiceClipStore.pickRelevantApprovedClip(scene.copiedId, request.message(), scene.playedClipIds);
                if (clip == null) {
                    AlexHorrorMod.LOGGER.info("[TheOneWhoStayed] voice-only skipped copied={} addressed={} reason=no_strong_clip prompt='{}'", scene.copiedName, addressed.m_6302_(), shortText(request.message()));
                    return false;
                }
                ControllerResult result = VoicePlaybackService.playClipNearPlayer(addressed, clip);
                if (result.success) {
                    scene.playedClipIds.add(clip.clipId());
                    // Cooldown is the clip length plus 12 ticks with a minimum of 20; a 2.5 second
                    // clip gives 62 ticks.
                    long durationTicks = Math.max(20L, Math.round(clip.durationSeconds() * 20.0) + 12L);
                    scene.nextReplyTick = gameTime(server) + durationTicks;
                    scene.lastInteractionTick = gameTime(server);
                    // VOICE body mode lasts until replyBodyUntilTick; applyReplyBodyLanguage then
                    // releases it.
                    scene.replyBodyMode = ReplyBodyMode.VOICE;
                    scene.replyBodyTargetId = addressed.m_20148_();
                    scene.replyBodyStartedTick = gameTime(server);
                    scene.replyBodyUntilTick = gameTime(server) + durationTicks;
                    // Only a clip with an approved transcript adds a turn, so later LLM replies
                    // can see what was said.
                    String spoken = VoiceClipStore.approvedTranscriptText(scene.copiedId, clip.clipId());
                    if (spoken != null) {
                        rememberTurn(scene, new TheOneWhoStayedLlmBridge.Turn(true, scene.copiedName, spoken));
                    }

                    AlexHorrorMod.LOGGER.info("[TheOneWhoStayed] voice-only delivered copied={} addressed={} clip={} durationSeconds={} nextReplyInTicks={} prompt='{}'", scene.copiedName, addressed.m_6302_(), clip.clipId(), String.format(Locale.ROOT, "%.2f", clip.durationSeconds()), durationTicks, shortText(request.message()));
                    return true;
                } else {
                    AlexHorrorMod.LOGGER.info("[TheOneWhoStayed] voice-only failed copied={} addressed={} reason={} clip={} prompt='{}'", scene.copiedName, addressed.m_6302_(), result.reason, clip.clipId(), shortText(request.message()));
                    return false;
                }
            } else {
                AlexHorrorMod.LOGGER.info("[TheOneWhoStayed] voice-only skipped copied={} addressed={} reason=not_local prompt='{}'", scene.copiedName, addressed.m_6302_(), shortText(request.message()));
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * A prompt qualifies when it has at most 8 words and 56 characters and contains a greeting or
     * short command word; question words alone qualify only up to 4 words.
     */
    private static boolean isVoiceOnlyPrompt(String prompt) {
        boolean eligible;
        if (prompt != null && !prompt.isBlank()) {
            String lower = prompt.toLowerCase(Locale.ROOT).trim();
            int words = lower.split("\\s+").length;
            if (words > 8 || lower.length() > 56) {
                eligible = false;
            } else {
                // Example: "where did you go" has 4 words and matches the question list, so it
                // qualifies; "where did you go today" has 5 and no word from the first list, so it
                // does not.
                eligible = lower.matches(".*\\b(hi|hey|hello|yo|sup|ok|okay|yes|yeah|yep|sure|nah|no|wait|stop|come|follow)\\b.*") ? true : lower.matches(".*\\b(what|huh|why|where)\\b.*") && words <= 4;
            }
        } else {
            eligible = false;
        }

        return eligible;
    }

    /**
     * Applies the start checks in order (target, active scene, dimension, LLM key unless debug,
     * witness group), scores every stored player outside the group, and returns the best.
     */
    private static CandidateResult buildCandidate(ServerPlayer target, @Nullable UUID forcedCopiedId, boolean debug) {
        if (target != null && target.m_20194_() != null) {
            if (activeScene != null) {
                return CandidateResult.fail("ALREADY_ACTIVE");
            } else if (!isDimensionAllowed(target.m_284548_())) {
                return CandidateResult.fail("DIMENSION_BLOCKED");
            } else if (!SignController.hasLlmApiKeyConfigured(target) && !debug) {
                return CandidateResult.fail("GROQ_KEY_MISSING");
            } else {
                // The witness group always includes the target when they are valid, so they are
                // excluded as a copy like every other witness.
                List<ServerPlayer> witnesses = witnessGroup(target);
                if (witnesses.isEmpty()) {
                    return CandidateResult.fail("NO_WITNESS_GROUP");
                } else {
                    PlayerDataStorage storage = PlayerDataStorage.get(target.m_20194_().m_129783_());
                    List<Candidate> candidates = new ArrayList<>();
                    for (PlayerDataStorage.PlayerData data : storage.getAllPlayers()) {
                        // With a forced UUID only that player is scored; players standing in the
                        // witness group are never candidates.
                        if ((forcedCopiedId == null || forcedCopiedId.equals(data.uuid)) && !witnesses.stream().anyMatch(p -> p.m_20148_().equals(data.uuid))) {
                            Candidate candidate = scoreCandidate(target, witnesses, data, debug);
                            if (candidate != null) {
                                candidates.add(candidate);
                            }
                        }
                    }

                    if (candidates.isEmpty()) {
                        if (debug || forcedCopiedId != null) {
                            AlexHorrorMod.LOGGER.info("[TheOneWhoStayed] candidate scan failed target={} forcedCopied={} debug={} witnesses={} rejected={}", target.m_6302_(), forcedCopiedId, debug, witnessNames(witnesses), candidateRejectionSummary(target, witnesses, forcedCopiedId));
                        }

                        return CandidateResult.fail(forcedCopiedId != null ? "COPIED_PLAYER_NOT_ELIGIBLE" : "NO_ELIGIBLE_CANDIDATE");
                    } else {
                        // Most recent departure first, then most communication samples, then most approved clips.
                        candidates.sort(Comparator.comparingLong((Candidate c) -> c.recentLeaveMs > 0L ? c.recentLeaveMs : 0L).reversed().thenComparing(Comparator.comparingInt((Candidate c) -> c.communicationSamples).reversed()).thenComparing(Comparator.comparingInt((Candidate c) -> c.approvedClipCount).reversed()));
                        // The sort key treats -1 (no recent contact, only possible in debug) as 0,
                        // so such candidates rank below any with a real contact time.
                        Candidate chosen = candidates.get(0);
                        if (debug || forcedCopiedId != null) {
                            AlexHorrorMod.LOGGER.info("[TheOneWhoStayed] candidate selected target={} copied={} forcedCopied={} debug={} witnesses={} samples={} clips={} recentLeaveMs={} online={} candidateCount={}", target.m_6302_(), chosen.data.name, forcedCopiedId, debug, witnessNames(witnesses), chosen.communicationSamples, chosen.approvedClipCount, chosen.recentLeaveMs, chosen.copiedOnline, candidates.size());
                        }

                        return CandidateResult.ok(chosen, witnesses);
                    }
                }
            }
        } else {
            return CandidateResult.fail("INVALID_TARGET");
        }
    }

    /**
     * Returns null at the first failed rule: still with the group, already used this session, too
     * few samples, or no recent contact with any witness; debug skips all but the first.
     */
    @Nullable
    private static Candidate scoreCandidate(ServerPlayer target, List<ServerPlayer> witnesses, PlayerDataStorage.PlayerData data, boolean debug) {
        MinecraftServer server = target.m_20194_();
        if (server == null) {
            return null;
        }
        if (!isAbsentFromGroup(server, witnesses, data.uuid)) {
            return null;
        }
        if (SESSION_COMPLETED_COPIES.contains(data.uuid) && !debug) {
            return null;
        }
        int chat = PlayerMemoryStore.getUsableMessageCount(server, data.uuid);
        int voiceText = VoiceTranscriptMemoryStore.getContextEligibleTranscriptCount(server, data.uuid);
        int approvedClips = VoiceClipStore.getApprovedClipCount(data.uuid);
        // Chat and voice transcripts count together; 10 chat plus 5 transcripts meets the 15
        // minimum.
        int communication = chat + voiceText;
        if (communication < MIN_COMMUNICATION_SAMPLES && !debug) {
            return null;
        }
        long recentLeave = mostRecentProximityToWitness(witnesses, data.uuid);
        if (recentLeave <= 0L && !debug) {
            return null;
        }
        // copiedOnline records whether the person is online elsewhere, which decides the fake join
        // message and the later contradiction check.
        return new Candidate(data, communication, approvedClips, recentLeave, onlinePlayer(server, data.uuid) != null);
    }

    /**
     * Reports the first failing rule in the same order as scoreCandidate, but without the
     * completed-copy rule, so a used copy that passes the rest shows "eligible_unknown".
     */
    private static String failureReasonForCandidate(ServerPlayer target, List<ServerPlayer> witnesses, PlayerDataStorage.PlayerData data) {
        MinecraftServer server = target.m_20194_();
        if (server == null) {
            return "no_server";
        } else if (witnesses.stream().anyMatch(p -> p.m_20148_().equals(data.uuid))) {
            return "in_witness_group";
        } else if (!isAbsentFromGroup(server, witnesses, data.uuid)) {
            return "not_absent";
        } else {
            int samples = PlayerMemoryStore.getUsableMessageCount(server, data.uuid) + VoiceTranscriptMemoryStore.getContextEligibleTranscriptCount(server, data.uuid);
            if (samples < MIN_COMMUNICATION_SAMPLES) {
                return "thin_data=" + samples + "/15";
            }
            long recentLeave = mostRecentProximityToWitness(witnesses, data.uuid);
            return recentLeave <= 0L ? "not_recently_with_group" : "eligible_unknown";
        }
    }

    /**
     * Logs the natural gate result; a line whose signature (player, success, reason) matches the
     * previous one is skipped until 600 ticks have passed, so a check every tick gives at most one
     * line per 30 seconds.
     */
    private static void logNaturalGate(ServerPlayer target, CandidateResult result) {
        if (target != null && target.m_20194_() != null) {
            if (result != null) {
                long now = gameTime(target.m_20194_());
                String signature = ((String.valueOf(target.m_20148_()) + ":") + result.success() + ":") + result.reason();
                if (signature.equals(lastNaturalGateLogSignature) && now - lastNaturalGateLogTick < NATURAL_GATE_LOG_INTERVAL_TICKS) {
                    return;
                }

                lastNaturalGateLogTick = now;
                lastNaturalGateLogSignature = signature;
                if (result.success()) {
                    Candidate candidate = result.candidate();
                    AlexHorrorMod.LOGGER.info("[TheOneWhoStayedGate] eligible target={} copied={} witnesses={} samples={} clips={} recentLeaveMs={} copiedOnline={}", target.m_6302_(), candidate == null ? "unknown" : candidate.data.name, witnessNames(result.witnesses()), candidate == null ? -1 : candidate.communicationSamples, candidate == null ? -1 : candidate.approvedClipCount, candidate == null ? -1L : candidate.recentLeaveMs, candidate != null && candidate.copiedOnline);
                } else {
                    // The failure line recomputes the witness group since a failed result carries
                    // none.
                    List<ServerPlayer> witnesses = target.m_20194_() == null ? List.of() : witnessGroup(target);
                    AlexHorrorMod.LOGGER.info("[TheOneWhoStayedGate] blocked target={} reason={} playerCount={} dimension={} witnesses={} rejected={}", target.m_6302_(), result.reason(), target.m_20194_().m_7416_(), target.m_9236_().m_46472_().m_135782_(), witnessNames(witnesses), witnesses.isEmpty() ? "no_witness_group" : candidateRejectionSummary(target, witnesses, null));
                }
            }
        }
    }

    private static void logForceFailure(@Nullable ServerPlayer target, @Nullable ServerPlayer copiedPlayer, String reason) {
        AlexHorrorMod.LOGGER.warn("[TheOneWhoStayed] force failed target={} copied={} reason={}", targetName(target), targetName(copiedPlayer), reason);
    }

    /**
     * Lists up to 8 players with their reason and counts, while inspected counts every player
     * matching the filter.
     */
    private static String candidateRejectionSummary(ServerPlayer target, List<ServerPlayer> witnesses, @Nullable UUID forcedCopiedId) {
        if (target != null && target.m_20194_() != null) {
            PlayerDataStorage storage = PlayerDataStorage.get(target.m_20194_().m_129783_());
            List<String> entries = new ArrayList<>();
            int inspected = 0;
            for (PlayerDataStorage.PlayerData data : storage.getAllPlayers()) {
                if (forcedCopiedId == null || forcedCopiedId.equals(data.uuid)) {
                    ++inspected;
                    if (entries.size() < 8) {
                        int chat = PlayerMemoryStore.getUsableMessageCount(target.m_20194_(), data.uuid);
                        int voiceText = VoiceTranscriptMemoryStore.getContextEligibleTranscriptCount(target.m_20194_(), data.uuid);
                        int clips = VoiceClipStore.getApprovedClipCount(data.uuid);
                        String reason = failureReasonForCandidate(target, witnesses, data);
                        entries.add(data.name + "[" + reason + ",chat=" + chat + ",voiceText=" + voiceText + ",clips=" + clips + "]");
                    }
                }
            }

            return "inspected=" + inspected + " " + (entries.isEmpty() ? "none" : String.join("; ", entries));
        } else {
            return "invalid_target";
        }
    }

    /**
     * Runs live voice through the checks in order (staleness, speaker, intent, queue), updates the
     * scene counters and last decision, and returns the reason string.
     */
    private static String submitLiveVoiceTranscript(@Nullable ServerPlayer speaker, String text, boolean finalTranscript, long speechEndedAtMs, String source) {
        if (activeScene == null) {
            return "rejected_no_active_scene";
        }
        Scene scene = activeScene;
        long ageMs = Math.max(0L, System.currentTimeMillis() - speechEndedAtMs);
        // Staleness is tested before the speaker, so a stale transcript from an offline speaker is
        // counted as stale.
        if (ageMs > LIVE_VOICE_STALE_MS) {
            ++scene.liveVoiceRejected;
            scene.lastLiveVoiceDecision = "rejected_stale ageMs=" + ageMs + " source=" + source;
            AlexHorrorMod.LOGGER.info("[TheOneWhoStayedVoice] rejected reason=rejected_stale copied={} speaker={} ageMs={} source={} text='{}'", scene.copiedName, targetName(speaker), ageMs, source, shortText(text));
            return "rejected_stale";
        } else if (speaker == null) {
            ++scene.liveVoiceRejected;
            scene.lastLiveVoiceDecision = "rejected_speaker_missing source=" + source;
            AlexHorrorMod.LOGGER.info("[TheOneWhoStayedVoice] rejected reason=rejected_speaker_missing copied={} source={} text='{}'", scene.copiedName, source, shortText(text));
            return "rejected_speaker_missing";
        } else {
            LiveVoiceDecision decision = evaluateAddressIntent(speaker, text, scene, finalTranscript);
            if (!decision.accepted()) {
                ++scene.liveVoiceRejected;
                scene.lastLiveVoiceDecision = (decision.reason() + " speaker=") + speaker.m_6302_() + " score=" + decision.score();
                AlexHorrorMod.LOGGER.info("[TheOneWhoStayedVoice] rejected reason={} copied={} speaker={} score={} final={} source={} text='{}'", decision.reason(), scene.copiedName, speaker.m_6302_(), decision.score(), finalTranscript, source, shortText(text));
                return decision.reason();
            } else {
                // The speech end time is passed on so delivery latency can be measured from when
                // the speaker stopped talking.
                boolean queued = queueReply(scene, speaker, text, false, source, decision.score(), speechEndedAtMs);
                if (queued) {
                    ++scene.liveVoiceAccepted;
                    scene.lastLiveVoiceDecision = (decision.reason() + " speaker=") + speaker.m_6302_() + " score=" + decision.score();
                    AlexHorrorMod.LOGGER.info("[TheOneWhoStayedVoice] accepted reason={} copied={} speaker={} score={} final={} source={} text='{}'", decision.reason(), scene.copiedName, speaker.m_6302_(), decision.score(), finalTranscript, source, shortText(text));
                    return decision.reason();
                } else {
                    ++scene.liveVoiceDropped;
                    scene.lastLiveVoiceDecision = ("dropped_queue_full speaker=" + speaker.m_6302_()) + " score=" + decision.score();
                    AlexHorrorMod.LOGGER.info("[TheOneWhoStayedVoice] dropped reason=dropped_queue_full copied={} speaker={} score={} source={} text='{}'", scene.copiedName, speaker.m_6302_(), decision.score(), source, shortText(text));
                    return "dropped_queue_full";
                }
            }
        }
    }

    /**
     * Internal requests such as the defensive or contradiction lines get a fresh intent score as
     * priority and the "controller" source, which uses chat timing.
     */
    private static boolean queueReply(Scene scene, @Nullable Player speaker, String message, boolean forcedWrong) {
        int priority = speaker instanceof ServerPlayer player ? evaluateAddressIntent(player, message, scene, true).score() : 0;
        return queueReply(scene, speaker, message, forcedWrong, "controller", priority);
    }

    private static boolean queueReply(Scene scene, @Nullable Player speaker, String message, boolean forcedWrong,
                                      String source, int priority) {
        return queueReply(scene, speaker, message, forcedWrong, source, priority, 0L);
    }

    private static boolean queueReply(Scene scene, @Nullable Player speaker, String message, boolean forcedWrong,
                                      String source, int priority, long speechEndedAtMs) {
        // A null speaker is refused here, which is how non-player damage ends up with no reply.
        if (scene == null || speaker == null || message == null || message.isBlank()) {
            if (scene != null) {
                AlexHorrorMod.LOGGER.info("[TheOneWhoStayed] reply not queued copied={} reason=invalid_input player={} messageBlank={}",
                        scene.copiedName, playerName(speaker), message == null || message.isBlank());
            }
            return false;
        }
        // A full queue accepts the request only if a strictly lower-priority entry can be removed.
        if (scene.replies.size() >= MAX_REPLY_QUEUE && !dropLowerPriorityReply(scene, priority)) {
            AlexHorrorMod.LOGGER.info("[TheOneWhoStayed] reply not queued copied={} reason=queue_full player={} queued={} prompt='{}'",
                    scene.copiedName, playerName(speaker), scene.replies.size(), shortText(message));
            return false;
        }
        // Pressure is added for every message, including ones merged into an earlier request.
        scene.pressure += pressureFrom(message);
        String conversationText = message.trim();
        long now = gameTime(scene.server);
        long queuedAtMs = System.currentTimeMillis();
        // A speaker who keeps talking before being answered gets one merged request instead of several.
        ReplyRequest sameSpeaker = takeUnansweredRequest(scene, speaker.m_20148_());
        // Merging keeps the higher priority, keeps forcedWrong if either had it, and keeps the
        // first queue time so latency is measured from the first message.
        if (sameSpeaker != null) {
            conversationText = mergedMessage(sameSpeaker.message(), conversationText);
            priority = Math.max(priority, sameSpeaker.priority());
            forcedWrong |= sameSpeaker.forcedWrong();
            queuedAtMs = sameSpeaker.queuedAtMs();
        }
        // The conversation turn is recorded at queue time, merged into the last turn if the same
        // speaker spoke last.
        rememberPlayerTurn(scene, speaker.m_6302_(), message.trim(), sameSpeaker != null);
        // The reaction delay is computed from the merged text, so a longer combined message waits
        // longer.
        long earliestReplyTick = now + promptDelayTicks(conversationText, source);
        addReplyByPriority(scene, new ReplyRequest(speaker.m_20148_(), conversationText, forcedWrong, now, queuedAtMs, speechEndedAtMs, earliestReplyTick, priority, source));
        AlexHorrorMod.LOGGER.info(
                "{} reply queued copied={} player={} source={} priority={} queued={} promptDelayTicks={} speechAgeMs={} replyBody={} inFlight={} prompt='{}'",
                "[TEMP-TOWS-DIAG]", scene.copiedName, speaker.m_6302_(), source, priority, scene.replies.size(),
                earliestReplyTick - now, speechEndedAtMs > 0L ? Math.max(0L, queuedAtMs - speechEndedAtMs) : -1L,
                scene.replyBodyMode, scene.replyInFlight, shortText(message));
        AlexHorrorMod.LOGGER.info("[TheOneWhoStayed] reply queued copied={} player={} forcedWrong={} source={} priority={} pressure={} queued={} dueInTicks={} prompt='{}'",
                scene.copiedName, speaker.m_6302_(), forcedWrong, source, priority, scene.pressure, scene.replies.size(), earliestReplyTick - now,
                shortText(message));
        return true;
    }

    @Nullable
    private static ReplyRequest takeUnansweredRequest(Scene scene, UUID playerId) {
        for (ReplyRequest queued : scene.replies) {
            if (queued.playerId().equals(playerId)) {
                scene.replies.remove(queued);
                return queued;
            }
        }
        if (scene.pendingReply != null && scene.pendingReply.request().playerId().equals(playerId)) {
            ReplyRequest pending = scene.pendingReply.request();
            AlexHorrorMod.LOGGER.info("[TheOneWhoStayed] reply discarded copied={} reason=player_kept_talking reply='{}'",
                    scene.copiedName, shortText(scene.pendingReply.reply()));
            scene.pendingReply = null;
            return pending;
        }
        // Clearing only the request leaves replyInFlight true; the LLM callback then sees the
        // mismatch and discards its result.
        if (scene.inFlightRequest != null && scene.inFlightRequest.playerId().equals(playerId)) {
            ReplyRequest pending = scene.inFlightRequest;
            scene.inFlightRequest = null;
            return pending;
        }
        return null;
    }

    /**
     * Joins two messages with one space and keeps the trailing 240 characters; 200 and 100
     * character inputs make 301 characters, cut to the last 240.
     */
    static String mergedMessage(String first, String second) {
        String merged = first.trim() + " " + second.trim();
        // Keep only the most recent 240 characters.
        return merged.length() <= MAX_MERGED_MESSAGE_CHARS ? merged : merged.substring(merged.length() - MAX_MERGED_MESSAGE_CHARS).trim();
    }

    /**
     * Appends a player turn, or merges it into the last turn when coalescing and that turn is the
     * same player's, so repeated messages do not fill the 12-turn window.
     */
    private static void rememberPlayerTurn(Scene scene, String name, String text, boolean coalesced) {
        List<TheOneWhoStayedLlmBridge.Turn> turns = scene.conversation;
        if (coalesced && !turns.isEmpty()) {
            TheOneWhoStayedLlmBridge.Turn last = turns.get(turns.size() - 1);
            if (!last.mine() && last.speaker().equals(name)) {
                turns.set(turns.size() - 1, new TheOneWhoStayedLlmBridge.Turn(false, name, mergedMessage(last.text(), text)));
                return;
            }
        }
        rememberTurn(scene, new TheOneWhoStayedLlmBridge.Turn(false, name, text));
    }

    /**
     * Drops from the front so the newest 12 turns remain.
     */
    private static void rememberTurn(Scene scene, TheOneWhoStayedLlmBridge.Turn turn) {
        scene.conversation.add(turn);
        while (scene.conversation.size() > MAX_CONVERSATION_TURNS) {
            scene.conversation.remove(0);
        }
    }

    /**
     * Sends the conversation up to the latest player turn whose text equals the request, leaving
     * out anything said after it; if none matches, the request is appended as a new turn.
     */
    private static List<TheOneWhoStayedLlmBridge.Turn> conversationUpTo(Scene scene, ServerPlayer speaker,
                                                                         ReplyRequest request) {
        List<TheOneWhoStayedLlmBridge.Turn> turns = scene.conversation;
        for (int i = turns.size() - 1; i >= 0; i--) {
            TheOneWhoStayedLlmBridge.Turn turn = turns.get(i);
            if (!turn.mine() && turn.text().equals(request.message())) return new ArrayList<>(turns.subList(0, i + 1));
        }
        List<TheOneWhoStayedLlmBridge.Turn> out = new ArrayList<>(turns);
        out.add(new TheOneWhoStayedLlmBridge.Turn(false, speaker.m_6302_(), request.message()));
        return out;
    }

    /**
     * Removes the lowest-priority entry, the oldest on ties, only if the incoming priority is
     * strictly higher; with priorities 40 to 80 queued, 45 replaces 40 but 40 is refused.
     */
    private static boolean dropLowerPriorityReply(Scene scene, int incomingPriority) {
        // Lowest priority wins; among equals, the oldest one.
        ReplyRequest lowest = null;
        for (ReplyRequest queued : scene.replies) {
            if (lowest == null
                    || queued.priority() < lowest.priority()
                    || (queued.priority() == lowest.priority() && queued.queuedTick() < lowest.queuedTick())) {
                lowest = queued;
            }
        }
        if (lowest == null || incomingPriority <= lowest.priority()) return false;
        scene.replies.remove(lowest);
        AlexHorrorMod.LOGGER.info("[TheOneWhoStayed] reply dropped copied={} reason=lower_priority_replaced droppedPriority={} incomingPriority={} prompt='{}'",
                scene.copiedName, lowest.priority(), incomingPriority, shortText(lowest.message()));
        return true;
    }

    /**
     * Rebuilds the queue sorted by descending priority, then by queue tick, so poll always returns
     * the most urgent and oldest request.
     */
    private static void addReplyByPriority(Scene scene, ReplyRequest request) {
        if (scene.replies.isEmpty()) {
            scene.replies.add(request);
            return;
        }
        List<ReplyRequest> ordered = new ArrayList<>(scene.replies);
        ordered.add(request);
        ordered.sort((a, b) -> {
            if (a.priority() != b.priority()) return Integer.compare(b.priority(), a.priority());
            return Long.compare(a.queuedTick(), b.queuedTick());
        });
        scene.replies.clear();
        scene.replies.addAll(ordered);
    }

    /**
     * Adds 2 for questions about being real or fake, 2 for questions about leaving or being
     * offline, and 1 for the listed names; "are you real, where did you go" scores 4.
     */
    private static int pressureFrom(String answer) {
        String lower = answer == null ? "" : answer.toLowerCase(Locale.ROOT);
        int pressure = 0;
        if (lower.contains("real") || lower.contains("actually you") || lower.contains("fake")) pressure += 2;
        if (lower.contains("where") || lower.contains("left") || lower.contains("offline") || lower.contains("logged")) pressure += 2;
        if (lower.contains("alex") || lower.contains("herobree")) pressure += 1;
        return pressure;
    }

    /**
     * Returns an accept with a reason or a reject with a score; the early checks reject with score
     * 0 and the rest score distance, gaze and wording.
     */
    private static LiveVoiceDecision evaluateAddressIntent(@Nullable ServerPlayer speaker, String text,
                                                           @Nullable Scene scene, boolean finalText) {
        if (speaker == null || scene == null) return LiveVoiceDecision.reject("rejected_invalid_context", 0);
        if (text == null || text.isBlank()) return LiveVoiceDecision.reject("rejected_blank", 0);
        if (!speaker.m_6084_() || speaker.m_5833_()) return LiveVoiceDecision.reject("rejected_invalid_speaker", 0);
        if (speaker.m_20148_().equals(scene.copiedId) && !scene.debugSelfCopy) {
            return LiveVoiceDecision.reject("rejected_copied_player", 0);
        }
        FakePlayerEntity entity = sceneEntity(scene);
        if (entity == null) return LiveVoiceDecision.reject("rejected_entity_missing", 0);
        if (!speaker.m_9236_().m_46472_().equals(entity.m_9236_().m_46472_())) {
            return LiveVoiceDecision.reject("rejected_wrong_dimension", 0);
        }

        double distance = speaker.m_20270_(entity);
        // Beyond 7 blocks nothing is accepted, not even saying the name.
        final double maximumVoiceDistance = 7.0D;
        if (distance > maximumVoiceDistance) return LiveVoiceDecision.reject("rejected_not_near", 0);

        // The name check is a plain substring test on lowercased text, unlike mentionsName's
        // word-boundary match.
        String normalized = text.toLowerCase(Locale.ROOT).trim();
        boolean copiedName = normalized.contains(scene.copiedName.toLowerCase(Locale.ROOT));
        boolean direct = hasDirectAddressWord(normalized);
        boolean greeting = normalized.matches(".*\\b(hi|hey|hello|yo|sup)\\b.*");
        // Matches only when the whole message is one vague word, such as "hmm?".
        boolean shortFragment = normalized.matches("\\s*(what|huh|hm|hmm|bro|wait)\\s*[?.!]*\\s*");
        double gaze = gazeDot(speaker, entity);
        // Example: 5 blocks (24), gaze 0.85 (24), "hey" (12) and a final transcript (8) make 68;
        // that is under 72, and the greeting rule needs 4.5 blocks, so it is rejected.
        int score = 0;
        if (distance <= 3.0) score += 35;
        else if (distance <= 6.0) score += 24;
        else score += 8;
        if (gaze >= 0.92) score += 35;
        else if (gaze >= 0.82) score += 24;
        else if (gaze >= 0.70) score += 12;
        if (copiedName) score += 35;
        if (direct) score += 26;
        if (greeting) score += 12;
        if (finalText) score += 8;
        if (shortFragment) score -= 10;

        // The named rules are tried before the overall score, so a low score can still be accepted
        // when the name, a direct word or a close stare is there.
        if (copiedName && distance <= 6.0) return LiveVoiceDecision.accept("accepted_name", score);
        // Adding "you" to the example above gives direct and a gaze of at least 0.70, so it is
        // accepted as direct address.
        if (direct && distance <= 6.0 && (gaze >= 0.70 || score >= 58)) {
            return LiveVoiceDecision.accept("accepted_direct_gaze", score);
        }
        if (greeting && distance <= 4.5 && gaze >= 0.82) {
            return LiveVoiceDecision.accept("accepted_greeting_gaze", score);
        }
        if (shortFragment && distance <= 3.0 && gaze >= 0.92) {
            return LiveVoiceDecision.accept("accepted_vague_close_gaze", score);
        }
        // Any combination reaching 72 is accepted even without a matching rule.
        if (score >= 72) return LiveVoiceDecision.accept("accepted_intent_score", score);
        return LiveVoiceDecision.reject("rejected_no_address_intent", score);
    }

    /**
     * Matches the name as a whole word: "steve's" matches "steve" because the apostrophe is
     * outside the boundary class, "steve2" does not.
     */
    static boolean mentionsName(String message, String name) {
        if (message == null || name == null || name.isBlank()) return false;
        String pattern = "(?<![a-z0-9_])" + Pattern.quote(name.toLowerCase(Locale.ROOT)) + "(?![a-z0-9_])";
        return Pattern.compile(pattern).matcher(message.toLowerCase(Locale.ROOT)).find();
    }

    /**
     * Named-chat requests survive any distance; others need the player within 8 blocks.
     */
    private static boolean canStillAnswer(Scene scene, @Nullable ServerPlayer watcher, ReplyRequest request) {
        return watcher != null && (NAMED_CHAT_SOURCE.equals(request.source()) || isNearEntity(watcher, scene, 8.0));
    }

    /**
     * Expects lowercase input; the word list includes question and command words as well as
     * pronouns.
     */
    static boolean hasDirectAddressWord(String lower) {
        if (lower == null) return false;
        return lower.matches(".*\\b(you|u|your|ur|yours|where|why|come|follow|stop|look|talk|speak|whisper|private)\\b.*");
    }

    // Dot product of the speaker's look direction and the direction to the entity's middle.
    private static double gazeDot(ServerPlayer speaker, FakePlayerEntity entity) {
        // Aims at mid-height of the entity from the speaker's eye, so the result is 1 when looking
        // straight at its middle and -1 when facing away.
        Vec3 toEntity = entity.m_20182_()
                .m_82520_(0.0D, entity.m_20206_() * 0.5D, 0.0D)
                .m_82546_(speaker.m_146892_());
        // When the eye is inside that point, the speaker counts as looking straight at it.
        if (toEntity.m_82556_() <= 1.0E-6D) return 1.0D;
        return speaker.m_20154_().m_82541_().m_82526_(toEntity.m_82541_());
    }

    /**
     * True when the scene exceeds 19200 ticks, when it is over 4800 ticks old and idle for 9600,
     * when no witness shares the dimension and none can host a restage, or when the nearest
     * witness is over 160 blocks away.
     */
    private static boolean shouldExpireOrFlee(FakePlayerEntity entity, Scene scene, long now) {
        if (now - scene.startedTick > MAX_SCENE_TICKS) return true;
        if (now - scene.lastInteractionTick > UNINTERESTED_TICKS && now - scene.startedTick > 20L * 60L * 4L) return true;
        ServerPlayer nearest = nearestWitness(entity, scene);
        if (nearest == null) return firstRestageWitness(scene) == null;
        return nearest.m_20270_(entity) > FAR_EXPIRY_DISTANCE;
    }

    /**
     * Ignored once fleeing or vanishing; otherwise picks a point away from the witnesses and
     * sprints there at navigation speed 1.25.
     */
    private static void beginFlee(Scene scene, FakePlayerEntity entity) {
        if (scene.phase == Phase.FLEEING || scene.phase == Phase.VANISHING) return;
        scene.phase = Phase.FLEEING;
        scene.fleeTarget = findFleeTarget(entity);
        scene.lastInteractionTick = entity.m_9236_().m_46467_();
        entity.m_6858_(true);
        AlexHorrorMod.LOGGER.info("[TheOneWhoStayed] flee started copied={} entityPos={} fleeTarget={} witnesses={} pressure={}",
                scene.copiedName, posString(entity.m_20183_()), posString(scene.fleeTarget), witnessNames(witnesses(scene)), scene.pressure);
        // With no flee point found, tickFlee retries each tick it needs a target.
        if (scene.fleeTarget != null) {
            entity.m_21573_().m_26519_(scene.fleeTarget.m_123341_() + 0.5D, scene.fleeTarget.m_123342_(), scene.fleeTarget.m_123343_() + 0.5D, 1.25D);
        }
    }

    /**
     * The copy turns WRONG and pressure rises to at least 6, enough for the wrong-tone fallback;
     * the panic line is queued once per scene with priority 90 and the reason as its source.
     */
    private static void beginOnlineContradiction(Scene scene, FakePlayerEntity entity, String reason) {
        if (scene.phase == Phase.NORMAL) scene.phase = Phase.WRONG;
        scene.pressure = Math.max(scene.pressure, 6);
        if (!scene.onlineContradictionAnnounced) {
            scene.onlineContradictionAnnounced = true;
            ServerPlayer panic = nearestWitness(entity, scene);
            if (panic != null) queueReply(scene, panic, "dont look at tab", true, reason, 90);
        }
        AlexHorrorMod.LOGGER.info("[TheOneWhoStayed] online contradiction copied={} reason={} phase={} pressure={} announced={}",
                scene.copiedName, reason, scene.phase, scene.pressure, scene.onlineContradictionAnnounced);
    }

    /**
     * Keeps fleeing while the nearest witness is within 80 blocks and can see the entity; once
     * either fails the scene is cleaned up as complete.
     */
    private static void tickFlee(FakePlayerEntity entity, Scene scene) {
        long now = entity.m_9236_().m_46467_();
        ServerPlayer watcher = nearestWitness(entity, scene);
        if (maybeBeginEscapeMining(entity, scene, watcher, now, true)) return;
        // A path is chosen again when there is no target or the navigation has finished.
        boolean needRetarget = scene.fleeTarget == null || entity.m_21573_().m_26571_();
        if (needRetarget) {
            scene.fleeTarget = findFleeTarget(entity);
            if (scene.fleeTarget != null || now - scene.lastFleeRetargetLogTick >= 40L) {
                scene.lastFleeRetargetLogTick = now;
                AlexHorrorMod.LOGGER.info("[TheOneWhoStayed] flee retarget copied={} entityPos={} fleeTarget={}",
                        scene.copiedName, posString(entity.m_20183_()), posString(scene.fleeTarget));
            }
            if (scene.fleeTarget != null) {
                entity.m_21573_().m_26519_(scene.fleeTarget.m_123341_() + 0.5D, scene.fleeTarget.m_123342_(), scene.fleeTarget.m_123343_() + 0.5D, 1.25D);
            }
        }
        if (watcher != null && !(watcher.m_20270_(entity) > 80.0D) && watcher.m_142582_(entity)) {
            lookNaturally(entity, watcher);
            return;
        }
        AlexHorrorMod.LOGGER.info("[TheOneWhoStayed] flee complete copied={} reason={} nearest={} distance={}",
                scene.copiedName,
                watcher == null ? "no_nearest_witness" : !watcher.m_142582_(entity) ? "line_of_sight_broken" : "distance",
                targetName(watcher), watcher == null ? -1.0D : watcher.m_20270_(entity));
        cleanup(scene, "fled", true);
    }

    /** A block to break (may be null) and the position to step into afterwards. */
    private record EscapePlan(BlockPos blockToMine, BlockPos stepTarget) {}

    /**
     * Returns true when digging or the dig-out pause took over this tick; decides between a
     * dig-out (mining toward or away from the focus), immediate mining when boxed in, and mining
     * after the entity has stood still for ESCAPE_STUCK_TICKS.
     */
    private static boolean maybeBeginEscapeMining(FakePlayerEntity entity, Scene scene, @Nullable ServerPlayer target,
                                                  long now, boolean fleeing) {
        if (!(entity.m_9236_() instanceof ServerLevel level)) {
            return false;
        }
        if (now < scene.escapeCooldownUntilTick) {
            return false;
        }
        // escapeStartedTick is non-zero only while ESCAPING, so no new plan is made during a dig.
        if (scene.escapeStartedTick > 0L) {
            return false;
        }
        EscapePlan plan = findEscapePlan(level, entity, scene, target, fleeing);
        // Boxed in means a plan exists and none of the four neighbouring spots can be stood in.
        boolean boxedIn = plan != null && !hasAdjacentStandingSpace(level, entity.m_20183_());
        boolean movementBlocked = entity.f_19862_
                || fleeing && (scene.fleeTarget == null || entity.m_21573_().m_26571_());
        // A finished dig-out resets its state and returns false, letting normal behaviour resume
        // on this tick.
        boolean digOutComplete = scene.escapeDigOutActive && isDigOutComplete(level, entity, target);
        if (digOutComplete) {
            scene.escapeDigOutActive = false;
            scene.escapeDigOutPauseUntilTick = 0L;
            scene.escapeStuckTicks = 0;
            scene.lastEscapeCheckPos = entity.m_20182_();
            AlexHorrorMod.LOGGER.info(
                    "[TheOneWhoStayed] escape dig-out complete copied={} pos={} focus={} distance={}",
                    scene.copiedName,
                    posString(entity.m_20183_()),
                    targetName(target),
                    target == null ? -1.0D : entity.m_20270_(target));
            return false;
        }
        if (now - scene.lastTempEscapeLogTick >= 40L) {
            scene.lastTempEscapeLogTick = now;
            AlexHorrorMod.LOGGER.info(
                    "{} escape gate copied={} phase={} fleeing={} pos={} focus={} planBlock={} planStep={} boxedIn={} movementBlocked={} digOutActive={} belowFocus={} pauseLeft={} horizontalCollision={} navDone={} fleeTarget={} stuckTicks={} cooldownLeft={} adjacentOpen={}",
                    "[TEMP-TOWS-DIAG]",
                    scene.copiedName,
                    scene.phase,
                    fleeing,
                    posString(entity.m_20183_()),
                    targetName(target),
                    plan == null ? "null" : posString(plan.blockToMine()),
                    plan == null ? "null" : posString(plan.stepTarget()),
                    boxedIn,
                    movementBlocked,
                    scene.escapeDigOutActive,
                    isBelowFocus(entity, target),
                    Math.max(0L, scene.escapeDigOutPauseUntilTick - now),
                    entity.f_19862_,
                    entity.m_21573_().m_26571_(),
                    posString(scene.fleeTarget),
                    scene.escapeStuckTicks,
                    Math.max(0L, scene.escapeCooldownUntilTick - now),
                    hasAdjacentStandingSpace(level, entity.m_20183_()));
        }
        // A dig-out is decided by shouldDigOut and always starts with a pause before any mining.
        if (plan != null && shouldDigOut(level, entity, scene, target, boxedIn, movementBlocked, fleeing)) {
            if (!scene.escapeDigOutActive) {
                // Starting the dig-out also sets the stuck counter to its threshold so mining
                // follows directly after the pause.
                scene.escapeDigOutActive = true;
                scene.escapeDigOutPauseUntilTick = now + ESCAPE_DIG_OUT_INITIAL_PAUSE_TICKS;
                scene.escapeStuckTicks = ESCAPE_STUCK_TICKS;
                stopControlledMovement(entity);
                AlexHorrorMod.LOGGER.info(
                        "[TheOneWhoStayed] escape dig-out pause started copied={} pos={} focus={} pauseTicks={} block={} stepTarget={}",
                        scene.copiedName,
                        posString(entity.m_20183_()),
                        targetName(target),
                        ESCAPE_DIG_OUT_INITIAL_PAUSE_TICKS,
                        posString(plan.blockToMine()),
                        posString(plan.stepTarget()));
                return true;
            }
            // During the pause the entity stands still and the method reports that it took
            // control.
            if (scene.escapeDigOutPauseUntilTick > now) {
                stopControlledMovement(entity);
                if (now - scene.lastTempEscapeWaitLogTick >= 20L) {
                    scene.lastTempEscapeWaitLogTick = now;
                    AlexHorrorMod.LOGGER.info(
                            "{} escape dig-out paused copied={} pos={} focus={} pauseLeft={} block={} stepTarget={}",
                            "[TEMP-TOWS-DIAG]",
                            scene.copiedName,
                            posString(entity.m_20183_()),
                            targetName(target),
                            scene.escapeDigOutPauseUntilTick - now,
                            posString(plan.blockToMine()),
                            posString(plan.stepTarget()));
                }
                return true;
            }
            // Pause over: mining starts, and FLEEING is kept as the return phase when called from
            // tickFlee.
            scene.escapeDigOutPauseUntilTick = 0L;
            scene.escapeStuckTicks = ESCAPE_STUCK_TICKS;
            return beginEscapeMining(level, entity, scene, plan, now, fleeing ? Phase.FLEEING : scene.phase);
        }
        // Free to move and not blocked: the stuck counter and its reference position reset.
        if (!boxedIn && !movementBlocked) {
            scene.escapeStuckTicks = 0;
            scene.lastEscapeCheckPos = entity.m_20182_();
            return false;
        }
        // Boxed in with a plan: mining starts at once without waiting for the stuck counter.
        if (boxedIn && plan != null) {
            scene.escapeStuckTicks = ESCAPE_STUCK_TICKS;
            return beginEscapeMining(level, entity, scene, plan, now, fleeing ? Phase.FLEEING : scene.phase);
        }
        // Count ticks spent without meaningful movement since the last check position.
        Vec3 current = entity.m_20182_();
        // Moving more than 0.05 blocks (squared 0.0025) resets the reference point; otherwise each
        // tick adds one.
        if (scene.lastEscapeCheckPos == null || current.m_82557_(scene.lastEscapeCheckPos) > 0.0025) {
            scene.lastEscapeCheckPos = current;
            scene.escapeStuckTicks = boxedIn ? Math.max(scene.escapeStuckTicks, ESCAPE_STUCK_TICKS) : 0;
        } else {
            scene.escapeStuckTicks++;
        }
        // After 35 stationary ticks, about 1.75 seconds, mining starts if a plan exists.
        if (scene.escapeStuckTicks >= ESCAPE_STUCK_TICKS && plan != null) {
            return beginEscapeMining(level, entity, scene, plan, now, fleeing ? Phase.FLEEING : scene.phase);
        }
        if (now - scene.lastTempEscapeWaitLogTick >= 40L) {
            scene.lastTempEscapeWaitLogTick = now;
            AlexHorrorMod.LOGGER.info(
                    "{} escape waiting copied={} reason={} stuckTicks={} required={} planPresent={} movedSqr={} pos={}",
                    "[TEMP-TOWS-DIAG]",
                    scene.copiedName,
                    plan == null ? "no_plan" : "not_stuck_long_enough",
                    scene.escapeStuckTicks,
                    ESCAPE_STUCK_TICKS,
                    plan != null,
                    scene.lastEscapeCheckPos == null ? -1.0D : entity.m_20182_().m_82557_(scene.lastEscapeCheckPos),
                    posString(entity.m_20183_()));
        }
        return false;
    }

    /**
     * An active dig-out continues until isDigOutComplete; an unblocked entity digs out only toward
     * a focus at least 2 blocks above it and not while fleeing; a blocked one always does.
     */
    private static boolean shouldDigOut(ServerLevel level, FakePlayerEntity entity, Scene scene,
                                        @Nullable ServerPlayer target, boolean boxedIn, boolean movementBlocked,
                                        boolean fleeing) {
        if (scene.escapeDigOutActive) {
            return !isDigOutComplete(level, entity, target);
        }
        if (!boxedIn && !movementBlocked) {
            return !fleeing && isBelowFocus(entity, target);
        }
        return true;
    }

    /**
     * True when the target shares the entity's dimension and stands 2 or more block levels higher.
     */
    private static boolean isBelowFocus(FakePlayerEntity entity, @Nullable ServerPlayer target) {
        return target != null
                && target.m_9236_().m_46472_().equals(entity.m_9236_().m_46472_())
                && target.m_20183_().m_123342_() - entity.m_20183_().m_123342_() >= 2;
    }

    /**
     * With a focus in the same dimension the dig-out ends when the focus is no higher and a
     * neighbouring spot can be stood in; otherwise it needs a neighbouring spot and the same sky
     * test situation uses for "outside".
     */
    private static boolean isDigOutComplete(ServerLevel level, FakePlayerEntity entity, @Nullable ServerPlayer target) {
        if (target != null && target.m_9236_().m_46472_().equals(entity.m_9236_().m_46472_())) {
            return target.m_20183_().m_123342_() <= entity.m_20183_().m_123342_()
                    && hasAdjacentStandingSpace(level, entity.m_20183_());
        }
        return hasAdjacentStandingSpace(level, entity.m_20183_()) && level.m_45527_(entity.m_20183_());
    }

    /**
     * A plan with no block starts only the step and returns true without entering ESCAPING;
     * otherwise the best tool is chosen and a mining player must exist and pass m_7966_ for the
     * block before any scene state changes.
     */
    private static boolean beginEscapeMining(ServerLevel level, FakePlayerEntity entity, Scene scene, EscapePlan plan,
                                             long now, Phase returnPhase) {
        if (plan.blockToMine == null) {
            startEscapeStep(scene, plan.stepTarget, now);
            return true;
        }
        BlockState state = level.m_8055_(plan.blockToMine);
        ItemStack miningTool = chooseEscapeMiningTool(level, entity, scene, plan.blockToMine, state);
        FakePlayer miner = getMiningLogicPlayer(level, entity, miningTool);
        if (miner == null) {
            AlexHorrorMod.LOGGER.info(
                    "{} escape begin refused copied={} reason=no_mining_logic_player block={} stepTarget={}",
                    "[TEMP-TOWS-DIAG]",
                    scene.copiedName,
                    posString(plan.blockToMine),
                    posString(plan.stepTarget));
            return false;
        }
        if (!level.m_7966_(miner, plan.blockToMine)) {
            AlexHorrorMod.LOGGER.info(
                    "{} escape begin refused copied={} reason=may_interact_false block={} stepTarget={}",
                    "[TEMP-TOWS-DIAG]",
                    scene.copiedName,
                    posString(plan.blockToMine),
                    posString(plan.stepTarget));
            return false;
        }
        // The return phase never becomes ESCAPING; a nested call returns to WRONG instead.
        scene.phase = Phase.ESCAPING;
        scene.escapeReturnPhase = returnPhase == Phase.ESCAPING ? Phase.WRONG : returnPhase;
        scene.escapeStartedTick = now;
        scene.escapeTargetBlock = plan.blockToMine;
        scene.escapeStepTarget = plan.stepTarget;
        scene.escapeProgress = 0.0F;
        scene.escapeTicks = 0;
        scene.escapeCrackStage = -1;
        scene.escapeHitSoundTicks = 0;
        // The held item and the chosen tool are stored as copies, so later changes to either stack
        // do not affect the saved ones.
        scene.escapePreviousMainHand = entity.m_21205_().m_41777_();
        scene.escapeMiningTool = miningTool.m_41777_();
        // New plans are blocked for 40 ticks and pressure is raised to at least 2 because digging
        // counts as odd behaviour.
        scene.escapeCooldownUntilTick = now + ESCAPE_RECHECK_COOLDOWN_TICKS;
        scene.pressure = Math.max(scene.pressure, 2);
        entity.m_8061_(EquipmentSlot.MAINHAND, miningTool.m_41777_());
        entity.m_6858_(false);
        entity.m_21573_().m_26573_();
        entity.m_20256_(Vec3.f_82478_);
        AlexHorrorMod.LOGGER.info(
                "[TheOneWhoStayed] escape mining started copied={} block={} stepTarget={} returnPhase={} pressure={} tool={} state={}",
                scene.copiedName,
                posString(plan.blockToMine),
                posString(plan.stepTarget),
                scene.escapeReturnPhase,
                scene.pressure,
                miningTool.m_41619_() ? "empty_hand" : miningTool.m_41720_(),
                state);
        return true;
    }

    /**
     * One tick of digging: checks timeout, permission and whether the block is still mineable,
     * adds this tick's break progress, updates crack stage, swing and sound, and breaks the block
     * at progress 1.
     */
    private static void tickEscapeMining(FakePlayerEntity entity, Scene scene) {
        if (!(entity.m_9236_() instanceof ServerLevel level) || scene.escapeTargetBlock == null) {
            finishEscapeMining(entity, scene, false, "missing_target");
            return;
        }
        long now = level.m_46467_();
        // A dig over 1500 ticks is abandoned and the scene flees.
        if (now - scene.escapeStartedTick > ESCAPE_MAX_TICKS) {
            AlexHorrorMod.LOGGER.info(
                    "{} escape timeout copied={} block={} ticks={} max={}",
                    "[TEMP-TOWS-DIAG]",
                    scene.copiedName,
                    posString(scene.escapeTargetBlock),
                    now - scene.escapeStartedTick,
                    ESCAPE_MAX_TICKS);
            finishEscapeMining(entity, scene, false, "timeout");
            beginFlee(scene, entity);
            return;
        }
        FakePlayer miner = getMiningLogicPlayer(level, entity, scene.escapeMiningTool);
        if (miner == null || !level.m_7966_(miner, scene.escapeTargetBlock)) {
            AlexHorrorMod.LOGGER.info(
                    "{} escape tick refused copied={} reason={} block={}",
                    "[TEMP-TOWS-DIAG]",
                    scene.copiedName,
                    miner == null ? "no_miner" : "may_interact_false",
                    posString(scene.escapeTargetBlock));
            finishEscapeMining(entity, scene, false, "no_permission");
            return;
        }
        BlockState state = level.m_8055_(scene.escapeTargetBlock);
        // A block that is no longer mineable (for example, already broken by someone) counts as
        // success, so the follow-up step still runs.
        if (!isEscapeMiningBlock(level, scene.escapeTargetBlock, state)) {
            AlexHorrorMod.LOGGER.info(
                    "{} escape target invalid copied={} block={} state={} destroySpeed={} hasBlockEntity={} fluid={} path={}",
                    "[TEMP-TOWS-DIAG]",
                    scene.copiedName,
                    posString(scene.escapeTargetBlock),
                    state,
                    state.m_60800_(level, scene.escapeTargetBlock),
                    state.m_155947_(),
                    !state.m_60819_().m_76178_(),
                    BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).m_135815_());
            finishEscapeMining(entity, scene, true, "already_clear");
            return;
        }

        // Navigation stops and horizontal motion is zeroed each tick while the vertical part is
        // kept so the entity does not float.
        entity.m_21573_().m_26573_();
        entity.m_6858_(false);
        entity.m_20334_(0.0D, entity.m_20184_().f_82480_, 0.0D);
        lookAtBlock(entity, scene.escapeTargetBlock);
        scene.escapeTicks++;
        // Progress is summed per tick; a block whose per-tick value is 0.05 breaks after 20 ticks.
        scene.escapeProgress += state.m_60625_(miner, level, scene.escapeTargetBlock);
        if (scene.escapeTicks == 1 || scene.escapeTicks % 20 == 0) {
            AlexHorrorMod.LOGGER.info(
                    "{} escape mining progress copied={} block={} ticks={} progress={} destroyDelta={} crackStage={} tool={} state={}",
                    "[TEMP-TOWS-DIAG]",
                    scene.copiedName,
                    posString(scene.escapeTargetBlock),
                    scene.escapeTicks,
                    String.format(Locale.ROOT, "%.3f", scene.escapeProgress),
                    String.format(Locale.ROOT, "%.4f", state.m_60625_(miner, level, scene.escapeTargetBlock)),
                    scene.escapeCrackStage,
                    scene.escapeMiningTool.m_41619_() ? "empty_hand" : scene.escapeMiningTool.m_41720_(),
                    state);
        }
        // Crack stage is progress times 10, clamped to 0 to 9; 0.37 gives stage 3, and the stage
        // is only sent to the level when it changes.
        int crackStage = Mth.m_14045_((int) (scene.escapeProgress * 10.0F), 0, 9);
        if (crackStage != scene.escapeCrackStage) {
            level.m_6801_(entity.m_19879_(), scene.escapeTargetBlock, crackStage);
            scene.escapeCrackStage = crackStage;
        }
        // Swings on ticks 1, 7, 13 and so on.
        if ((scene.escapeTicks - 1) % MINING_SWING_INTERVAL == 0) {
            entity.m_21011_(InteractionHand.MAIN_HAND, true);
        }
        // The counter is increased after the test, so sounds play on escape ticks 1, 5, 9 and so
        // on.
        if (scene.escapeHitSoundTicks++ % MINING_HIT_SOUND_INTERVAL == 0) {
            SoundType sound = state.getSoundType(level, scene.escapeTargetBlock, miner);
            level.m_5594_(
                    null,
                    scene.escapeTargetBlock,
                    sound.m_56778_(),
                    SoundSource.BLOCKS,
                    (sound.m_56773_() + 1.0F) / 8.0F,
                    sound.m_56774_() * 0.5F);
        }
        if (scene.escapeProgress < 1.0F) {
            return;
        }

        BlockPos brokenPos = scene.escapeTargetBlock;
        SoundType breakSound = state.getSoundType(level, brokenPos, miner);
        // The break goes through the mining player's game mode so normal break handling applies; a
        // refused break ends the dig as a failure.
        boolean destroyed = miner.f_8941_.m_9280_(brokenPos);
        level.m_6801_(entity.m_19879_(), brokenPos, -1);
        if (!destroyed) {
            finishEscapeMining(entity, scene, false, "destroy_failed");
            return;
        }
        level.m_5594_(
                null,
                brokenPos,
                breakSound.m_56775_(),
                SoundSource.BLOCKS,
                breakSound.m_56773_(),
                breakSound.m_56774_());
        // Level event 2001 is played with the broken block's state id after the break sound.
        level.m_5898_(null, 2001, brokenPos, Block.m_49956_(state));
        finishEscapeMining(entity, scene, true, "block_broken");
    }

    /**
     * Clears the crack overlay and all dig state, restores the previous held item only on failure
     * (a success keeps the tool in hand), and returns to the saved phase, WRONG if none.
     */
    private static void finishEscapeMining(FakePlayerEntity entity, Scene scene, boolean success, String reason) {
        if (scene.escapeTargetBlock != null && entity.m_9236_() instanceof ServerLevel level) {
            level.m_6801_(entity.m_19879_(), scene.escapeTargetBlock, -1);
        }
        if (!success) {
            entity.m_8061_(EquipmentSlot.MAINHAND, scene.escapePreviousMainHand.m_41777_());
        }
        BlockPos stepTarget = scene.escapeStepTarget;
        scene.escapeTargetBlock = null;
        scene.escapeStepTarget = null;
        scene.escapeProgress = 0.0F;
        scene.escapeTicks = 0;
        scene.escapeCrackStage = -1;
        scene.escapeHitSoundTicks = 0;
        scene.escapeMiningTool = ItemStack.f_41583_;
        scene.escapePreviousMainHand = ItemStack.f_41583_;
        scene.escapeStuckTicks = 0;
        scene.lastEscapeCheckPos = entity.m_20182_();
        Phase returnPhase = scene.escapeReturnPhase == null ? Phase.WRONG : scene.escapeReturnPhase;
        scene.escapeStartedTick = 0L;
        scene.escapeReturnPhase = null;
        // Only failure ends a dig-out; after a success the dig-out stays active so the next tick
        // can mine another block.
        if (!success) {
            scene.escapeDigOutActive = false;
            scene.escapeDigOutPauseUntilTick = 0L;
        }
        // Success resets the cooldown to now, so the next block can be planned at once.
        if (success && entity.m_9236_() instanceof ServerLevel level) {
            scene.escapeCooldownUntilTick = level.m_46467_();
        }
        // The step into the freed space runs only if that spot can still be stood in.
        if (success && stepTarget != null && entity.m_9236_() instanceof ServerLevel level
                && isSafeStandingSpace(level, stepTarget)) {
            startEscapeStep(scene, stepTarget, level.m_46467_());
        }
        scene.phase = returnPhase;
        AlexHorrorMod.LOGGER.info(
                "[TheOneWhoStayed] escape mining finished copied={} success={} reason={} returnPhase={} stepTarget={}",
                scene.copiedName,
                success,
                reason,
                scene.phase,
                posString(stepTarget));
    }

    /**
     * Used before the entity is removed: clears the crack overlay and puts the saved stack in the
     * main hand (the empty stack when no dig is running), then resets the dig fields.
     */
    private static void clearEscapeMiningOverlay(FakePlayerEntity entity, Scene scene) {
        if (scene.escapeTargetBlock != null && entity.m_9236_() instanceof ServerLevel level) {
            level.m_6801_(entity.m_19879_(), scene.escapeTargetBlock, -1);
        }
        entity.m_8061_(EquipmentSlot.MAINHAND, scene.escapePreviousMainHand.m_41777_());
        scene.escapeTargetBlock = null;
        scene.escapeStepTarget = null;
        scene.escapeStartedTick = 0L;
        scene.escapeProgress = 0.0F;
        scene.escapeCrackStage = -1;
        scene.escapeMiningTool = ItemStack.f_41583_;
        scene.escapePreviousMainHand = ItemStack.f_41583_;
        scene.escapeDigOutActive = false;
        scene.escapeDigOutPauseUntilTick = 0L;
    }

    /**
     * Chases the player who last hit the copy, or the nearest witness when none, at speed 1.15 and
     * attacks within 2.2 blocks at most once per 20 of the entity's own ticks; with no such player
     * online it flees.
     */
    private static void tickDefensive(FakePlayerEntity entity, Scene scene) {
        ServerPlayer target = scene.hostileTargetId == null ? nearestWitness(entity, scene)
                : onlinePlayer(entity.m_20194_(), scene.hostileTargetId);
        if (target == null) {
            beginFlee(scene, entity);
            return;
        }
        entity.m_21573_().m_5624_(target, 1.15D);
        lookNaturally(entity, target);
        if (entity.m_20270_(target) <= 2.2D && entity.f_19797_ - scene.lastAttackTick >= 20) {
            entity.m_6674_(InteractionHand.MAIN_HAND);
            entity.m_7327_(target);
            scene.lastAttackTick = entity.f_19797_;
        }
    }

    // =========================================================================
    //  Escape / fleeing step-climbing
    // =========================================================================

    @Nullable
    private static EscapePlan findEscapePlan(ServerLevel level, FakePlayerEntity fake, Scene scene,
                                             @Nullable ServerPlayer approachTarget, boolean fleeingWitnesses) {
        // Tries four directions starting with the preferred one: first a climb needing no mining,
        // then, when the focus is higher or the entity is walled in under open sky, any climb, and
        // finally a step or climb per direction.
        BlockPos origin = fake.m_20183_();
        Direction preferred = escapeDirection(fake, scene, approachTarget, fleeingWitnesses);
        Direction[] candidates = {preferred, preferred.m_122427_(), preferred.m_122428_(), preferred.m_122424_()};

        for (Direction direction : candidates) {
            EscapePlan climb = escapePlanForClimb(level, origin, origin.m_121945_(direction).m_7494_());
            if (climb != null && climb.blockToMine() == null) return climb;
        }
        boolean preferVertical = false;
        if (approachTarget != null) {
            int rise = approachTarget.m_20183_().m_123342_() - origin.m_123342_();
            if (rise > 0) preferVertical = true;
        }
        if (!hasAdjacentStandingSpace(level, origin) && level.m_45527_(origin.m_7494_())) preferVertical = true;
        if (preferVertical) {
            for (Direction direction : candidates) {
                EscapePlan climb = escapePlanForClimb(level, origin, origin.m_121945_(direction).m_7494_());
                if (climb != null) return climb;
            }
        }
        for (Direction direction : candidates) {
            BlockPos stepTarget = origin.m_121945_(direction);
            EscapePlan step = escapePlanForStep(level, stepTarget);
            if (step != null) return step;
            EscapePlan climb = escapePlanForClimb(level, origin, stepTarget.m_7494_());
            if (climb != null) return climb;
        }
        return null;
    }

    /**
     * Plans a one-level move into the given spot; returns null if the spot can already be stood
     * in, otherwise mines the head block when the feet are open, or the feet block when they are
     * solid, and in both cases only over a solid floor.
     */
    @Nullable
    private static EscapePlan escapePlanForStep(ServerLevel level, BlockPos feet) {
        if (isSafeStandingSpace(level, feet)) return null;
        BlockState feetState = level.m_8055_(feet);
        if (isPassableBlock(level, feet, feetState)) {
            BlockPos head = feet.m_7494_();
            BlockState headState = level.m_8055_(head);
            if (isEscapeMiningBlock(level, head, headState) && canStandOn(level, feet.m_7495_()))
                return new EscapePlan(head, feet);
            return null;
        }
        if (isEscapeMiningBlock(level, feet, feetState) && canStandOn(level, feet.m_7495_()))
            return new EscapePlan(feet, feet);
        return null;
    }

    /**
     * Plans a climb from origin onto the raised target: both floors must be solid, then the space
     * above the head, the target feet and the target head are checked in order; the first blocking
     * one is mined if mineable, and an unmineable one makes the climb impossible.
     */
    @Nullable
    private static EscapePlan escapePlanForClimb(ServerLevel level, BlockPos origin, BlockPos stepTarget) {
        if (!canStandOn(level, origin.m_7495_()) || !canStandOn(level, stepTarget.m_7495_())) return null;
        for (BlockPos blockerPos : new BlockPos[]{origin.m_6630_(2), stepTarget, stepTarget.m_7494_()}) {
            BlockState blockerState = level.m_8055_(blockerPos);
            if (isPassableBlock(level, blockerPos, blockerState)) continue;
            return isEscapeMiningBlock(level, blockerPos, blockerState) ? new EscapePlan(blockerPos, stepTarget) : null;
        }
        return new EscapePlan(null, stepTarget);
    }

    /**
     * The step is given 25 ticks; tickEscapeStep drops it after that.
     */
    private static void startEscapeStep(Scene scene, BlockPos stepTarget, long gameTime) {
        scene.escapeStepPending = stepTarget;
        scene.escapeStepUntilTick = gameTime + 25L;
    }

    /**
     * While a step is pending, drives the move controller straight at the block centre, jumping
     * when the target is higher; returns false once it has arrived, timed out or the target can no
     * longer be stood in.
     */
    private static boolean tickEscapeStep(FakePlayerEntity fake, Scene scene, long gameTime) {
        BlockPos stepTarget = scene.escapeStepPending;
        if (stepTarget == null) return false;
        boolean arrived = fake.m_20183_().equals(stepTarget) && fake.m_20096_();
        if (arrived || gameTime > scene.escapeStepUntilTick || !(fake.m_9236_() instanceof ServerLevel sl) || !isSafeStandingSpace(sl, stepTarget)) {
            scene.escapeStepPending = null;
            return false;
        }
        fake.m_21573_().m_26573_();
        fake.m_21566_().m_6849_(stepTarget.m_123341_() + 0.5, stepTarget.m_123342_(), stepTarget.m_123343_() + 0.5, 1.0D);
        if (stepTarget.m_123342_() > fake.m_146904_() && fake.m_20096_()) fake.m_21569_().m_24901_();
        lookAtBlock(fake, stepTarget.m_7494_());
        return true;
    }

    /**
     * When fleeing, sums vectors pointing away from every online witness; otherwise points at the
     * focus; a near-zero result falls back to the entity's own yaw.
     */
    private static Direction escapeDirection(FakePlayerEntity fake, Scene scene, @Nullable ServerPlayer approachTarget, boolean fleeingWitnesses) {
        Vec3 direction = Vec3.f_82478_;
        if (fleeingWitnesses) {
            for (ServerPlayer witness : witnesses(scene)) direction = direction.m_82549_(fake.m_20182_().m_82546_(witness.m_20182_()));
        } else if (approachTarget != null) {
            direction = approachTarget.m_20182_().m_82546_(fake.m_20182_());
        }
        if (direction.m_82556_() < 0.01D) return Direction.m_122364_(fake.m_146908_());
        return Direction.m_122366_(direction.f_82479_, 0.0D, direction.f_82481_);
    }

    /**
     * Checks the four horizontal neighbours only; nothing above or below.
     */
    private static boolean hasAdjacentStandingSpace(ServerLevel level, BlockPos origin) {
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            if (isSafeStandingSpace(level, origin.m_121945_(dir))) return true;
        }
        return false;
    }

    /**
     * A spot can be stood in when the feet, head and floor positions all pass m_46749_, the feet
     * and head are passable and the floor is solid.
     */
    private static boolean isSafeStandingSpace(ServerLevel level, BlockPos pos) {
        if (!level.m_46749_(pos) || !level.m_46749_(pos.m_7494_()) || !level.m_46749_(pos.m_7495_())) return false;
        return isPassableBlock(level, pos, level.m_8055_(pos))
            && isPassableBlock(level, pos.m_7494_(), level.m_8055_(pos.m_7494_()))
            && canStandOn(level, pos.m_7495_());
    }

    /**
     * Any fluid makes a block impassable; canStandOn is the negation of the same three state tests
     * plus no fluid, so a fluid block is neither passable nor a floor.
     */
    private static boolean isPassableBlock(ServerLevel level, BlockPos pos, BlockState state) {
        if (!state.m_60819_().m_76178_()) return false;
        return state.m_60795_() || state.m_247087_() || state.m_60812_(level, pos).m_83281_();
    }

    private static boolean canStandOn(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        return !state.m_60795_() && !state.m_247087_() && state.m_60819_().m_76178_() && !state.m_60812_(level, pos).m_83281_();
    }

    /**
     * Allows only fluid-free, non-air blocks without a block entity and with hardness between 0
     * and 6, excluding three listed blocks, three tags, and any block whose registry path contains
     * "ore", "chest", "barrel" or "shulker" as a substring.
     */
    private static boolean isEscapeMiningBlock(ServerLevel level, BlockPos pos, BlockState state) {
        if (state.m_60795_() || !state.m_60819_().m_76178_() || state.m_155947_() || level.m_7702_(pos) != null) return false;
        float hardness = state.m_60800_(level, pos);
        if (hardness < 0.0F || hardness > 6.0F) return false;
        if (state.m_60713_(Blocks.f_50752_) || state.m_60713_(Blocks.f_50080_) || state.m_60713_(Blocks.f_50723_)) return false;
        if (state.m_204336_(BlockTags.f_13038_) || state.m_204336_(BlockTags.f_13103_) || state.m_204336_(BlockTags.f_13036_)) return false;
        String loc = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).m_135815_();
        return !(loc.contains("ore") || loc.contains("chest") || loc.contains("barrel") || loc.contains("shulker"));
    }

    // =========================================================================
    //  Fake mining tool selection
    // =========================================================================

    private static ItemStack chooseEscapeMiningTool(ServerLevel level, FakePlayerEntity fake, Scene scene, BlockPos targetPos, BlockState state) {
        // The copied inventory is loaded once per scene; candidates are the main hand, off hand,
        // that inventory and bare hand, and the one with the highest break progress wins, the
        // first one kept on ties.
        if (scene.copiedInventory == null) scene.copiedInventory = loadCopiedInventory(level.m_7654_(), scene.copiedId);
        List<ItemStack> candidates = new ArrayList<>();
        candidates.add(fake.m_21205_());
        candidates.add(fake.m_21206_());
        candidates.addAll(scene.copiedInventory);
        candidates.add(ItemStack.f_41583_);

        ItemStack bestTool = ItemStack.f_41583_;
        float bestSpeed = -1.0F;
        for (ItemStack candidate : candidates) {
            FakePlayer mining = getMiningLogicPlayer(level, fake, candidate);
            // Without a mining player the loop stops, keeping whatever had been chosen so far.
            if (mining == null) break;
            float speed = state.m_60625_(mining, level, targetPos);
            if (speed > bestSpeed + 1.0e-6F) {
                bestSpeed = speed;
                bestTool = candidate;
            }
        }
        return bestTool.m_41777_();
    }

    /**
     * Online copied player: copies of their non-empty main inventory; offline: the Inventory list
     * from "<uuid>.dat" in the level's player data directory, or an empty list when the file is
     * missing.
     */
    private static List<ItemStack> loadCopiedInventory(MinecraftServer server, UUID copiedId) {
        List<ItemStack> out = new ArrayList<>();
        ServerPlayer online = onlinePlayer(server, copiedId);
        if (online != null) {
            online.m_150109_().f_35974_.stream().filter(s -> !s.m_41619_()).map(ItemStack::m_41777_).forEach(out::add);
            return out;
        }
        File file = server.m_129843_(LevelResource.f_78176_).resolve(copiedId + ".dat").toFile();
        if (!file.isFile()) return out;
        try {
            CompoundTag tag = NbtIo.m_128937_(file);
            ListTag inventory = tag.m_128437_("Inventory", 10);
            for (int i = 0; i < inventory.size(); i++) {
                ItemStack stack = ItemStack.m_41712_(inventory.m_128728_(i));
                if (!stack.m_41619_()) out.add(stack);
            }
        } catch (IOException | RuntimeException e) {
            AlexHorrorMod.LOGGER.warn("[TheOneWhoStayed] could not read inventory of copied={}", copiedId, e);
        }
        return out;
    }

    @Nullable
    private static FakePlayer getMiningLogicPlayer(ServerLevel level, FakePlayerEntity fake, ItemStack miningTool) {
        GameProfile profile = fake.getPlayerProfile();
        if (profile == null) return null;
        FakePlayer mining = FakePlayerFactory.get(level, profile);
        mining.m_7678_(fake.m_20185_(), fake.m_20186_(), fake.m_20189_(), fake.m_146908_(), fake.m_146909_());
        mining.m_5616_(fake.m_6080_());
        BlockPos groundPos = BlockPos.m_274561_(fake.m_20185_(), fake.m_20186_() - 0.05D, fake.m_20189_());
        // The ground flag follows the mimic's real footing, since break speed in vanilla depends
        // on whether the miner stands on something.
        mining.m_6853_(canStandOn(level, groundPos));
        mining.m_150110_().f_35937_ = false;
        mining.m_150110_().f_35938_ = true;
        mining.m_21008_(InteractionHand.MAIN_HAND, miningTool.m_41777_());
        return mining;
    }

    /**
     * Yaw is atan2(dz, dx) in degrees minus 90; a block straight along +Z gives atan2(1, 0) = 90,
     * so yaw 0.
     */
    private static void lookAtBlock(FakePlayerEntity fake, BlockPos pos) {
        Vec3 center = Vec3.m_82512_(pos);
        fake.m_21563_().m_24950_(center.f_82479_, center.f_82480_, center.f_82481_, 10.0F, 8.0F);
        Vec3 delta = center.m_82546_(fake.m_20182_());
        float yaw = (float) (Math.toDegrees(Math.atan2(delta.f_82481_, delta.f_82479_)) - 90.0D);
        fake.m_146922_(yaw);
        fake.m_5616_(yaw);
        fake.f_20883_ = yaw;
    }

    // =========================================================================
    //  Vanish / cleanup / fake chat messages
    // =========================================================================

    private static void beginVanish(Scene scene, String reason) {
        // Runs once per scene: sets the leave message 60 ticks out, stops the entity, reveals
        // white eyes, plays the glitch sound and sends each online witness a 60-tick flicker
        // packet.
        if (scene.phase == Phase.VANISHING) return;
        scene.phase = Phase.VANISHING;
        scene.vanishMessageTick = gameTime(scene.server) + RETURN_VANISH_TICKS;
        FakePlayerEntity fake = sceneEntity(scene);
        if (fake != null) {
            stopControlledMovement(fake);
            fake.setWhiteEyesRevealed(true);
            fake.m_9236_().m_5594_(null, fake.m_20183_(), ModSounds.GLITCH_EFFECT.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
            AlexHorrorMod.LOGGER.info("[TheOneWhoStayed] vanish effects copied={} reason={} entityPos={} witnesses={} leaveMessageInTicks={}",
                scene.copiedName, reason, posString(fake.m_20183_()), witnessNames(witnesses(scene)), RETURN_VANISH_TICKS);
            for (ServerPlayer witness : witnesses(scene)) {
                ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> witness), new MoonEyesFlickerPacket(60));
            }
        } else {
            // Without an entity only the timer is set; the fake leave message and cleanup still
            // follow.
            AlexHorrorMod.LOGGER.warn("[TheOneWhoStayed] vanish missing entity copied={} reason={} entityId={} entityUuid={}",
                scene.copiedName, reason, scene.entityId, scene.entityUuid);
        }
        AlexHorrorMod.LOGGER.info("[TheOneWhoStayed] vanish copied={} reason={}", scene.copiedName, reason);
    }

    /**
     * Fires once, the first time the message tick is reached, sending the fake leave line and
     * cleaning up as complete.
     */
    private static boolean finishVanishIfReady(Scene scene, long gameTime) {
        if (scene == null || scene.phase != Phase.VANISHING || scene.vanishLeaveSent || gameTime < scene.vanishMessageTick)
            return false;
        scene.vanishLeaveSent = true;
        AlexHorrorMod.LOGGER.info("[TheOneWhoStayed] vanish complete copied={} now={} messageTick={}",
            scene.copiedName, gameTime, scene.vanishMessageTick);
        sendFakeLeaveMessage(scene);
        cleanup(scene, "vanished", true);
        return true;
    }

    /**
     * Removes the entity, closes live transcription sessions, marks complete scenes as used,
     * records the copy for every witness id including offline ones, and clears activeScene only if
     * it is still this scene.
     */
    private static void cleanup(Scene scene, String reason, boolean complete) {
        FakePlayerEntity fake = sceneEntity(scene);
        if (fake != null) {
            clearEscapeMiningOverlay(fake, scene);
            fake.m_146870_();
        }
        TheOneWhoStayedLiveTranscriptionService.closeSceneSessions(reason);
        if (complete) SESSION_COMPLETED_COPIES.add(scene.copiedId);
        for (UUID witness : scene.witnessIds) {
            MIMICS_SEEN_BY.computeIfAbsent(witness, id -> new HashMap<>()).put(scene.copiedId, scene.copiedName);
        }
        if (activeScene == scene) activeScene = null;
        AlexHorrorMod.LOGGER.info("[TheOneWhoStayed] cleanup copied={} reason={} complete={}",
            scene.copiedName, reason, complete);
    }

    /**
     * Adds the nickname only when it differs from the username, giving "name (friends call them
     * nick)".
     */
    private static String addressedLabel(Scene scene, ServerPlayer addressed) {
        String username = addressed.m_6302_();
        String nick = Nicknames.nameFor(scene.server, addressed.m_20148_(), username);
        return nick.equals(username) ? username : username + " (friends call them " + nick + ")";
    }

    /**
     * Facts about copies this player has met: the current one only if they are a witness and it is
     * not a self test, then every earlier one recorded at cleanup.
     */
    public static List<String> identityFacts(ServerPlayer player) {
        List<String> facts = new ArrayList<>();
        Scene scene = activeScene;
        if (scene != null && !scene.debugSelfCopy && scene.witnessIds.contains(player.m_20148_())) {
            facts.add("a fake copy of " + Nicknames.nameFor(scene.server, scene.copiedId, scene.copiedName)
                + " is near the player right now");
        }
        MIMICS_SEEN_BY.getOrDefault(player.m_20148_(), Map.of()).forEach((copied, name) ->
            facts.add("a fake copy of " + Nicknames.nameFor(player.m_20194_(), copied, name) + " appeared to the player earlier"));
        return facts;
    }

    /**
     * Uses the vanilla leave translation key in yellow and broadcasts it to everyone, so it
     * renders like a real leave line.
     */
    private static void sendFakeLeaveMessage(Scene scene) {
        Component message = Component.m_237110_("multiplayer.player.left", Component.m_237113_(scene.copiedName)).m_130940_(ChatFormatting.YELLOW);
        scene.server.m_6846_().m_240416_(message, false);
        AlexHorrorMod.LOGGER.info("[TheOneWhoStayedLeave] {} left the server", scene.copiedName);
    }

    /**
     * Same as the leave message but with the join key; start sends it only for offline copies
     * outside self tests.
     */
    private static void sendFakeJoinMessage(Scene scene) {
        Component message = Component.m_237110_("multiplayer.player.joined", Component.m_237113_(scene.copiedName)).m_130940_(ChatFormatting.YELLOW);
        scene.server.m_6846_().m_240416_(message, false);
        AlexHorrorMod.LOGGER.info("[TheOneWhoStayedJoin] {} joined the game", scene.copiedName);
    }

    // =========================================================================
    //  Social history
    // =========================================================================

    private static void updateSocialProximity(MinecraftServer server) {
        // Checks each unordered pair of online players once; a pair in the same dimension within
        // 32 blocks (squared 1024) gets a new timestamp and a queued sample.
        List<ServerPlayer> players = server.m_6846_().m_11314_();
        long nowMs = System.currentTimeMillis();
        for (int i = 0; i < players.size(); i++) {
            ServerPlayer a = players.get(i);
            for (int j = i + 1; j < players.size(); j++) {
                ServerPlayer b = players.get(j);
                if (!a.m_9236_().m_46472_().equals(b.m_9236_().m_46472_()) || a.m_20280_(b) > 32.0D * 32.0D) continue;
                RECENT_PROXIMITY_MS.put(new PairKey(a.m_20148_(), b.m_20148_()), nowMs);
                RECENT_LEAVES.add(new SocialSample(a.m_20148_(), b.m_20148_(), nowMs));
            }
        }
        // Samples older than 30 minutes are popped; the map entry goes only if it still holds that
        // sample's time, so a pair seen at minute 0 and minute 10 keeps the minute-10 entry when
        // the first sample expires.
        while (!RECENT_LEAVES.isEmpty() && nowMs - RECENT_LEAVES.peek().timeMs() > RECENT_GROUP_MS) {
            SocialSample old = RECENT_LEAVES.remove();
            PairKey key = new PairKey(old.a(), old.b());
            Long at = RECENT_PROXIMITY_MS.get(key);
            if (at != null && at.equals(old.timeMs())) RECENT_PROXIMITY_MS.remove(key);
        }
    }

    /**
     * Latest contact time between the copied player and any witness within the last 30 minutes, or
     * -1 when there is none; the copied player need not be online now.
     */
    private static long mostRecentProximityToWitness(List<ServerPlayer> witnesses, UUID copiedId) {
        long nowMs = System.currentTimeMillis();
        long best = -1L;
        for (ServerPlayer witness : witnesses) {
            Long at = RECENT_PROXIMITY_MS.get(new PairKey(witness.m_20148_(), copiedId));
            if (at == null || nowMs - at > RECENT_GROUP_MS) continue;
            best = Math.max(best, at);
        }
        return best;
    }

    /**
     * Offline, or failing m_6084_, counts as absent; an online player counts as absent only when
     * no same-dimension witness is within 96 blocks.
     */
    private static boolean isAbsentFromGroup(MinecraftServer server, List<ServerPlayer> witnesses, UUID copiedId) {
        ServerPlayer copied = onlinePlayer(server, copiedId);
        if (copied == null || !copied.m_6084_()) return true;
        for (ServerPlayer witness : witnesses) {
            if (witness.m_9236_().m_46472_().equals(copied.m_9236_().m_46472_()) && witness.m_20270_(copied) <= COPY_ABSENT_DISTANCE)
                return false;
        }
        return true;
    }

    /**
     * Valid players within 32 blocks on each axis of the target's block, which includes the target
     * themselves when valid.
     */
    private static List<ServerPlayer> witnessGroup(ServerPlayer target) {
        AABB box = new AABB(target.m_20183_()).m_82400_(WITNESS_RADIUS);
        return target.m_284548_().m_6443_(ServerPlayer.class, box, p ->
            p != null && p.m_6084_() && !p.m_5833_() && p.m_9236_().m_46472_().equals(target.m_9236_().m_46472_()));
    }

    /**
     * Follow behaviour levels; each has its own stop distance and navigation speed in
     * followWitness.
     */
    private enum FollowMode {
        IDLE,
        WALK,
        RUN,
        CATCH_UP
    }

    /**
     * Tries 80 random points 8 to 18 blocks from the witnesses' centre, at the first witness's
     * height, and returns the first ground spot that can be stood on and that no witness has a
     * clear line to.
     */
    @Nullable
    private static BlockPos findHiddenSpawn(ServerLevel level, List<ServerPlayer> witnesses) {
        ServerPlayer anchor = witnesses.get(0);
        Vec3 center = witnesses.stream()
                .map(ServerPlayer::m_20182_)
                .reduce(Vec3.f_82478_, Vec3::m_82549_)
                .m_82490_(1.0 / Math.max(1, witnesses.size()));
        int noGround = 0;
        int notStandable = 0;
        int visible = 0;

        for (int attempt = 0; attempt < 80; attempt++) {
            double angle = RANDOM.nextDouble() * Math.PI * 2.0;
            double dist = 8.0 + RANDOM.nextDouble() * 10.0;
            BlockPos rough = BlockPos.m_274561_(
                    center.f_82479_ + Math.cos(angle) * dist,
                    anchor.m_20186_(),
                    center.f_82481_ + Math.sin(angle) * dist
            );
            // Ground search rejects leaves as a floor; each rejection kind is counted for the log.
            BlockPos ground = SpawnValidation.findGroundLevel(level, rough, 8, 5, SpawnValidation.FloorRule.SOLID_NOT_LEAVES);
            if (ground == null) {
                noGround++;
                continue;
            }
            if (!SpawnValidation.isStandableSpawnPos(level, ground)) {
                notStandable++;
                continue;
            }
            // Only accept spots that no witness has a line of sight to.
            if (witnesses.stream().anyMatch(w -> canSeeBlock(w, ground))) {
                visible++;
                continue;
            }
            AlexHorrorMod.LOGGER.info("[TheOneWhoStayed] hidden spawn selected dimension={} center={} spawn={} attempts={} rejects=noGround:{},notStandable:{},visible:{} witnesses={}",
                    level.m_46472_().m_135782_(),
                    vecString(center),
                    posString(ground),
                    attempt + 1,
                    noGround,
                    notStandable,
                    visible,
                    witnessNames(witnesses));
            return ground;
        }

        AlexHorrorMod.LOGGER.warn("[TheOneWhoStayed] hidden spawn failed dimension={} center={} attempts=80 rejects=noGround:{},notStandable:{},visible:{} witnesses={}",
                level.m_46472_().m_135782_(),
                vecString(center),
                noGround,
                notStandable,
                visible,
                witnessNames(witnesses));
        return null;
    }

    @Nullable
    private static BlockPos findSelfTestSpawn(ServerPlayer target) {
        Vec3 look = target.m_20154_();
        Vec3 horizontal = new Vec3(look.f_82479_, 0.0, look.f_82481_);
        if (horizontal.m_82556_() < 0.01) {
            horizontal = Vec3.m_82498_(0.0F, target.m_146908_());
        }
        horizontal = horizontal.m_82541_();

        ServerLevel level = target.m_284548_();
        for (double distance : new double[]{3.0, 4.5, 6.0, 2.0}) {
            BlockPos raw = BlockPos.m_274446_(target.m_20182_().m_82549_(horizontal.m_82490_(distance)));
            BlockPos ground = SpawnValidation.findGroundLevel(level, raw, 4, 4, SpawnValidation.FloorRule.SOLID_NOT_LEAVES);
            if (ground != null && SpawnValidation.isStandableSpawnPos(level, ground)) {
                AlexHorrorMod.LOGGER.info("[TheOneWhoStayed] selftest spawn selected player={} spawn={} distance={}",
                        target.m_6302_(),
                        posString(ground),
                        String.format(Locale.ROOT, "%.1f", distance));
                return ground;
            }
        }

        BlockPos fallback = target.m_20183_().m_5484_(target.m_6350_(), 2);
        if (SpawnValidation.isStandableSpawnPos(level, fallback)) {
            AlexHorrorMod.LOGGER.info("[TheOneWhoStayed] selftest spawn fallback player={} spawn={}",
                    target.m_6302_(),
                    posString(fallback));
            return fallback;
        }
        AlexHorrorMod.LOGGER.warn("[TheOneWhoStayed] selftest spawn failed player={} pos={} dimension={}",
                target.m_6302_(),
                posString(target.m_20183_()),
                level.m_46472_().m_135782_());
        return null;
    }

    @Nullable
    private static FakePlayerEntity createMimicEntity(ServerLevel level, PlayerDataStorage.PlayerData copiedData, List<ServerPlayer> witnesses, BlockPos spawn) {
        FakePlayerEntity entity = ModEntities.FAKE_PLAYER.get().m_20615_(level);
        if (entity == null) {
            AlexHorrorMod.LOGGER.warn("[TheOneWhoStayed] create entity failed copied={} reason=registry_create_null dimension={} spawn={}",
                    copiedData.name,
                    level.m_46472_().m_135782_(),
                    posString(spawn));
            return null;
        }
        entity.getPersistentData().m_128379_(ENTITY_TAG, true);
        entity.getPersistentData().m_128362_(SCENE_TAG, UUID.randomUUID());
        entity.setPlayerData(
                copiedData.name,
                copiedData.uuid,
                copiedData.isSlim,
                copiedData.skinTextureValue,
                copiedData.skinTextureSignature
        );
        float yaw = witnesses.isEmpty() ? 0.0F : witnesses.get(0).m_146908_();
        entity.m_7678_(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5, yaw, 0.0F);
        entity.m_21153_(entity.m_21233_());
        // Uses the online player when available for equipment, else the stored data.
        MimicEquipment.applyFromBestSource(entity, onlinePlayer(level.m_7654_(), copiedData.uuid), copiedData, false);
        zeroDropChances(entity);
        AlexHorrorMod.LOGGER.info("[TheOneWhoStayed] mimic entity prepared copied={} uuid={} skinSlim={} hasSkinValue={} equipment={} spawn={} yaw={}",
                copiedData.name,
                copiedData.uuid,
                copiedData.isSlim,
                copiedData.skinTextureValue != null && !copiedData.skinTextureValue.isBlank(),
                equipmentSummary(entity),
                posString(spawn),
                yaw);
        return entity;
    }

    @Nullable
    private static ServerPlayer firstRestageWitness(Scene scene) {
        for (ServerPlayer witness : witnesses(scene)) {
            if (isDimensionAllowed(witness.m_284548_())) {
                return witness;
            }
        }
        return null;
    }

    /**
     * Moves the copy near the anchor's dimension: finds a hidden spawn among witnesses there,
     * discards the old entity, adds a new one and points the scene at it.
     */
    private static boolean restageNear(Scene scene, ServerPlayer anchor) {
        List<ServerPlayer> sameDimensionWitnesses = witnesses(scene).stream()
                .filter(p -> p.m_9236_().m_46472_().equals(anchor.m_9236_().m_46472_()))
                .toList();
        if (sameDimensionWitnesses.isEmpty()) {
            AlexHorrorMod.LOGGER.info("[TheOneWhoStayed] restage skipped copied={} reason=no_same_dimension_witness anchor={}",
                    scene.copiedName,
                    targetName(anchor));
            return false;
        }
        BlockPos spawn = findHiddenSpawn(anchor.m_284548_(), sameDimensionWitnesses);
        if (spawn == null) {
            AlexHorrorMod.LOGGER.warn("[TheOneWhoStayed] restage failed copied={} reason=no_hidden_spawn anchor={} dimension={} witnesses={}",
                    scene.copiedName,
                    targetName(anchor),
                    anchor.m_9236_().m_46472_().m_135782_(),
                    witnessNames(sameDimensionWitnesses));
            return false;
        }

        // The old entity is removed before the new one is added; if that add fails the scene keeps
        // the old ids, and the next tickScene finds no entity and cleans up.
        FakePlayerEntity old = sceneEntity(scene);
        if (old != null) {
            clearEscapeMiningOverlay(old, scene);
            old.m_146870_();
        }
        FakePlayerEntity next = createMimicEntity(anchor.m_284548_(), scene.copiedData, sameDimensionWitnesses, spawn);
        if (next == null || !anchor.m_284548_().m_7967_(next)) {
            AlexHorrorMod.LOGGER.warn("[TheOneWhoStayed] restage failed copied={} reason=entity_create_or_add_failed anchor={} spawn={} dimension={}",
                    scene.copiedName,
                    targetName(anchor),
                    posString(spawn),
                    anchor.m_9236_().m_46472_().m_135782_());
            return false;
        }
        scene.entityId = next.m_19879_();
        scene.entityUuid = next.m_20148_();
        // Restaging counts as interaction, so the idle timer restarts.
        scene.lastInteractionTick = gameTime(scene.server);
        AlexHorrorMod.LOGGER.info("[TheOneWhoStayed] restaged copied={} entityId={} entityUuid={} spawn={} dimension={} witnesses={}",
                scene.copiedName,
                next.m_19879_(),
                next.m_20148_(),
                posString(spawn),
                anchor.m_9236_().m_46472_().m_135782_(),
                witnessNames(sameDimensionWitnesses));
        return true;
    }

    /**
     * Casts from the eye to 0.9 above the block centre against block colliders, ignoring fluids; a
     * miss, or a hit within 1 block of that point, counts as seen.
     */
    private static boolean canSeeBlock(ServerPlayer player, BlockPos pos) {
        Vec3 eye = player.m_146892_();
        Vec3 target = Vec3.m_82512_(pos).m_82520_(0.0, 0.9, 0.0);
        HitResult result = player.m_9236_().m_45547_(new ClipContext(eye, target, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        return result.m_6662_() == HitResult.Type.MISS || result.m_82450_().m_82557_(target) < 1.0;
    }

    /**
     * Picks ground 24 to 52 blocks away from the summed witness directions with up to 8 blocks of
     * sideways spread, trying 20 times; the witnesses come from activeScene.
     */
    @Nullable
    private static BlockPos findFleeTarget(FakePlayerEntity entity) {
        Vec3 away = Vec3.f_82478_;
        for (ServerPlayer witness : witnesses(activeScene)) {
            away = away.m_82549_(entity.m_20182_().m_82546_(witness.m_20182_()));
        }
        // When the witnesses surround the entity evenly, the sum is near zero and a random
        // direction is used.
        if (away.m_82556_() < 0.01) {
            away = new Vec3(RANDOM.nextDouble() - 0.5, 0.0, RANDOM.nextDouble() - 0.5);
        }
        away = away.m_82541_();
        for (int i = 0; i < 20; i++) {
            double side = (RANDOM.nextDouble() - 0.5) * 16.0;
            Vec3 right = new Vec3(-away.f_82481_, 0.0, away.f_82479_);
            Vec3 raw = entity.m_20182_().m_82549_(away.m_82490_(24.0 + RANDOM.nextDouble() * 28.0)).m_82549_(right.m_82490_(side));
            BlockPos ground = SpawnValidation.findGroundLevel((ServerLevel) entity.m_9236_(), BlockPos.m_274446_(raw), 10, 6, SpawnValidation.FloorRule.SOLID_NOT_LEAVES);
            if (ground != null && SpawnValidation.isStandableSpawnPos((ServerLevel) entity.m_9236_(), ground)) {
                return ground;
            }
        }
        return null;
    }

    /**
     * True when the player is within 32 blocks of any online witness in the same dimension.
     */
    private static boolean isNearWitnessGroup(ServerPlayer copied, Scene scene) {
        for (ServerPlayer witness : witnesses(scene)) {
            if (copied.m_9236_().m_46472_().equals(witness.m_9236_().m_46472_())
                    && copied.m_20270_(witness) <= WITNESS_RADIUS) {
                return true;
            }
        }
        return false;
    }

    /**
     * False when the entity is missing or in another dimension.
     */
    private static boolean isNearEntity(ServerPlayer player, Scene scene, double radius) {
        FakePlayerEntity entity = sceneEntity(scene);
        return entity != null && player.m_9236_().m_46472_().equals(entity.m_9236_().m_46472_())
                && player.m_20270_(entity) <= radius;
    }

    /**
     * Resolves the stored ids to players currently online; offline witnesses are skipped.
     */
    private static List<ServerPlayer> witnesses(Scene scene) {
        if (scene == null || scene.server == null) {
            return List.of();
        }
        List<ServerPlayer> out = new ArrayList<>();
        for (UUID id : scene.witnessIds) {
            ServerPlayer player = onlinePlayer(scene.server, id);
            if (player != null) {
                out.add(player);
            }
        }
        return out;
    }

    @Nullable
    private static ServerPlayer nearestWitness(FakePlayerEntity entity, Scene scene) {
        ServerPlayer best = null;
        double bestDist = Double.MAX_VALUE;
        for (ServerPlayer witness : witnesses(scene)) {
            if (!witness.m_9236_().m_46472_().equals(entity.m_9236_().m_46472_())) {
                continue;
            }
            double dist = witness.m_20280_(entity);
            if (dist < bestDist) {
                bestDist = dist;
                best = witness;
            }
        }
        return best;
    }

    /**
     * Chooses a mode from distance and whether the focus is running (sprinting or moving at least
     * 0.17 per tick), then navigates toward a point ahead of the focus if beyond that mode's stop
     * distance, else stands still.
     */
    private static void followWitness(FakePlayerEntity entity, Scene scene, ServerPlayer focus) {
        double distance = entity.m_20270_(focus);
        Vec3 movement = focus.m_20184_();
        double horizontalSpeed = Math.sqrt(movement.f_82479_ * movement.f_82479_ + movement.f_82481_ * movement.f_82481_);
        boolean focusRunning = focus.m_20142_() || horizontalSpeed >= 0.17;
        FollowMode mode;
        double stopDistance;
        double navSpeed;

        // Examples: 20 blocks gives CATCH_UP; 6 blocks with a running focus gives RUN and moves
        // since 6 > 4.6; 6 blocks walking gives IDLE; 7.5 walking gives WALK and moves since 7.5 >
        // 6.5.
        if (distance >= FOLLOW_CATCH_UP_DISTANCE) {
            mode = FollowMode.CATCH_UP;
            stopDistance = 4.8;
            navSpeed = 1.46;
        } else if (focusRunning && distance >= FOLLOW_RUN_DISTANCE) {
            mode = FollowMode.RUN;
            stopDistance = 4.6;
            navSpeed = 1.32;
        } else if (distance > FOLLOW_WALK_DISTANCE) {
            mode = FollowMode.WALK;
            stopDistance = 6.5;
            navSpeed = 1.02;
        } else {
            mode = FollowMode.IDLE;
            stopDistance = 8.0;
            navSpeed = 0.0;
        }

        if (distance > stopDistance && mode != FollowMode.IDLE) {
            entity.m_6858_(mode == FollowMode.RUN || mode == FollowMode.CATCH_UP);
            Vec3 target = projectedFollowTarget(focus, movement, mode, distance);
            entity.m_21573_().m_26519_(target.f_82479_, target.f_82480_, target.f_82481_, navSpeed);
            maybeFollowJump(entity, focus, focusRunning, distance, mode);
        } else {
            entity.m_21573_().m_26573_();
            stopControlledMovement(entity);
            entity.m_6858_(false);
        }
        // Logged only when the mode changes, not every tick.
        if (scene.lastFollowMode != mode) {
            AlexHorrorMod.LOGGER.info("[TheOneWhoStayed] follow mode copied={} mode={} focus={} distance={} focusRunning={} navSpeed={} focusSpeed={}",
                    scene.copiedName,
                    mode,
                    focus.m_6302_(),
                    String.format(Locale.ROOT, "%.2f", distance),
                    focusRunning,
                    String.format(Locale.ROOT, "%.2f", navSpeed),
                    String.format(Locale.ROOT, "%.3f", horizontalSpeed));
            scene.lastFollowMode = mode;
        }
    }

    /**
     * Returns true while a reply owns the body: TEXT freezes the pose until the reply is delivered
     * or dropped, VOICE faces the player until the clip ends and walks closer beyond 7 blocks.
     */
    private static boolean applyReplyBodyLanguage(FakePlayerEntity entity, Scene scene, ServerPlayer fallbackFocus, long now) {
        if (scene.replyBodyMode == ReplyBodyMode.NONE || scene.replyBodyTargetId == null) {
            return false;
        }
        if (scene.replyBodyMode == ReplyBodyMode.VOICE && now > scene.replyBodyUntilTick) {
            clearReplyBody(scene, scene.replyBodyTargetId);
            return false;
        }
        // A TEXT body whose reply is no longer in flight or pending is released.
        if (scene.replyBodyMode == ReplyBodyMode.TEXT && !scene.replyInFlight && scene.pendingReply == null) {
            clearReplyBody(scene, scene.replyBodyTargetId);
            return false;
        }

        // A target who left or changed dimension releases the body.
        ServerPlayer target = onlinePlayer(scene.server, scene.replyBodyTargetId);
        if (target == null || !target.m_9236_().m_46472_().equals(entity.m_9236_().m_46472_())) {
            clearReplyBody(scene, scene.replyBodyTargetId);
            return false;
        }

        double distance = entity.m_20270_(target);
        // Whether anyone is moving only goes into the log.
        boolean groupMoving = isPlayerMoving(target) || isPlayerMoving(fallbackFocus);
        if (scene.replyBodyMode == ReplyBodyMode.TEXT) {
            stopControlledMovement(entity);
            if (now - scene.lastTempTypingLockLogTick >= 20L) {
                scene.lastTempTypingLockLogTick = now;
                Vec3 movement = entity.m_20184_();
                AlexHorrorMod.LOGGER.info("{} typing lock copied={} target={} distance={} inFlight={} pending={} bodyYaw={} headYaw={} xRot={} motion={} onGround={}",
                        "[TEMP-TOWS-DIAG]",
                        scene.copiedName,
                        target.m_6302_(),
                        String.format(Locale.ROOT, "%.2f", distance),
                        scene.replyInFlight,
                        scene.pendingReply != null,
                        String.format(Locale.ROOT, "%.2f", entity.f_20883_),
                        String.format(Locale.ROOT, "%.2f", entity.m_6080_()),
                        String.format(Locale.ROOT, "%.2f", entity.m_146909_()),
                        vecString(movement),
                        entity.m_20096_());
            }
            freezeReplyPose(entity, scene);
        } else {
            if (distance > 7.0) {
                entity.m_21573_().m_5624_(target, 0.95);
            } else {
                entity.m_21573_().m_26573_();
                stopControlledMovement(entity);
            }
            lookSpeaking(entity, target, now);
        }
        if (now - scene.lastReplyBodyLogTick >= 40L) {
            scene.lastReplyBodyLogTick = now;
            AlexHorrorMod.LOGGER.info("[TheOneWhoStayed] reply body copied={} mode={} target={} distance={} moving={}",
                    scene.copiedName,
                    scene.replyBodyMode,
                    target.m_6302_(),
                    String.format(Locale.ROOT, "%.2f", distance),
                    groupMoving);
        }
        return true;
    }

    private static void clearReplyBody(Scene scene, UUID expectedTargetId) {
        // Another target has taken over the reply body; leave its state alone.
        if (scene.replyBodyTargetId != null && !scene.replyBodyTargetId.equals(expectedTargetId)) {
            return;
        }
        scene.replyBodyMode = ReplyBodyMode.NONE;
        scene.replyBodyTargetId = null;
        scene.replyBodyStartedTick = 0L;
        scene.replyBodyUntilTick = 0L;
        scene.replyFreezeCaptured = false;
    }

    /**
     * Saves the current rotations when generation starts so freezeReplyPose holds them.
     */
    private static void captureReplyFreeze(Scene scene) {
        FakePlayerEntity entity = sceneEntity(scene);
        if (entity == null) {
            return;
        }
        scene.replyFreezeYRot = entity.m_146908_();
        scene.replyFreezeHeadYaw = entity.m_6080_();
        scene.replyFreezeBodyYaw = entity.f_20883_;
        scene.replyFreezeXRot = entity.m_146909_();
        scene.replyFreezeCaptured = true;
    }

    /**
     * Sets the four saved rotations every tick; if nothing was saved, for example after a clear,
     * the current pose is saved first.
     */
    private static void freezeReplyPose(FakePlayerEntity entity, Scene scene) {
        if (!scene.replyFreezeCaptured) {
            scene.replyFreezeYRot = entity.m_146908_();
            scene.replyFreezeHeadYaw = entity.m_6080_();
            scene.replyFreezeBodyYaw = entity.f_20883_;
            scene.replyFreezeXRot = entity.m_146909_();
            scene.replyFreezeCaptured = true;
        }
        entity.m_146922_(scene.replyFreezeYRot);
        entity.m_5616_(scene.replyFreezeHeadYaw);
        entity.f_20883_ = scene.replyFreezeBodyYaw;
        entity.m_146926_(scene.replyFreezeXRot);
    }

    /**
     * Moving means sprinting or at least 0.08 blocks per tick horizontally (squared 0.0064).
     */
    private static boolean isPlayerMoving(@Nullable ServerPlayer player) {
        if (player == null) {
            return false;
        }
        Vec3 movement = player.m_20184_();
        return player.m_20142_()
                || movement.f_82479_ * movement.f_82479_ + movement.f_82481_ * movement.f_82481_ >= 0.0064;
    }

    /**
     * Zeroes horizontal motion only, keeping vertical velocity so gravity and falls go on.
     */
    private static void stopControlledMovement(FakePlayerEntity entity) {
        entity.m_21573_().m_26573_();
        entity.m_6858_(false);
        entity.m_20334_(0.0, entity.m_20184_().f_82480_, 0.0);
    }

    /**
     * Phase offsets use both the entity's tick count and game time, so the drift differs between
     * entities.
     */
    private static void lookSpeaking(FakePlayerEntity entity, ServerPlayer target, long now) {
        // Small oscillating offset around the target's eyes so the gaze drifts slightly while speaking.
        Vec3 eyes = target.m_146892_().m_82520_(
                Math.sin((entity.f_19797_ + now) * 0.035) * 0.05,
                Math.sin(entity.f_19797_ * 0.041) * 0.025,
                Math.cos((entity.f_19797_ + now) * 0.033) * 0.05
        );
        entity.m_21563_().m_24950_(eyes.f_82479_, eyes.f_82480_, eyes.f_82481_, 7.0F, 6.0F);
    }

    /**
     * Mutable per-scene state, read and written from entity ticks, server ticks and LLM callbacks
     * posted back through server.execute.
     */
    private static final class Scene {
        final MinecraftServer server;
        /**
         * The player whose trigger started the scene; their level is the scene level and their key
         * is used for LLM calls.
         */
        final UUID targetId;
        /**
         * Kept so restageNear can build an identical copy.
         */
        final PlayerDataStorage.PlayerData copiedData;

        final UUID copiedId;

        final String copiedName;

        /**
         * Fixed at start; players who join later are never witnesses.
         */
        final Set<UUID> witnessIds;
        /**
         * Replaced by restageNear; sceneEntity checks both values.
         */
        int entityId;

        UUID entityUuid;

        final long startedTick;

        final boolean voicePlaybackEnabled;

        final boolean debugSelfCopy;

        /**
         * Online state seen on the last tick, used to detect the copied player logging in.
         */
        boolean copiedWasOnline;

        /**
         * Kept in descending priority order by addReplyByPriority.
         */
        final ArrayDeque<ReplyRequest> replies = new ArrayDeque<>();

        /**
         * The last 12 turns sent to the LLM as context.
         */
        final List<TheOneWhoStayedLlmBridge.Turn> conversation = new ArrayList<>();

        Phase phase = Phase.NORMAL;

        /**
         * Raised by suspicious messages, hits, phase changes and digging; at 5 replies take the
         * wrong tone.
         */
        int pressure;

        /**
         * Updated by hits, replies and restaging; read by the idle rule in shouldExpireOrFlee.
         */
        long lastInteractionTick;

        long normalEndsTick;

        /**
         * Earliest tick for the next delivery, set after each delivery or clip.
         */
        long nextReplyTick;

        /**
         * True from the LLM call until its callback runs, even when inFlightRequest has been
         * cleared.
         */
        boolean replyInFlight;

        /**
         * The request being generated; cleared when the same player speaks again so its result is
         * discarded.
         */
        ReplyRequest inFlightRequest;

        PendingReply pendingReply;

        /**
         * Tick at which a vanish sends the leave message and cleans up.
         */
        long vanishMessageTick;

        boolean vanishLeaveSent;
        /**
         * Last player to hit the copy; DEFENSIVE chases them.
         */
        UUID hostileTargetId;

        /**
         * Compared with the entity's own tick count to space attacks 20 ticks apart.
         */
        int lastAttackTick;

        BlockPos fleeTarget;

        long lastFleeRetargetLogTick;

        FollowMode lastFollowMode = FollowMode.IDLE;

        /**
         * Live voice counters shown by status.
         */
        long liveVoiceAccepted;

        long liveVoiceRejected;

        long liveVoiceDropped;

        String lastLiveVoiceDecision = "none";

        /**
         * Ensures the panic line is queued only once per scene.
         */
        boolean onlineContradictionAnnounced;

        ReplyBodyMode replyBodyMode = ReplyBodyMode.NONE;

        UUID replyBodyTargetId;

        long replyBodyStartedTick;

        /**
         * Only set for VOICE; TEXT ends when the reply is delivered or dropped.
         */
        long replyBodyUntilTick;

        boolean replyFreezeCaptured;

        float replyFreezeYRot;
        float replyFreezeHeadYaw;

        float replyFreezeBodyYaw;

        float replyFreezeXRot;

        long lastReplyBodyLogTick;

        /**
         * Tick until which the hit knockback lock holds.
         */
        long knockbackUntilTick;

        int escapeStuckTicks;

        Vec3 lastEscapeCheckPos;

        long escapeCooldownUntilTick;

        /**
         * Zero when no dig is running.
         */
        long escapeStartedTick;

        Phase escapeReturnPhase;
        /**
         * A multi-block dig toward or away from the focus; it survives successful blocks and ends
         * on failure or completion.
         */
        boolean escapeDigOutActive;

        long escapeDigOutPauseUntilTick;

        BlockPos escapeTargetBlock;

        BlockPos escapeStepTarget;

        float escapeProgress;

        int escapeTicks;

        /**
         * -1 means no crack overlay is shown.
         */
        int escapeCrackStage = -1;
        int escapeHitSoundTicks;

        ItemStack escapePreviousMainHand = ItemStack.f_41583_;
        ItemStack escapeMiningTool = ItemStack.f_41583_;

        /**
         * Spot to step into after a dig, with escapeStepUntilTick as its deadline.
         */
        BlockPos escapeStepPending;

        long escapeStepUntilTick;

        /**
         * Null until the first tool choice loads it.
         */
        List<ItemStack> copiedInventory;

        /**
         * Clip ids already played, so the clip picker skips them.
         */
        final Set<UUID> playedClipIds = new HashSet<>();

        long lastTempEscapeLogTick;
        long lastTempEscapeWaitLogTick;

        long lastTempTypingLockLogTick;
        long lastTempTypingLookLogTick;

        long lastTempVoiceGateLogMs;

        Scene(
                MinecraftServer server,
                UUID targetId,
                PlayerDataStorage.PlayerData copiedData,
                UUID copiedId,
                String copiedName,
                Set<UUID> witnessIds,
                int entityId,
                UUID entityUuid,
                long startedTick,
                boolean voicePlaybackEnabled,
                boolean copiedWasOnline,
                boolean debugSelfCopy
        ) {
            this.server = server;
            this.targetId = targetId;
            this.copiedData = copiedData;
            this.copiedId = copiedId;
            this.copiedName = copiedName;
            this.witnessIds = witnessIds;
            this.entityId = entityId;
            this.entityUuid = entityUuid;
            this.startedTick = startedTick;
            this.voicePlaybackEnabled = voicePlaybackEnabled;
            this.copiedWasOnline = copiedWasOnline;
            this.debugSelfCopy = debugSelfCopy;
        }
    }

    /**
     * Aims ahead of a moving focus: CATCH_UP leads by min(4, 1.8 + 0.09d) and RUN by min(3, 1.2 +
     * 0.08d), so 20 blocks in CATCH_UP gives 3.6 and 6 blocks in RUN gives 1.68; WALK leads by
     * 0.9.
     */
    private static Vec3 projectedFollowTarget(ServerPlayer focus, Vec3 movement, FollowMode mode, double distance) {
        Vec3 target = focus.m_20182_();
        if (mode == FollowMode.IDLE) {
            return target;
        }

        Vec3 horizontal = new Vec3(movement.f_82479_, 0.0D, movement.f_82481_);
        double speed = horizontal.m_82553_();
        // A nearly still focus (0.04 per tick or less) gets no lead.
        if (speed <= 0.04D) {
            return target;
        }

        double lead = switch (mode) {
            case CATCH_UP -> Math.min(4.0D, 1.8D + distance * 0.09D);
            case RUN -> Math.min(3.0D, 1.2D + distance * 0.08D);
            case WALK -> 0.9D;
            case IDLE -> 0.0D;
        };

        return target.m_82549_(horizontal.m_82541_().m_82490_(lead));
    }

    /**
     * Jumps only from the ground: when blocked sideways, when the focus jumps within 8 blocks, or
     * by chance, 1 in 12 per tick when running after a running focus and 1 in 8 in CATCH_UP beyond
     * 10 blocks.
     */
    private static void maybeFollowJump(FakePlayerEntity entity, ServerPlayer focus, boolean focusRunning,
            double distance, FollowMode mode) {
        if (!entity.m_20096_()) {
            return;
        }

        boolean focusJumping = !focus.m_20096_() && focus.m_20184_().f_82480_ > 0.08D && distance <= 8.0D;
        boolean catchUpHop = (mode == FollowMode.RUN || mode == FollowMode.CATCH_UP)
                && focusRunning
                && RANDOM.nextInt(12) == 0;
        boolean longDistanceHop = mode == FollowMode.CATCH_UP
                && distance >= 10.0D
                && RANDOM.nextInt(8) == 0;
        if (entity.f_19862_ || focusJumping || catchUpHop || longDistanceHop) {
            entity.m_21569_().m_24901_();
        }
    }

    /**
     * Looks at the target's eyes with a small slow sway (up to 0.08 sideways, 0.035 up) driven by
     * the entity's tick count.
     */
    private static void lookNaturally(FakePlayerEntity entity, LivingEntity target) {
        if (target == null) {
            return;
        }

        double t = entity.f_19797_;
        Vec3 eyes = target.m_146892_().m_82520_(
                Math.sin(t * 0.071D) * 0.08D,
                Math.sin(t * 0.047D) * 0.035D,
                Math.cos(t * 0.063D) * 0.08D);

        entity.m_21563_().m_24950_(eyes.f_82479_, eyes.f_82480_, eyes.f_82481_, 8.0F, 6.0F);
    }

    /**
     * Reply used when generation fails: a calm set when not wrong and pressure under 6, else an
     * unsettling set; "hey where are you" calm gives "hey" because greetings are checked first.
     */
    private static String deterministicReply(String copiedName, String prompt, int pressure, boolean wrong) {
        String lower = prompt == null ? "" : prompt.toLowerCase(Locale.ROOT);
        if (!wrong && pressure < 6) {
            if (lower.matches(".*\\b(hi|hey|hello|yo|sup)\\b.*")) {
                return "hey";
            }
            if (lower.contains("why") && lower.contains("talk")) {
                return "i am";
            }
            if (lower.contains("where")) {
                return "near you";
            }
            return "yeah";
        }

        // In the wrong set, "where are you" gives "i was still here".
        if (lower.contains("where") || lower.contains("left")) {
            return "i was still here";
        }
        if (lower.contains("real") || lower.contains("fake")) {
            return "why are you asking me that";
        }
        return "you already said that";
    }

    /**
     * 18 + 5 per word + chars/14 + 0 to 12 jitter, clamped 28 to 130; "yeah i was" (3 words, 10
     * chars) gives 33 to 45 ticks.
     */
    static int replyDelayTicks(String reply) {
        int words = reply == null || reply.isBlank() ? 1 : reply.trim().split("\\s+").length;
        int chars = reply == null ? 0 : reply.trim().length();
        int jitter = RANDOM.nextInt(13);
        return Math.max(NEXT_REPLY_MIN_COOLDOWN_TICKS, Math.min(NEXT_REPLY_MAX_COOLDOWN_TICKS, 18 + words * 5 + chars / 14 + jitter));
    }

    static int promptDelayTicks(String prompt) {
        return promptDelayTicks(prompt, "chat");
    }

    /**
     * Voice sources: 8 + 2 per word + chars/20 + 0 to 5, clamped 8 to 36; others: 24 + 5 per word
     * + chars/9 + 0 to 15, clamped 30 to 90; "where are you" in chat gives 40 to 55 ticks.
     */
    static int promptDelayTicks(String prompt, String source) {
        if (prompt == null || prompt.isBlank()) {
            return PROMPT_REACTION_MIN_TICKS;
        }

        int words = wordCount(prompt);
        int chars = prompt.trim().length();
        // Sources count as voice by substring, so "debug_voice" does and "approved_transcript"
        // does not.
        if (isVoiceReplySource(source)) {
            int jitter = RANDOM.nextInt(6);
            return Math.max(8, Math.min(36, 8 + words * 2 + chars / 20 + jitter));
        }

        int jitter = RANDOM.nextInt(16);
        return Math.max(PROMPT_REACTION_MIN_TICKS, Math.min(PROMPT_REACTION_MAX_TICKS, 24 + words * 5 + chars / 9 + jitter));
    }

    static int textTypingDelayTicks(String reply) {
        return textTypingDelayTicks(reply, "chat");
    }

    /**
     * Voice: 16 + 3 per word + chars/24 + 0 to 7, clamped 18 to 90; chat: 24 + 4 per word +
     * chars/20 + 0 to 9, clamped 24 to 120; "near you" in chat gives 32 to 41 ticks.
     */
    static int textTypingDelayTicks(String reply, String source) {
        if (reply == null || reply.isBlank()) {
            return TEXT_TYPING_MIN_TICKS;
        }

        int words = wordCount(reply);
        int chars = reply.trim().length();
        if (isVoiceReplySource(source)) {
            int jitter = RANDOM.nextInt(8);
            return Math.max(18, Math.min(90, 16 + words * 3 + chars / 24 + jitter));
        }

        int jitter = RANDOM.nextInt(10);
        return Math.max(TEXT_TYPING_MIN_TICKS, Math.min(TEXT_TYPING_MAX_TICKS, 24 + words * 4 + chars / 20 + jitter));
    }

    /**
     * Counts whitespace-separated words; null or blank text gives 0.
     */
    private static int wordCount(String text) {
        return text == null || text.isBlank() ? 0 : text.trim().split("\\s+").length;
    }

    private static boolean isVoiceReplySource(String source) {
        return source != null && source.toLowerCase(Locale.ROOT).contains("voice");
    }

    /**
     * Short scene description for the LLM, such as "holding nothing; outside in plains; daytime;
     * hanging around with the group"; "none" when the entity is missing.
     */
    private static String situation(Scene scene) {
        FakePlayerEntity entity = sceneEntity(scene);
        if (entity == null || !(entity.m_9236_() instanceof ServerLevel level)) {
            return "none";
        }

        BlockPos pos = entity.m_20183_();
        ItemStack held = entity.m_21205_();
        String biome = level.m_204166_(pos).m_203543_()
                .map(key -> key.m_135782_().m_135815_().replace('_', ' '))
                .orElse("unknown");
        // The digging text is used during a dig and during the dig-out pause.
        String activity = scene.phase == Phase.ESCAPING || scene.escapeDigOutActive
                ? "digging out of a hole someone trapped you in"
                : "hanging around with the group";

        return "holding " + (held.m_41619_() ? "nothing" : held.m_41786_().getString())
                + "; " + (level.m_45527_(pos.m_7494_()) ? "outside" : "underground")
                + " in " + biome
                + "; " + (level.m_46461_() ? "daytime" : "night") + (level.m_46471_() ? ", raining" : "")
                + "; " + activity;
    }

    /**
     * Up to 12 chat messages, 8 transcripts and 10 clip snippets of the copied player, with
     * commands and mod output filtered out.
     */
    private static List<String> styleSamples(MinecraftServer server, UUID copiedId) {
        List<String> all = new ArrayList<>(PlayerMemoryStore.getRecentMessages(server, copiedId, 12));
        all.addAll(VoiceTranscriptMemoryStore.getRecentContextEligibleTranscripts(server, copiedId, 8));
        VoiceClipStore.getApprovedTranscriptSnippets(copiedId, 10)
                .forEach(snippet -> all.add(snippet.text()));
        all.removeIf(sample -> !isCopyableStyleSample(sample));
        return all;
    }

    /**
     * Collapses whitespace, then rejects commands starting with "/" or "!" and text containing
     * fragments of this controller's own status, log or command output.
     */
    static boolean isCopyableStyleSample(String sample) {
        if (sample == null) {
            return false;
        }

        String text = sample.replace('\r', ' ').replace('\n', ' ').replaceAll("\\s+", " ").trim();
        if (text.isBlank()) {
            return false;
        }

        String lower = text.toLowerCase(Locale.ROOT);
        if (lower.startsWith("/") || lower.startsWith("!")) {
            return false;
        }

        return !lower.contains("eligible candidate")
                && !lower.contains("eligable candidate")
                && !lower.contains("no eligible")
                && !lower.contains("no eligable")
                && !lower.contains("communicationeligible")
                && !lower.contains("voiceplaybackeligible")
                && !lower.contains("voicetext=")
                && !lower.contains("clips=")
                && !lower.contains("copied=")
                && !lower.contains("queued=")
                && !lower.contains("prompt='")
                && !lower.contains("theonewhostayed")
                && !lower.contains("the one who stayed")
                && !lower.contains("alexhorror")
                && !lower.contains("debug preview");
    }

    /**
     * Only the two dimension keys in the last line pass; the one tested first is refused outright,
     * and any other key fails too.
     */
    private static boolean isDimensionAllowed(ServerLevel level) {
        if (level == null) {
            return false;
        }
        if (level.m_46472_().equals(Level.f_46430_)) {
            return false;
        }
        return level.m_46472_().equals(Level.f_46428_) || level.m_46472_().equals(Level.f_46429_);
    }

    /**
     * Every slot is set to drop chance 0, so the copied gear does not drop from the mimic.
     */
    private static void zeroDropChances(FakePlayerEntity entity) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            entity.m_21409_(slot, 0.0F);
        }
    }

    /**
     * Fast path: the numeric id in the scene level, confirmed by UUID; otherwise every level is
     * searched by UUID, so a copy in another dimension is still found.
     */
    @Nullable
    private static FakePlayerEntity sceneEntity(Scene scene) {
        ServerLevel level = sceneLevel(scene.server, scene);
        if (level == null) {
            return null;
        }

        if (level.m_6815_(scene.entityId) instanceof FakePlayerEntity entity && entity.m_20148_().equals(scene.entityUuid)) {
            return entity;
        }

        for (ServerLevel serverLevel : scene.server.m_129785_()) {
            if (serverLevel.m_8791_(scene.entityUuid) instanceof FakePlayerEntity entity) {
                return entity;
            }
        }
        return null;
    }

    @Nullable
    private static ServerLevel sceneLevel(MinecraftServer server, Scene scene) {
        ServerPlayer target = onlinePlayer(server, scene.targetId);
        return target != null ? target.m_284548_() : server.m_129783_();
    }

    @Nullable
    private static ServerPlayer onlinePlayer(MinecraftServer server, UUID id) {
        return server == null || id == null ? null : server.m_6846_().m_11259_(id);
    }

    /**
     * All scene timing uses this level's game time; 0 without a server.
     */
    private static long gameTime(MinecraftServer server) {
        return server == null ? 0L : server.m_129783_().m_46467_();
    }

    /**
     * Same output as playerName, for the narrower ServerPlayer type.
     */
    private static String targetName(@Nullable ServerPlayer player) {
        return player == null ? "null" : player.m_6302_();
    }

    private static String playerName(@Nullable Player player) {
        return player == null ? "null" : player.m_6302_();
    }

    /**
     * Formats each witness as "name@x,y,z" inside brackets for logs.
     */
    private static String witnessNames(List<ServerPlayer> witnesses) {
        if (witnesses == null || witnesses.isEmpty()) {
            return "[]";
        }

        return witnesses.stream()
                .map(player -> player.m_6302_() + "@" + posString(player.m_20183_()))
                .collect(Collectors.joining(",", "[", "]"));
    }

    /**
     * Average position of the witnesses, for logs only.
     */
    private static String groupCenter(List<ServerPlayer> witnesses) {
        if (witnesses == null || witnesses.isEmpty()) {
            return "null";
        }

        Vec3 center = witnesses.stream()
                .map(Entity::m_20182_)
                .reduce(Vec3.f_82478_, Vec3::m_82549_)
                .m_82490_(1.0D / witnesses.size());
        return vecString(center);
    }

    /**
     * Returns "null" for a missing position so log lines keep their shape.
     */
    private static String posString(@Nullable BlockPos pos) {
        return pos == null ? "null" : pos.m_123341_() + "," + pos.m_123342_() + "," + pos.m_123343_();
    }

    private static String vecString(Vec3 vec) {
        if (vec == null) {
            return "null";
        }
        return String.format(Locale.ROOT, "%.1f,%.1f,%.1f", vec.f_82479_, vec.f_82480_, vec.f_82481_);
    }

    /**
     * Collapses line breaks and whitespace and cuts to 96 characters with "..." so one message
     * stays on one log line.
     */
    private static String shortText(String text) {
        if (text == null) {
            return "null";
        }
        String cleaned = text.replace('\r', ' ').replace('\n', ' ').replaceAll("\\s+", " ").trim();
        return cleaned.length() <= 96 ? cleaned : cleaned.substring(0, 96) + "...";
    }

    /**
     * Lists every equipment slot as "slot=item name" or "slot=empty" for the spawn log.
     */
    private static String equipmentSummary(FakePlayerEntity entity) {
        if (entity == null) {
            return "null";
        }

        List<String> parts = new ArrayList<>();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            String item = entity.m_6844_(slot).m_41619_() ? "empty" : entity.m_6844_(slot).m_41786_().getString();
            parts.add(slot.m_20751_() + "=" + item);
        }
        return String.join(",", parts);
    }
}
