package com.example.alexhorror;

import com.example.alexhorror.entity.FakePlayerEntity;
import com.example.alexhorror.sign.TheOneWhoStayedLlmBridge;
import com.example.alexhorror.voice.VoiceClipStore;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "alexhorror", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TheOneWhoStayedController {
    private static final Random RANDOM = new Random();

    private enum Phase {
        NORMAL,
        WRONG,
        ESCAPING,
        FLEEING,
        DEFENSIVE,
        VANISHING
    }

    private enum FollowMode {
        IDLE,
        WALK,
        RUN,
        CATCH_UP
    }

    private enum ReplyBodyMode {
        NONE,
        TEXT,
        VOICE
    }

    private static final class Scene {
        final MinecraftServer server;
        final UUID targetId;
        final PlayerDataStorage.PlayerData copiedData;

        final UUID copiedId;

        final String copiedName;

        final Set<UUID> witnessIds;
        int entityId;

        UUID entityUuid;

        final long startedTick;

        final boolean voicePlaybackEnabled;

        final boolean debugSelfCopy;

        boolean copiedWasOnline;

        final ArrayDeque<ReplyRequest> replies = new ArrayDeque<>();

        final List<TheOneWhoStayedLlmBridge.Turn> conversation = new ArrayList<>();

        Phase phase = Phase.NORMAL;

        int pressure;

        long lastInteractionTick;

        long normalEndsTick;

        long nextReplyTick;

        boolean replyInFlight;

        ReplyRequest inFlightRequest;

        PendingReply pendingReply;

        long vanishMessageTick;

        boolean vanishLeaveSent;
        UUID hostileTargetId;

        int lastAttackTick;

        BlockPos fleeTarget;

        long lastFleeRetargetLogTick;

        FollowMode lastFollowMode = FollowMode.IDLE;

        long liveVoiceAccepted;

        long liveVoiceRejected;

        long liveVoiceDropped;

        String lastLiveVoiceDecision = "none";

        boolean onlineContradictionAnnounced;

        ReplyBodyMode replyBodyMode = ReplyBodyMode.NONE;

        UUID replyBodyTargetId;

        long replyBodyStartedTick;

        long replyBodyUntilTick;

        boolean replyFreezeCaptured;

        float replyFreezeYRot;
        float replyFreezeHeadYaw;

        float replyFreezeBodyYaw;

        float replyFreezeXRot;

        long lastReplyBodyLogTick;

        long knockbackUntilTick;

        int escapeStuckTicks;

        Vec3 lastEscapeCheckPos;

        long escapeCooldownUntilTick;

        long escapeStartedTick;

        Phase escapeReturnPhase;
        boolean escapeDigOutActive;

        long escapeDigOutPauseUntilTick;

        BlockPos escapeTargetBlock;

        BlockPos escapeStepTarget;

        float escapeProgress;

        int escapeTicks;

        int escapeCrackStage = -1;
        int escapeHitSoundTicks;

        ItemStack escapePreviousMainHand = ItemStack.f_41583_;
        ItemStack escapeMiningTool = ItemStack.f_41583_;

        BlockPos escapeStepPending;

        long escapeStepUntilTick;

        List<ItemStack> copiedInventory;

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

    private record ReplyRequest(UUID playerId, String message, boolean forcedWrong, long queuedTick,
            long queuedAtMs,
            long speechEndedAtMs,
            long earliestReplyTick,
            int priority,
            String source) {
    }

    private record PendingReply(
            ReplyRequest request,
            String reply,
            boolean usedFallback,
            long generatedTick,
            int typingDelayTicks
    ) {
    }

    private record SocialSample(UUID a, UUID b, long timeMs) {
    }

    // Orders the two ids so that (a, b) and (b, a) give the same key.
    private record PairKey(UUID a, UUID b) {
        PairKey {
            if (a != null && b != null && a.compareTo(b) > 0) {
                UUID oldA = a;
                a = b;
                b = oldA;
            }
        }
    }

    private record Candidate(
            PlayerDataStorage.PlayerData data,
            int communicationSamples,
            int approvedClipCount,
            long recentLeaveMs,
            boolean copiedOnline
    ) {
        String debugSummary() {
            return "eligible samples=" + communicationSamples + "/20 clips=" + approvedClipCount + "/10 recentLeave="
                    + recentLeaveMs
                    + " online=" + copiedOnline;
        }
    }

    private record CandidateResult(
            boolean success,
            @Nullable Candidate candidate,
            List<ServerPlayer> witnesses,
            String reason
    ) {
        static CandidateResult ok(Candidate candidate, List<ServerPlayer> witnesses) {
            return new CandidateResult(true, candidate, witnesses, "");
        }

        static CandidateResult fail(String reason) {
            return new CandidateResult(false, null, List.of(), reason);
        }
    }

    private record EscapePlan(BlockPos blockToMine, BlockPos stepTarget) {
    }

    private record LiveVoiceDecision(boolean accepted, String reason, int score) {
        static LiveVoiceDecision accept(String reason, int score) {
            return new LiveVoiceDecision(true, reason, score);
        }

        static LiveVoiceDecision reject(String reason, int score) {
            return new LiveVoiceDecision(false, reason, score);
        }
    }

    private static Vec3 projectedFollowTarget(ServerPlayer focus, Vec3 movement, FollowMode mode, double distance) {
        Vec3 target = focus.m_20182_();
        if (mode == FollowMode.IDLE) {
            return target;
        }

        Vec3 horizontal = new Vec3(movement.f_82479_, 0.0D, movement.f_82481_);
        double speed = horizontal.m_82553_();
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

        if (lower.contains("where") || lower.contains("left")) {
            return "i was still here";
        }
        if (lower.contains("real") || lower.contains("fake")) {
            return "why are you asking me that";
        }
        return "you already said that";
    }

    static int replyDelayTicks(String reply) {
        int words = reply == null || reply.isBlank() ? 1 : reply.trim().split("\\s+").length;
        int chars = reply == null ? 0 : reply.trim().length();
        int jitter = RANDOM.nextInt(13);
        return Math.max(28, Math.min(130, 18 + words * 5 + chars / 14 + jitter));
    }

    static int promptDelayTicks(String prompt) {
        return promptDelayTicks(prompt, "chat");
    }

    static int promptDelayTicks(String prompt, String source) {
        if (prompt == null || prompt.isBlank()) {
            return 30;
        }

        int words = wordCount(prompt);
        int chars = prompt.trim().length();
        if (isVoiceReplySource(source)) {
            int jitter = RANDOM.nextInt(6);
            return Math.max(8, Math.min(36, 8 + words * 2 + chars / 20 + jitter));
        }

        int jitter = RANDOM.nextInt(16);
        return Math.max(30, Math.min(90, 24 + words * 5 + chars / 9 + jitter));
    }

    static int textTypingDelayTicks(String reply) {
        return textTypingDelayTicks(reply, "chat");
    }

    static int textTypingDelayTicks(String reply, String source) {
        if (reply == null || reply.isBlank()) {
            return 24;
        }

        int words = wordCount(reply);
        int chars = reply.trim().length();
        if (isVoiceReplySource(source)) {
            int jitter = RANDOM.nextInt(8);
            return Math.max(18, Math.min(90, 16 + words * 3 + chars / 24 + jitter));
        }

        int jitter = RANDOM.nextInt(10);
        return Math.max(24, Math.min(120, 24 + words * 4 + chars / 20 + jitter));
    }

    private static int wordCount(String text) {
        return text == null || text.isBlank() ? 0 : text.trim().split("\\s+").length;
    }

    private static boolean isVoiceReplySource(String source) {
        return source != null && source.toLowerCase(Locale.ROOT).contains("voice");
    }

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
        String activity = scene.phase == Phase.ESCAPING || scene.escapeDigOutActive
                ? "digging out of a hole someone trapped you in"
                : "hanging around with the group";

        return "holding " + (held.m_41619_() ? "nothing" : held.m_41786_().getString())
                + "; " + (level.m_45527_(pos.m_7494_()) ? "outside" : "underground")
                + " in " + biome
                + "; " + (level.m_46461_() ? "daytime" : "night") + (level.m_46471_() ? ", raining" : "")
                + "; " + activity;
    }

    private static List<String> styleSamples(MinecraftServer server, UUID copiedId) {
        List<String> all = new ArrayList<>(PlayerMemoryStore.getRecentMessages(server, copiedId, 12));
        all.addAll(VoiceTranscriptMemoryStore.getRecentContextEligibleTranscripts(server, copiedId, 8));
        VoiceClipStore.getApprovedTranscriptSnippets(copiedId, 10)
                .forEach(snippet -> all.add(snippet.text()));
        all.removeIf(sample -> !isCopyableStyleSample(sample));
        return all;
    }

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

    private static boolean isDimensionAllowed(ServerLevel level) {
        if (level == null) {
            return false;
        }
        if (level.m_46472_().equals(Level.f_46430_)) {
            return false;
        }
        return level.m_46472_().equals(Level.f_46428_) || level.m_46472_().equals(Level.f_46429_);
    }

    private static void zeroDropChances(FakePlayerEntity entity) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            entity.m_21409_(slot, 0.0F);
        }
    }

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

    private static long gameTime(MinecraftServer server) {
        return server == null ? 0L : server.m_129783_().m_46467_();
    }

    private static String targetName(@Nullable ServerPlayer player) {
        return player == null ? "null" : player.m_6302_();
    }

    private static String playerName(@Nullable Player player) {
        return player == null ? "null" : player.m_6302_();
    }

    private static String witnessNames(List<ServerPlayer> witnesses) {
        if (witnesses == null || witnesses.isEmpty()) {
            return "[]";
        }

        return witnesses.stream()
                .map(player -> player.m_6302_() + "@" + posString(player.m_20183_()))
                .collect(Collectors.joining(",", "[", "]"));
    }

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

    private static String posString(@Nullable BlockPos pos) {
        return pos == null ? "null" : pos.m_123341_() + "," + pos.m_123342_() + "," + pos.m_123343_();
    }

    private static String vecString(Vec3 vec) {
        if (vec == null) {
            return "null";
        }
        return String.format(Locale.ROOT, "%.1f,%.1f,%.1f", vec.f_82479_, vec.f_82480_, vec.f_82481_);
    }

    private static String shortText(String text) {
        if (text == null) {
            return "null";
        }
        String cleaned = text.replace('\r', ' ').replace('\n', ' ').replaceAll("\\s+", " ").trim();
        return cleaned.length() <= 96 ? cleaned : cleaned.substring(0, 96) + "...";
    }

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
