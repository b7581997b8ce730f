package com.example.alexhorror;

import com.example.alexhorror.entity.FakePlayerEntity;
import com.example.alexhorror.sign.Nicknames;
import com.example.alexhorror.sign.TheOneWhoStayedLlmBridge;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;
import java.util.stream.Collectors;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Core controller for TheOneWhoStayed horror scenario.
 *
 * {@link #start} spawns a fake-player entity copying another player at a hidden
 * spot near the witnesses; the scene drifts from NORMAL to WRONG over time and
 * is cleaned up once its entity goes missing.
 */
@Mod.EventBusSubscriber(modid = "alexhorror", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TheOneWhoStayedController {

    private static final Random RANDOM = new Random();

    private static Scene activeScene;

    private static long lastSocialSampleTick;

    private enum Phase {
        NORMAL,
        WRONG,
        ESCAPING,
        FLEEING,
        DEFENSIVE,
        VANISHING
    }

    private enum ReplyBodyMode {
        NONE,
        TEXT,
        VOICE
    }

    private record ReplyRequest(UUID playerId, String message, boolean forcedWrong,
                                long queuedTick,
                                long queuedAtMs,
                                long speechEndedAtMs,
                                long earliestReplyTick, int priority, String source) {}

    private record PendingReply(ReplyRequest request, String reply, boolean usedFallback,
                                long generatedTick, int typingDelayTicks) {}

    /** Candidate information gathered by the selection logic. */
    private record Candidate(PlayerDataStorage.PlayerData data,
                             int communicationSamples,
                             int approvedClipCount,
                             long recentLeaveMs,
                             boolean copiedOnline) {

        String debugSummary() {
            return "eligible samples=" + communicationSamples
                    + "/20"
                    + " clips=" + approvedClipCount
                    + "/10"
                    + " recentLeave=" + recentLeaveMs
                    + " online=" + copiedOnline;
        }
    }

    // ---------------------------------------------------------------
    // Entity damage and death
    // ---------------------------------------------------------------

    /**
     * Handles damage to the scene's fake player entity. Returns true when the
     * entity belongs to the active scene.
     */
    public static boolean onEntityHurt(FakePlayerEntity entity, DamageSource source, float amount) {
        if (entity == null || entity.m_9236_().f_46443_ || activeScene == null) return false;
        if (activeScene.entityId != entity.m_19879_()) return false;

        Scene scene = activeScene;
        scene.pressure += amount >= 3.0f ? 3 : 2;
        scene.lastInteractionTick = entity.m_9236_().m_46467_();

        if (source.m_7639_() instanceof ServerPlayer attacker) {
            scene.hostileTargetId = attacker.m_20148_();
            scene.knockbackUntilTick = entity.m_9236_().m_46467_() + 10L;
            applyHitKnockback(entity, attacker, amount);
            AlexHorrorMod.LOGGER.info("[TheOneWhoStayed] hurt copied={} attacker={} amount={} health={} pressure={} phase={}",
                    scene.copiedName, attacker.m_6302_(), amount, entity.m_21223_(), scene.pressure, scene.phase);
        } else {
            AlexHorrorMod.LOGGER.info("[TheOneWhoStayed] hurt copied={} source={} amount={} health={} pressure={} phase={}",
                    scene.copiedName, source.m_19385_(), amount, entity.m_21223_(), scene.pressure, scene.phase);
        }

        // Low health switches the copy to the defensive phase
        if (entity.m_21223_() <= 6.0f && scene.phase != Phase.DEFENSIVE) {
            scene.phase = Phase.DEFENSIVE;
            AlexHorrorMod.LOGGER.info("[TheOneWhoStayed] defensive copied={} health={} breakHealth={} hostileTarget={}",
                    scene.copiedName, entity.m_21223_(), 6.0f, scene.hostileTargetId);
            queueReply(scene, source.m_7639_() instanceof ServerPlayer p ? p : null,
                    "why did you do that?", true);
        }
        return true;
    }

    /**
     * Starts the vanish sequence when the scene's fake player entity dies.
     */
    public static boolean onEntityDeath(FakePlayerEntity entity) {
        if (entity == null || entity.m_9236_().f_46443_ || activeScene == null) return false;
        if (activeScene.entityId != entity.m_19879_()) return false;
        Scene scene = activeScene;
        AlexHorrorMod.LOGGER.info("[TheOneWhoStayed] death copied={} entityId={} phase={}",
                scene.copiedName, entity.m_19879_(), scene.phase);
        beginVanish(scene, "killed");
        return true;
    }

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
        double strength = amount >= 3.0f ? 0.42D : 0.32D;
        Vec3 current = entity.m_20184_();
        entity.m_21573_().m_26573_();
        entity.m_6858_(false);
        entity.m_20334_(
                current.f_82479_ * 0.35D + horizontal.f_82479_ * strength,
                Math.max(current.f_82480_, 0.30D),
                current.f_82481_ * 0.35D + horizontal.f_82481_ * strength);
        AlexHorrorMod.LOGGER.info("[TheOneWhoStayed] hit knockback copied={} attacker={} strength={} lockTicks={}",
                activeScene == null ? "unknown" : activeScene.copiedName,
                attacker.m_6302_(), String.format(Locale.ROOT, "%.2f", strength), 10L);
    }

    // ---------------------------------------------------------------
    // Addressing the copy
    // ---------------------------------------------------------------

    public static boolean isAddressedToCopy(ServerPlayer speaker, String message, boolean chat) {
        Scene scene = activeScene;
        if (scene == null || speaker == null || message == null || message.isBlank()) return false;
        if (speaker.m_20148_().equals(scene.copiedId) && !scene.debugSelfCopy) return false;
        if (evaluateAddressIntent(speaker, message, scene, true).accepted()) return true;
        return chat && (mentionsName(message, scene.copiedName)
                || mentionsName(message, Nicknames.nameFor(scene.server, scene.copiedId, null)));
    }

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
        if (event.phase != TickEvent.Phase.END || event.getServer() == null) return;
        MinecraftServer server = event.getServer();
        long now = gameTime(server);
        if (now - lastSocialSampleTick >= 40L) {
            lastSocialSampleTick = now;
            updateSocialProximity(server);
        }
        if (activeScene != null) tickScene(server, activeScene);
    }

    @SubscribeEvent
    public static void onPlayerChat(ServerChatEvent event) {
        Scene scene = activeScene;
        if (scene == null) return;
        ServerPlayer player = event.getPlayer();
        String message = event.getRawText();
        if (player == null || message == null || message.isBlank()) return;
        if (player.m_20148_().equals(scene.copiedId) && !scene.debugSelfCopy) {
            FakePlayerEntity entity = sceneEntity(scene);
            if (entity != null && !isNearWitnessGroup(player, scene)) {
                beginOnlineContradiction(scene, entity, "copied_real_chat");
            }
            return;
        }
        LiveVoiceDecision decision = evaluateAddressIntent(player, message, scene, true);
        boolean namedFromAfar = !decision.accepted()
                && player.m_6084_() && !player.m_5833_()
                && (mentionsName(message, scene.copiedName)
                || mentionsName(message, Nicknames.nameFor(scene.server, scene.copiedId, null)));
        if (decision.accepted() || namedFromAfar) {
            AlexHorrorMod.LOGGER.info("[TheOneWhoStayed] chat addressed player={} copied={} namedFromAfar={} text='{}'",
                    player.m_6302_(), scene.copiedName, namedFromAfar, shortText(message));
            queueReply(scene, player, message, false, namedFromAfar ? "chat_named" : "chat", decision.score());
        }
    }

    // ---------------------------------------------------------------
    // Scene start
    // ---------------------------------------------------------------

    private static ControllerResult start(ServerPlayer target, Candidate candidate,
                                          List<ServerPlayer> witnesses, boolean debug) {
        return start(target, candidate, witnesses, debug, false);
    }

    private static ControllerResult start(ServerPlayer target, Candidate candidate,
                                          List<ServerPlayer> witnesses, boolean debug,
                                          boolean debugSelfCopy) {
        if (activeScene != null) {
            AlexHorrorMod.LOGGER.warn("[TheOneWhoStayed] start failed reason=ALREADY_ACTIVE existingCopied={} target={}",
                    activeScene.copiedName, targetName(target));
            return ControllerResult.failure("ALREADY_ACTIVE");
        }
        if (target == null || candidate == null || witnesses == null || witnesses.isEmpty()) {
            AlexHorrorMod.LOGGER.warn("[TheOneWhoStayed] start failed reason=INVALID_INPUT target={} candidateNull={} witnessCount={}",
                    targetName(target), candidate == null, witnesses == null ? -1 : witnesses.size());
            return ControllerResult.failure("INVALID_INPUT");
        }

        AlexHorrorMod.LOGGER.info("[TheOneWhoStayed] start requested target={} copied={} copiedOnline={} debug={} witnesses={} samples={} clips={} dimension={}",
                target.m_6302_(), candidate.data.name, candidate.copiedOnline, debug,
                witnessNames(witnesses), candidate.communicationSamples, candidate.approvedClipCount,
                target.m_9236_().m_46472_().m_135782_());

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
                candidate.approvedClipCount >= 10,
                candidate.copiedOnline,
                debugSelfCopy
        );
        scene.lastInteractionTick = scene.startedTick;
        scene.normalEndsTick = scene.startedTick + 20L * 60 * 4 + RANDOM.nextInt(20 * 60 * 4 + 1);
        activeScene = scene;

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
        if (level == null || sceneEntity(scene) == null) {
            AlexHorrorMod.LOGGER.warn("[TheOneWhoStayed] entity missing copied={} entityId={} entityUuid={} sceneLevel={} activePhase={}",
                    scene.copiedName, scene.entityId, scene.entityUuid,
                    level == null ? "null" : level.m_46472_().m_135782_(), scene.phase);
            cleanup(scene, "entity_missing", false);
        }
    }

    private static void processReplies(MinecraftServer server, Scene scene) {
        long now = gameTime(server);
        if (scene.pendingReply != null) {
            long typingReadyTick = scene.pendingReply.generatedTick + scene.pendingReply.typingDelayTicks;
            long readyTick = Math.max(Math.max(scene.pendingReply.request.earliestReplyTick(), scene.nextReplyTick),
                    typingReadyTick);
            if (now < readyTick) return;
            deliverPendingReply(server, scene, scene.pendingReply);
            scene.pendingReply = null;
            return;
        }
        if (scene.replyInFlight || scene.replies.isEmpty()) return;

        ReplyRequest request = scene.replies.poll();
        if (request == null) return;
        ServerPlayer addressed = onlinePlayer(server, request.playerId);
        if (!canStillAnswer(scene, addressed, request)) {
            AlexHorrorMod.LOGGER.info("[TheOneWhoStayed] reply dropped copied={} playerId={} reason={} queuedRemaining={} prompt='{}'",
                    scene.copiedName, request.playerId,
                    addressed == null ? "addressed_offline" : "addressed_not_near_entity",
                    scene.replies.size(), shortText(request.message));
            return;
        }
        if (tryVoiceOnlyReply(server, scene, addressed, request)) return;
        long llmStartMs = System.currentTimeMillis();

        scene.replyInFlight = true;
        scene.inFlightRequest = request;
        scene.replyBodyMode = ReplyBodyMode.TEXT;
        scene.replyBodyTargetId = request.playerId();
        scene.replyBodyStartedTick = now;
        captureReplyFreeze(scene);
        scene.lastInteractionTick = now;

        boolean wrong = request.forcedWrong || scene.phase != Phase.NORMAL || scene.pressure >= 5;
        String fallback = deterministicReply(scene.copiedName, request.message, scene.pressure, wrong);
        List<String> style = styleSamples(server, scene.copiedId);
        List<TheOneWhoStayedLlmBridge.Turn> conversation = conversationUpTo(scene, addressed, request);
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

        TheOneWhoStayedLlmBridge.generateReply(keyOwner, scene.copiedName,
                addressedLabel(scene, addressed), conversation, style, situation(scene), wrong, fallback)
                .thenAccept(reply -> server.execute(() -> {
                    if (activeScene != scene) return;
                    long llmDoneMs = System.currentTimeMillis();
                    scene.replyInFlight = false;
                    if (scene.inFlightRequest != request) {
                        AlexHorrorMod.LOGGER.info("[TheOneWhoStayed] reply discarded copied={} reason=player_kept_talking reply='{}'",
                                scene.copiedName, shortText(reply));
                        return;
                    }
                    scene.inFlightRequest = null;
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
                    scene.pendingReply = new PendingReply(request, finalReply, finalReply.equals(fallback),
                            gameTime(server), typingDelayTicks);
                }));
    }

    private record LiveVoiceDecision(boolean accepted, String reason, int score) {
        static LiveVoiceDecision accept(String reason, int score) {
            return new LiveVoiceDecision(true, reason, score);
        }

        static LiveVoiceDecision reject(String reason, int score) {
            return new LiveVoiceDecision(false, reason, score);
        }
    }
}
