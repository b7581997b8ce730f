package com.example.alexhorror;

import com.example.alexhorror.entity.FakePlayerEntity;
import com.example.alexhorror.sign.TheOneWhoStayedLlmBridge;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.annotation.Nullable;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "alexhorror", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TheOneWhoStayedController {

    private enum Phase { NORMAL, WRONG, ESCAPING, FLEEING, DEFENSIVE, VANISHING }

    private record ReplyRequest(UUID playerId, String message, boolean forcedWrong,
                                long queuedTick, long queuedAtMs, long speechEndedAtMs, long earliestReplyTick,
                                int priority, String source) {
    }

    private record LiveVoiceDecision(boolean accepted, String reason, int score) {
        static LiveVoiceDecision accept(String reason, int score) {
            return new LiveVoiceDecision(true, reason, score);
        }

        static LiveVoiceDecision reject(String reason, int score) {
            return new LiveVoiceDecision(false, reason, score);
        }
    }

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
        if (scene == null || speaker == null || message == null || message.isBlank()) {
            if (scene != null) {
                AlexHorrorMod.LOGGER.info("[TheOneWhoStayed] reply not queued copied={} reason=invalid_input player={} messageBlank={}",
                        scene.copiedName, playerName(speaker), message == null || message.isBlank());
            }
            return false;
        }
        if (scene.replies.size() >= 5 && !dropLowerPriorityReply(scene, priority)) {
            AlexHorrorMod.LOGGER.info("[TheOneWhoStayed] reply not queued copied={} reason=queue_full player={} queued={} prompt='{}'",
                    scene.copiedName, playerName(speaker), scene.replies.size(), shortText(message));
            return false;
        }
        scene.pressure += pressureFrom(message);
        String conversationText = message.trim();
        long now = gameTime(scene.server);
        long queuedAtMs = System.currentTimeMillis();
        // A speaker who keeps talking before being answered gets one merged request instead of several.
        ReplyRequest sameSpeaker = takeUnansweredRequest(scene, speaker.m_20148_());
        if (sameSpeaker != null) {
            conversationText = mergedMessage(sameSpeaker.message(), conversationText);
            priority = Math.max(priority, sameSpeaker.priority());
            forcedWrong |= sameSpeaker.forcedWrong();
            queuedAtMs = sameSpeaker.queuedAtMs();
        }
        rememberPlayerTurn(scene, speaker.m_6302_(), message.trim(), sameSpeaker != null);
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
        if (scene.inFlightRequest != null && scene.inFlightRequest.playerId().equals(playerId)) {
            ReplyRequest pending = scene.inFlightRequest;
            scene.inFlightRequest = null;
            return pending;
        }
        return null;
    }

    static String mergedMessage(String first, String second) {
        String merged = first.trim() + " " + second.trim();
        // Keep only the most recent 240 characters.
        return merged.length() <= 240 ? merged : merged.substring(merged.length() - 240).trim();
    }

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

    private static void rememberTurn(Scene scene, TheOneWhoStayedLlmBridge.Turn turn) {
        scene.conversation.add(turn);
        while (scene.conversation.size() > 12) {
            scene.conversation.remove(0);
        }
    }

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

    private static int pressureFrom(String answer) {
        String lower = answer == null ? "" : answer.toLowerCase(Locale.ROOT);
        int pressure = 0;
        if (lower.contains("real") || lower.contains("actually you") || lower.contains("fake")) pressure += 2;
        if (lower.contains("where") || lower.contains("left") || lower.contains("offline") || lower.contains("logged")) pressure += 2;
        if (lower.contains("alex") || lower.contains("herobree")) pressure += 1;
        return pressure;
    }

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
        final double maximumVoiceDistance = 7.0D;
        if (distance > maximumVoiceDistance) return LiveVoiceDecision.reject("rejected_not_near", 0);

        String normalized = text.toLowerCase(Locale.ROOT).trim();
        boolean copiedName = normalized.contains(scene.copiedName.toLowerCase(Locale.ROOT));
        boolean direct = hasDirectAddressWord(normalized);
        boolean greeting = normalized.matches(".*\\b(hi|hey|hello|yo|sup)\\b.*");
        boolean shortFragment = normalized.matches("\\s*(what|huh|hm|hmm|bro|wait)\\s*[?.!]*\\s*");
        double gaze = gazeDot(speaker, entity);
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

        if (copiedName && distance <= 6.0) return LiveVoiceDecision.accept("accepted_name", score);
        if (direct && distance <= 6.0 && (gaze >= 0.70 || score >= 58)) {
            return LiveVoiceDecision.accept("accepted_direct_gaze", score);
        }
        if (greeting && distance <= 4.5 && gaze >= 0.82) {
            return LiveVoiceDecision.accept("accepted_greeting_gaze", score);
        }
        if (shortFragment && distance <= 3.0 && gaze >= 0.92) {
            return LiveVoiceDecision.accept("accepted_vague_close_gaze", score);
        }
        if (score >= 72) return LiveVoiceDecision.accept("accepted_intent_score", score);
        return LiveVoiceDecision.reject("rejected_no_address_intent", score);
    }

    static boolean mentionsName(String message, String name) {
        if (message == null || name == null || name.isBlank()) return false;
        String pattern = "(?<![a-z0-9_])" + Pattern.quote(name.toLowerCase(Locale.ROOT)) + "(?![a-z0-9_])";
        return Pattern.compile(pattern).matcher(message.toLowerCase(Locale.ROOT)).find();
    }

    private static boolean canStillAnswer(Scene scene, @Nullable ServerPlayer watcher, ReplyRequest request) {
        return watcher != null && ("chat_named".equals(request.source()) || isNearEntity(watcher, scene, 8.0));
    }

    static boolean hasDirectAddressWord(String lower) {
        if (lower == null) return false;
        return lower.matches(".*\\b(you|u|your|ur|yours|where|why|come|follow|stop|look|talk|speak|whisper|private)\\b.*");
    }

    // Dot product of the speaker's look direction and the direction to the entity's middle.
    private static double gazeDot(ServerPlayer speaker, FakePlayerEntity entity) {
        Vec3 toEntity = entity.m_20182_()
                .m_82520_(0.0D, entity.m_20206_() * 0.5D, 0.0D)
                .m_82546_(speaker.m_146892_());
        if (toEntity.m_82556_() <= 1.0E-6D) return 1.0D;
        return speaker.m_20154_().m_82541_().m_82526_(toEntity.m_82541_());
    }
    private static boolean shouldExpireOrFlee(FakePlayerEntity entity, Scene scene, long now) {
        if (now - scene.startedTick > 20L * 60L * 16L) return true;
        if (now - scene.lastInteractionTick > 20L * 60L * 8L && now - scene.startedTick > 20L * 60L * 4L) return true;
        ServerPlayer nearest = nearestWitness(entity, scene);
        if (nearest == null) return firstRestageWitness(scene) == null;
        return nearest.m_20270_(entity) > 160.0D;
    }

    private static void beginFlee(Scene scene, FakePlayerEntity entity) {
        if (scene.phase == Phase.FLEEING || scene.phase == Phase.VANISHING) return;
        scene.phase = Phase.FLEEING;
        scene.fleeTarget = findFleeTarget(entity);
        scene.lastInteractionTick = entity.m_9236_().m_46467_();
        entity.m_6858_(true);
        AlexHorrorMod.LOGGER.info("[TheOneWhoStayed] flee started copied={} entityPos={} fleeTarget={} witnesses={} pressure={}",
                scene.copiedName, posString(entity.m_20183_()), posString(scene.fleeTarget), witnessNames(witnesses(scene)), scene.pressure);
        if (scene.fleeTarget != null) {
            entity.m_21573_().m_26519_(scene.fleeTarget.m_123341_() + 0.5D, scene.fleeTarget.m_123342_(), scene.fleeTarget.m_123343_() + 0.5D, 1.25D);
        }
    }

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

    private static void tickFlee(FakePlayerEntity entity, Scene scene) {
        long now = entity.m_9236_().m_46467_();
        ServerPlayer watcher = nearestWitness(entity, scene);
        if (maybeBeginEscapeMining(entity, scene, watcher, now, true)) return;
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

}
