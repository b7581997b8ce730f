/*
 * Builds a fixed table of response packs when the class loads, then resolves an observed event to
 * one of them. resolveDetailed tries a chain of lookups in order: direct invocation with no event,
 * the exact event/phase/observability key, the same key with phase "*", the event's fallback pool
 * id mapped to a pack id, a generic integration pack for "integration:" event keys, and finally a
 * generic audio or visual pack chosen by observability. The first match wins, and the result
 * carries a label naming the step that produced it. Each pack sits in one map under both its id
 * and a composite key built by key(), so id lookups and event lookups share it. Every pack gets
 * the same banned-phrase set.
 */
package com.example.alexhorror.sign;

import com.example.alexhorror.sign.AlexEventReactionRouter.ReactionCategory;
import com.example.alexhorror.sign.ObservedAlexEventContext.Observability;
import com.example.alexhorror.sign.SignThreatIntensityPolicy.ThreatLevel;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static com.example.alexhorror.sign.AlexEventReactionRouter.ReactionCategory.ACKNOWLEDGEMENT;
import static com.example.alexhorror.sign.AlexEventReactionRouter.ReactionCategory.CONFUSION_QUESTION;
import static com.example.alexhorror.sign.AlexEventReactionRouter.ReactionCategory.ESCAPE_PLEA;
import static com.example.alexhorror.sign.AlexEventReactionRouter.ReactionCategory.FEAR_STARTLE;
import static com.example.alexhorror.sign.ObservedAlexEventContext.Observability.AUDIO;
import static com.example.alexhorror.sign.ObservedAlexEventContext.Observability.DIRECT_MESSAGE;
import static com.example.alexhorror.sign.ObservedAlexEventContext.Observability.MIXED;
import static com.example.alexhorror.sign.ObservedAlexEventContext.Observability.SIGN_READ;
import static com.example.alexhorror.sign.ObservedAlexEventContext.Observability.VISUAL;
import static com.example.alexhorror.sign.ObservedAlexEventContext.Observability.WORLD_CHANGE;
import static com.example.alexhorror.sign.SignThreatIntensityPolicy.ThreatLevel.HIGH;
import static com.example.alexhorror.sign.SignThreatIntensityPolicy.ThreatLevel.LOW;
import static com.example.alexhorror.sign.SignThreatIntensityPolicy.ThreatLevel.MEDIUM;

final class ResponsePackRegistry {

    /**
     * Pairs the chosen pack with a label for the resolution step that found it; pack may be null,
     * as in the "no_event" and "no_pack" outcomes.
     */
    record ResponsePackResolution(AlexResponsePack pack, String source) {
        ResponsePackResolution {
            // A null or blank label becomes "unknown", so the label is never null or empty.
            source = source == null || source.isBlank() ? "unknown" : source;
        }
    }

    /**
     * Drops the label. The result is null when resolveDetailed finds nothing.
     */
    static AlexResponsePack resolve(SignResponseMode mode, ObservedAlexEventContext event) {
        return resolveDetailed(mode, event).pack();
    }

    static ResponsePackResolution resolveDetailed(SignResponseMode mode, ObservedAlexEventContext event) {
        // The mode matters only here. With an event present, DIRECT_INVOCATION goes through the
        // same event matching as any other mode.
        if (mode == SignResponseMode.DIRECT_INVOCATION && event == null) {
            return new ResponsePackResolution(PACKS.get("direct_invocation"), "direct_invocation");
        }
        if (event == null) {
            return new ResponsePackResolution(null, "no_event");
        }
        // key() lowercases and fills gaps. For example, event key "TheOtherAlex:Behind_You", phase
        // null and AUDIO give "theotheralex:behind_you|*|audio". Every registered pack uses phase
        // "*", so an event with no phase already matches here.
        String exactPhaseKey = key(event.eventKey(), event.eventPhase(), event.observability());
        AlexResponsePack exact = PACKS.get(exactPhaseKey);
        if (exact != null) {
            return new ResponsePackResolution(exact, "event_phase_exact");
        }
        // An event with phase "start" misses the exact step but matches here. For example,
        // "theotheralex:behind_you" with AUDIO becomes "theotheralex:behind_you|*|audio".
        AlexResponsePack wildcard = PACKS.get(key(event.eventKey(), "*", event.observability()));
        if (wildcard != null) {
            return new ResponsePackResolution(wildcard, "event_key_observability");
        }
        String fallbackPool = event.fallbackPoolId();
        if (fallbackPool != null && !fallbackPool.isBlank()) {
            // Lowercased to match the keys written by mapFallbackPool. The mapped value is a pack
            // id, which register stored as a PACKS key. The label below keeps the pool id's
            // original casing.
            String packId = FALLBACK_POOL_TO_PACK_ID.get(fallbackPool.toLowerCase(Locale.ROOT));
            if (packId != null) {
                AlexResponsePack fallback = PACKS.get(packId);
                if (fallback != null) {
                    return new ResponsePackResolution(fallback, "fallback_pool_map:" + fallbackPool);
                }
            }
        }
        // This prefix test uses the raw event key, so it is case-sensitive, unlike the lowercased
        // map lookups above.
        if (event.eventKey().startsWith("integration:")) {
            return new ResponsePackResolution(PACKS.get("integration:generic_mixed"), "generic_integration_final:event_key_unmapped");
        }
        // AUDIO gets the audio pack, and VISUAL, MIXED and WORLD_CHANGE share the visual pack.
        // Every other value, such as SIGN_READ or DIRECT_MESSAGE, gets null and the "no_pack"
        // label.
        AlexResponsePack generic = switch (event.observability()) {
            case AUDIO -> PACKS.get("theotheralex:generic_audio");
            case VISUAL, MIXED, WORLD_CHANGE -> PACKS.get("theotheralex:generic_visual");
            default -> null;
        };
        // The label names the event's observability, not the pack's. A WORLD_CHANGE event gets the
        // visual pack labelled "generic_world_change_final:event_key_unmapped".
        return new ResponsePackResolution(generic, generic == null ? "no_pack" : "generic_" + event.observability().name().toLowerCase(Locale.ROOT) + "_final:event_key_unmapped");
    }

    /**
     * Passed unchanged by pack() to every pack, so all packs share one banned set. The entries are
     * lowercase and have no apostrophes.
     */
    private static final Set<String> GENERIC_BANNED = Set.of(
            "i am behind you",
            "im behind you",
            "i am still here",
            "im still here",
            "i am here again",
            "im here again",
            "i can see you",
            "you are not alone"
    );

    /**
     * Holds each pack twice, once under its id and once under key(eventKey, phase, observability).
     * It is written only by register during static initialisation.
     */
    private static final Map<String, AlexResponsePack> PACKS = new HashMap<>();
    /**
     * Keys are lowercased fallback pool ids; values are pack ids looked up in PACKS at resolve
     * time.
     */
    private static final Map<String, String> FALLBACK_POOL_TO_PACK_ID = new HashMap<>();

    static {
        // Mapping before registering is fine because targets are resolved only at lookup time.
        // Each of the nine targets is registered below.
        mapFallbackPool("alex_sudden_breath_audio", "theotheralex:alex_sudden_breath/audio");
        mapFallbackPool("alex_breathing_audio", "theotheralex:alex_breathing/audio");
        mapFallbackPool("footsteps_behind_audio", "theotheralex:footsteps_behind/audio");
        mapFallbackPool("cave_ambience_audio", "theotheralex:cave_ambience/audio");
        mapFallbackPool("distant_glimpse_visual", "theotheralex:distant_glimpse/visual");
        mapFallbackPool("staring_entity_visual", "theotheralex:staring_entity/visual");
        mapFallbackPool("voice_echo_audio", "theotheralex:voice_echo/audio");
        mapFallbackPool("integration_anomaly_rephased_run_warning", "integration:anomaly_rephased:run_warning/mixed");
        mapFallbackPool("integration_event", "integration:generic_mixed");
        // Arguments run id, event key, phase, observability, reaction categories, moves,
        // vocabulary, facts, intensity ceiling, fallback lines. A later pack with the same id or
        // composite key would replace an earlier one in PACKS.
        register(pack("theotheralex:behind_you/audio", "theotheralex:behind_you", "*", AUDIO, Set.of(FEAR_STARTLE, CONFUSION_QUESTION), Set.of("confirm_audio", "pressure_behind"), Set.of("heard", "hear", "sound", "behind", "close", "alex"), Set.of("Player heard Alex behind them."), MEDIUM, List.of("you heard me", "i was close", "you still listened")));
        register(pack("theotheralex:right_behind_you/visual", "theotheralex:right_behind_you", "*", VISUAL, Set.of(FEAR_STARTLE, CONFUSION_QUESTION), Set.of("confirm_visual", "pressure_seen"), Set.of("saw", "seen", "behind", "turned", "late", "alex"), Set.of("Player visibly saw Alex after the Right Behind You reveal."), MEDIUM, List.of("you turned too late", "you saw enough", "she was there")));
        register(pack("theotheralex:alex_breathing/audio", "theotheralex:alex_breathing", "*", AUDIO, Set.of(FEAR_STARTLE, CONFUSION_QUESTION), Set.of("confirm_audio", "pressure_listening"), Set.of("heard", "hear", "listening", "breath", "breathing", "sound", "close", "still"), Set.of("Player heard Alex breathing nearby."), LOW, List.of("you heard breathing", "it was close", "keep listening")));
        register(pack("theotheralex:alex_sudden_breath/audio", "theotheralex:alex_sudden_breath", "*", AUDIO, Set.of(FEAR_STARTLE, CONFUSION_QUESTION), Set.of("confirm_audio", "pressure_listening"), Set.of("heard", "hear", "breath", "breathing", "sound", "behind", "sudden", "close"), Set.of("Player heard Alex breathe suddenly behind them."), MEDIUM, List.of("you heard breathing", "it was behind you", "too close")));
        register(pack("theotheralex:distant_glimpse/visual", "theotheralex:distant_glimpse", "*", VISUAL, Set.of(CONFUSION_QUESTION, ACKNOWLEDGEMENT, ESCAPE_PLEA), Set.of("confirm_visual", "deny_distance", "pressure_seen"), Set.of("saw", "seen", "glimpse", "watching", "turned", "late", "alex", "there"), Set.of("Player visibly saw Alex during a distant glimpse."), MEDIUM, List.of("you saw enough", "you turned too late", "she was there")));
        register(pack("theotheralex:footsteps_behind/audio", "theotheralex:footsteps_behind", "*", AUDIO, Set.of(FEAR_STARTLE, CONFUSION_QUESTION), Set.of("confirm_audio", "pressure_behind"), Set.of("heard", "hear", "footsteps", "steps", "behind", "sound", "close", "alex"), Set.of("Player heard footsteps behind them."), MEDIUM, List.of("you heard footsteps", "they stopped behind you", "do not turn late")));
        register(pack("theotheralex:voice_echo/audio", "theotheralex:voice_echo", "*", AUDIO, Set.of(CONFUSION_QUESTION, FEAR_STARTLE), Set.of("confirm_audio", "echo_back"), Set.of("heard", "hear", "voice", "echo", "sound", "again", "replayed"), Set.of("Player heard a replayed voice echo nearby."), MEDIUM, List.of("you heard yourself", "that voice came back", "listen to it again")));
        register(pack("theotheralex:cave_crying/audio", "theotheralex:cave_crying", "*", AUDIO, Set.of(CONFUSION_QUESTION, FEAR_STARTLE, ESCAPE_PLEA), Set.of("confirm_audio", "pressure_cave"), Set.of("heard", "hear", "listening", "sound", "crying", "cry", "below", "deeper", "outside", "left", "cave", "kept", "never", "enough"), Set.of("Player heard Alex crying nearby in a cave."), MEDIUM, List.of("you kept listening", "it was never outside", "you heard enough", "you should have left it below")));
        register(pack("theotheralex:cave_ambience/audio", "theotheralex:cave_ambience", "*", AUDIO, Set.of(CONFUSION_QUESTION, FEAR_STARTLE), Set.of("confirm_audio", "pressure_cave"), Set.of("heard", "hear", "cave", "ambience", "sound", "below", "dark", "alex"), Set.of("Player heard Alex-linked cave ambience."), LOW, List.of("the cave answered", "you heard it below", "keep listening")));
        register(pack("theotheralex:door_knocking/audio", "theotheralex:door_knocking", "*", AUDIO, Set.of(CONFUSION_QUESTION, FEAR_STARTLE), Set.of("confirm_audio", "pressure_door"), Set.of("door", "knock", "knocking", "heard", "hear", "open", "opened"), Set.of("Player heard Alex at a nearby door."), MEDIUM, List.of("you heard knocking", "the door answered", "keep it closed")));
        // Shares its event key with the audio door pack, but WORLD_CHANGE gives it a separate
        // composite key, "theotheralex:door_knocking|*|world_change".
        register(pack("theotheralex:door_knocking/world_change", "theotheralex:door_knocking", "*", WORLD_CHANGE, Set.of(CONFUSION_QUESTION, FEAR_STARTLE), Set.of("confirm_world_change", "pressure_door"), Set.of("door", "open", "opened", "knock", "knocking", "left", "answered"), Set.of("The player's door opened during door knocking."), MEDIUM, List.of("you left it open", "it opened anyway", "the door answered")));
        register(pack("theotheralex:ghost_mining/audio", "theotheralex:ghost_mining", "*", AUDIO, Set.of(CONFUSION_QUESTION, FEAR_STARTLE), Set.of("confirm_audio", "pressure_mining"), Set.of("heard", "hear", "mining", "mine", "blocks", "sound", "below", "cave"), Set.of("Player heard impossible mining nearby."), MEDIUM, List.of("you heard mining", "something mined back", "it was below you")));
        register(pack("theotheralex:staring_entity/visual", "theotheralex:staring_entity", "*", VISUAL, Set.of(CONFUSION_QUESTION, ACKNOWLEDGEMENT), Set.of("confirm_visual", "pressure_seen"), Set.of("saw", "seen", "staring", "entity", "watching", "alex", "there"), Set.of("A staring entity manifested for this player."), LOW, List.of("it watched back", "you saw it staring", "it was waiting")));
        register(pack("theotheralex:sign_read/sign_read", "theotheralex:sign_read", "*", SIGN_READ, Set.of(CONFUSION_QUESTION, ACKNOWLEDGEMENT), Set.of("confirm_sign", "pressure_sign"), Set.of("sign", "read", "found", "message", "placed", "came", "back"), Set.of("Player read an Alex sign."), LOW, List.of("you found it", "you read enough", "it was left for you")));
        register(pack("theotheralex:direct_reply/direct_message", "theotheralex:direct_reply", "*", DIRECT_MESSAGE, Set.of(CONFUSION_QUESTION, ACKNOWLEDGEMENT), Set.of("answer_invocation", "deflect_invocation"), Set.of("reply", "answered", "asked", "sign", "message", "alex"), Set.of("Alex replied directly to the player."), LOW, List.of("you asked first", "you got an answer", "read it again")));
        // The generic packs are also reachable by event key, e.g.
        // "theotheralex:generic_audio|*|audio", as well as by the final fallback in
        // resolveDetailed.
        register(pack("theotheralex:generic_audio", "theotheralex:generic_audio", "*", AUDIO, Set.of(CONFUSION_QUESTION, FEAR_STARTLE), Set.of("confirm_audio", "pressure_listening"), Set.of("heard", "hear", "sound", "listening", "close", "again"), Set.of("Player heard an Alex-linked event."), MEDIUM, List.of("you heard it", "it was close", "listen again")));
        register(pack("theotheralex:generic_visual", "theotheralex:generic_visual", "*", VISUAL, Set.of(CONFUSION_QUESTION, ACKNOWLEDGEMENT, ESCAPE_PLEA), Set.of("confirm_visual", "pressure_seen"), Set.of("saw", "seen", "watching", "turned", "late", "there", "alex"), Set.of("Player saw an Alex-linked event."), MEDIUM, List.of("you saw her", "you saw enough", "look again")));
        // The two integration packs are the only ones with a HIGH intensity ceiling.
        register(pack("integration:anomaly_rephased:run_warning/mixed", "integration:anomaly_rephased:run_warning", "*", MIXED, Set.of(CONFUSION_QUESTION, FEAR_STARTLE, ESCAPE_PLEA), Set.of("confirm_scene", "warn_without_attribution"), Set.of("run", "warning", "heard", "saw", "anomaly", "leave", "released"), Set.of("Player perceived the staged Anomaly run-warning event."), HIGH, List.of("you were warned", "run means run", "leave it behind")));
        register(pack("integration:generic_mixed", "integration:generic_mixed", "*", MIXED, Set.of(CONFUSION_QUESTION, FEAR_STARTLE, ESCAPE_PLEA), Set.of("confirm_scene", "warn_without_attribution"), Set.of("run", "warning", "heard", "saw", "anomaly", "leave", "close"), Set.of("Player perceived an integration event."), HIGH, List.of("you were warned", "run means run", "leave it behind")));
        // Its id "direct_invocation" is what resolveDetailed fetches for an event-less invocation.
        // Its event key gives a second entry, "theotheralex:direct_invocation|*|direct_message".
        register(pack("direct_invocation", "theotheralex:direct_invocation", "*", DIRECT_MESSAGE, Set.of(CONFUSION_QUESTION, ESCAPE_PLEA, ACKNOWLEDGEMENT), Set.of("answer_invocation", "deflect_invocation"), Set.of("called", "calling", "asked", "asking", "looking", "looked", "here", "answer", "reply", "first"), Set.of("Player explicitly invoked Alex."), LOW, List.of("you called first", "you asked for me", "you were looking")));
    }

    /**
     * Only static access; no instances.
     */
    private ResponsePackRegistry() {
    }

    private static void register(AlexResponsePack pack) {
        // Ids contain no "|", so an id entry cannot overwrite a composite-key entry.
        PACKS.put(pack.id(), pack);
        PACKS.put(key(pack.eventKey(), pack.phase(), pack.observability()), pack);
    }

    private static void mapFallbackPool(String fallbackPoolId, String packId) {
        // Lowercasing here and in resolveDetailed makes fallback pool ids match regardless of
        // case.
        FALLBACK_POOL_TO_PACK_ID.put(fallbackPoolId.toLowerCase(Locale.ROOT), packId);
    }

    private static AlexResponsePack pack(
            String id,
            String eventKey,
            String phase,
            Observability observability,
            Set<ReactionCategory> allowedCategories,
            Set<String> allowedMoves,
            Set<String> allowedVocabulary,
            Set<String> allowedFacts,
            ThreatLevel intensityCeiling,
            List<String> fallbackLines
    ) {
        // Attaches the shared GENERIC_BANNED set as the last argument, so callers of pack() never
        // supply their own banned list.
        return new AlexResponsePack(
                id,
                eventKey,
                phase,
                observability,
                allowedCategories,
                allowedMoves,
                allowedVocabulary,
                allowedFacts,
                intensityCeiling,
                fallbackLines,
                GENERIC_BANNED
        );
    }

    private static String key(String eventKey, String eventPhase, Observability observability) {
        // A null or blank event key falls back to "theotheralex:unknown". No pack is registered
        // under that key, so such an event skips the first two lookup steps.
        String safeEvent = eventKey == null || eventKey.isBlank() ? "theotheralex:unknown" : eventKey.toLowerCase(Locale.ROOT);
        String safePhase = eventPhase == null || eventPhase.isBlank() ? "*" : eventPhase.toLowerCase(Locale.ROOT);
        // A null observability counts as "mixed", so it can match MIXED packs such as
        // "integration:generic_mixed|*|mixed".
        String safeObs = observability == null ? "mixed" : observability.name().toLowerCase(Locale.ROOT);
        // The "|" separator keeps the three parts apart, e.g.
        // "integration:anomaly_rephased:run_warning|*|mixed".
        return safeEvent + "|" + safePhase + "|" + safeObs;
    }

}
