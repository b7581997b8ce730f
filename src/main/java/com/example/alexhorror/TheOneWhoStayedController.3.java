package com.example.alexhorror;
import com.example.alexhorror.sign.SignController;
import com.example.alexhorror.sign.TheOneWhoStayedLlmBridge;
import com.example.alexhorror.voice.VoiceClipStore;
import com.example.alexhorror.voice.VoicePlaybackService;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "alexhorror", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TheOneWhoStayedController {
    private static Scene activeScene;
    private static final Set<UUID> SESSION_COMPLETED_COPIES = ServerScopedState.clearedOnServerStop(new HashSet<>());
    private static long lastNaturalGateLogTick;
    private static String lastNaturalGateLogSignature = "";

    private enum ReplyBodyMode {
        NONE,
        TEXT,
        VOICE
    }

    private record ReplyRequest(UUID playerId, String message, boolean forcedWrong, long queuedTick, long queuedAtMs, long speechEndedAtMs, long earliestReplyTick, int priority, String source) {

    }
    private record PendingReply(ReplyRequest request, String reply, boolean usedFallback, long generatedTick,
            int typingDelayTicks) {

    }

    private record LiveVoiceDecision(boolean accepted, String reason, int score) {

        static LiveVoiceDecision accept(String reason, int score) {
            return new LiveVoiceDecision(true, reason, score);
        }

        static LiveVoiceDecision reject(String reason, int score) {
            return new LiveVoiceDecision(false, reason, score);
        }

    }

    private record Candidate(PlayerDataStorage.PlayerData data, int communicationSamples, int approvedClipCount,
            long recentLeaveMs, boolean copiedOnline) {

        String debugSummary() {
            return "eligible samples=" + communicationSamples + "/20"
                    + " clips=" + approvedClipCount + "/10"
                    + " recentLeave=" + recentLeaveMs + " online=" + copiedOnline;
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

    private static void deliverPendingReply(MinecraftServer server, Scene scene, PendingReply pending) {
        ServerPlayer addressed = onlinePlayer(server, pending.request.playerId());
        if (addressed == null || (!"chat_named".equals(pending.request.source()) && !isNearEntity(addressed, scene, 32.0))) {
            AlexHorrorMod.LOGGER.info("[TheOneWhoStayed] reply dropped copied={} playerId={} reason={} queuedRemaining={} prompt='{}'", scene.copiedName, pending.request.playerId(), addressed == null ? "addressed_offline" : "addressed_not_near_entity", scene.replies.size(), shortText(pending.request.message()));
            scene.nextReplyTick = gameTime(server) + 20L;
            clearReplyBody(scene, pending.request.playerId());
            return;
        }
        deliverReply(scene, addressed, pending.reply);
        rememberTurn(scene, new TheOneWhoStayedLlmBridge.Turn(true, scene.copiedName, pending.reply));
        int nextReplyDelayTicks;
        nextReplyDelayTicks = replyDelayTicks(pending.reply);
        scene.nextReplyTick = gameTime(server) + nextReplyDelayTicks;
        clearReplyBody(scene, pending.request.playerId());
        long deliveredMs = System.currentTimeMillis();
        AlexHorrorMod.LOGGER.info("{} reply delivered latency copied={} addressed={} source={} totalMs={} generatedToDeliveredTicks={} typingDelayTicks={} fallback={}", "[TEMP-TOWS-DIAG]", scene.copiedName, addressed.m_6302_(), pending.request.source(), Math.max(0L, deliveredMs - pending.request.queuedAtMs()), Math.max(0L, gameTime(server) - pending.generatedTick()), pending.typingDelayTicks, pending.usedFallback);
        AlexHorrorMod.LOGGER.info("[TheOneWhoStayed] reply delivered copied={} addressed={} fallback={} typingDelayTicks={} nextReplyInTicks={} reply='{}'", scene.copiedName, addressed.m_6302_(), pending.usedFallback, pending.typingDelayTicks, nextReplyDelayTicks, shortText(pending.reply));
    }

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

    private static boolean tryVoiceOnlyReply(MinecraftServer server, Scene scene, ServerPlayer addressed, ReplyRequest request) {
        boolean eligible;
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
                    long durationTicks = Math.max(20L, Math.round(clip.durationSeconds() * 20.0) + 12L);
                    scene.nextReplyTick = gameTime(server) + durationTicks;
                    scene.lastInteractionTick = gameTime(server);
                    scene.replyBodyMode = ReplyBodyMode.VOICE;
                    scene.replyBodyTargetId = addressed.m_20148_();
                    scene.replyBodyStartedTick = gameTime(server);
                    scene.replyBodyUntilTick = gameTime(server) + durationTicks;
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
            eligible = false;
        }
        return eligible;
    }

    private static boolean isVoiceOnlyPrompt(String prompt) {
        boolean eligible;
        if (prompt != null && !prompt.isBlank()) {
            String lower = prompt.toLowerCase(Locale.ROOT).trim();
            int words = lower.split("\\s+").length;
            if (words > 8 || lower.length() > 56) {
                eligible = false;
            } else {
                eligible = lower.matches(".*\\b(hi|hey|hello|yo|sup|ok|okay|yes|yeah|yep|sure|nah|no|wait|stop|come|follow)\\b.*") ? true : lower.matches(".*\\b(what|huh|why|where)\\b.*") && words <= 4;
            }
        } else {
            eligible = false;
        }

        return eligible;
    }

    private static CandidateResult buildCandidate(ServerPlayer target, @Nullable UUID forcedCopiedId, boolean debug) {
        if (target != null && target.m_20194_() != null) {
            if (activeScene != null) {
                return CandidateResult.fail("ALREADY_ACTIVE");
            } else if (!isDimensionAllowed(target.m_284548_())) {
                return CandidateResult.fail("DIMENSION_BLOCKED");
            } else if (!SignController.hasLlmApiKeyConfigured(target) && !debug) {
                return CandidateResult.fail("GROQ_KEY_MISSING");
            } else {
                List<ServerPlayer> witnesses = witnessGroup(target);
                if (witnesses.isEmpty()) {
                    return CandidateResult.fail("NO_WITNESS_GROUP");
                } else {
                    PlayerDataStorage storage = PlayerDataStorage.get(target.m_20194_().m_129783_());
                    List<Candidate> candidates = new ArrayList<>();
                    for (PlayerDataStorage.PlayerData data : storage.getAllPlayers()) {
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
        int communication = chat + voiceText;
        if (communication < 15 && !debug) {
            return null;
        }
        long recentLeave = mostRecentProximityToWitness(witnesses, data.uuid);
        if (recentLeave <= 0L && !debug) {
            return null;
        }
        return new Candidate(data, communication, approvedClips, recentLeave, onlinePlayer(server, data.uuid) != null);
    }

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
            if (samples < 15) {
                return "thin_data=" + samples + "/15";
            }
            long recentLeave = mostRecentProximityToWitness(witnesses, data.uuid);
            return recentLeave <= 0L ? "not_recently_with_group" : "eligible_unknown";
        }
    }

    private static void logNaturalGate(ServerPlayer target, CandidateResult result) {
        if (target != null && target.m_20194_() != null) {
            if (result != null) {
                long now = gameTime(target.m_20194_());
                String signature = ((String.valueOf(target.m_20148_()) + ":") + result.success() + ":") + result.reason();
                if (signature.equals(lastNaturalGateLogSignature) && now - lastNaturalGateLogTick < 600L) {
                    return;
                }

                lastNaturalGateLogTick = now;
                lastNaturalGateLogSignature = signature;
                if (result.success()) {
                    Candidate candidate = result.candidate();
                    AlexHorrorMod.LOGGER.info("[TheOneWhoStayedGate] eligible target={} copied={} witnesses={} samples={} clips={} recentLeaveMs={} copiedOnline={}", target.m_6302_(), candidate == null ? "unknown" : candidate.data.name, witnessNames(result.witnesses()), candidate == null ? -1 : candidate.communicationSamples, candidate == null ? -1 : candidate.approvedClipCount, candidate == null ? -1L : candidate.recentLeaveMs, candidate != null && candidate.copiedOnline);
                } else {
                    List<ServerPlayer> witnesses = target.m_20194_() == null ? List.of() : witnessGroup(target);
                    AlexHorrorMod.LOGGER.info("[TheOneWhoStayedGate] blocked target={} reason={} playerCount={} dimension={} witnesses={} rejected={}", target.m_6302_(), result.reason(), target.m_20194_().m_7416_(), target.m_9236_().m_46472_().m_135782_(), witnessNames(witnesses), witnesses.isEmpty() ? "no_witness_group" : candidateRejectionSummary(target, witnesses, null));
                }
            }
        }
    }

    private static void logForceFailure(@Nullable ServerPlayer target, @Nullable ServerPlayer copiedPlayer, String reason) {
        AlexHorrorMod.LOGGER.warn("[TheOneWhoStayed] force failed target={} copied={} reason={}", targetName(target), targetName(copiedPlayer), reason);
    }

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

    private static String submitLiveVoiceTranscript(@Nullable ServerPlayer speaker, String text, boolean finalTranscript, long speechEndedAtMs, String source) {
        boolean queued;
        if (activeScene == null) {
            return "rejected_no_active_scene";
        }
        Scene scene = activeScene;
        long ageMs = Math.max(0L, System.currentTimeMillis() - speechEndedAtMs);
        if (ageMs > 4000L) {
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
                queued = queueReply(scene, speaker, text, false, source, decision.score(), speechEndedAtMs);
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

}
