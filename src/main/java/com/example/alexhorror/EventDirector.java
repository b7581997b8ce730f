/*
 * Checks each online player every 100 ticks and, once their personal pause has run out, starts one
 * natural event picked at random from those that are enabled and whose controller accepts the
 * player now. A Track per player UUID holds the next allowed tick, cave and mining streaks, and
 * whether the crawling tunnel scene is holding them. The Track is fed by block breaks and by these
 * checks, and sceneSummary reads it back. Events already had are stored by name in the player's
 * persisted data, which drives the showcase preference and stage. A successful start, whether from
 * a random pick or a moment reported by a controller, sets the next allowed tick one
 * intensity-scaled gap ahead.
 */
package com.example.alexhorror;

import com.example.alexhorror.config.DiscLootConfig;
import com.example.alexhorror.integration.LeaflessGroveLightningController;
import com.example.alexhorror.integration.WhisperingSpiritsBridge;
import com.example.alexhorror.skyteleport.SkyTeleportController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Starts Alex's natural events: per player, at the pace the horror intensity sets, it picks one that is enabled and
 * whose controller says it can run now, preferring (with creator showcase on) those the player has not had yet.
 * It also keeps what the events ask of it: whether a player is mining, and the scenes it waits on.
 */
@Mod.EventBusSubscriber(modid = "alexhorror", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class EventDirector {
    /**
     * 30 s: breaking a counted block keeps the player mining for this long afterwards.
     */
    private static final long MINING_WINDOW_TICKS = 600L;
    /**
     * 5 s between checks for one player.
     */
    private static final int CHECK_INTERVAL_TICKS = 100;
    /** Time between two natural events for one player at NORMAL intensity (5 min). */
    private static final long BASE_GAP_TICKS = 6000L;
    /**
     * For 2 minutes after leaving a cave, a player under the sky counts as just surfaced.
     */
    private static final long SURFACE_AFTER_CAVE_TICKS = 2400L;
    /**
     * Compound tag, inside PlayerPersisted, whose keys are the names of events the player has had.
     */
    private static final String SEEN_TAG = "alexhorror_director_seen";

    /** A natural event: its name in the config, and its controller's natural entry. */
    private record NaturalEvent(String name, Predicate<ServerPlayer> canTrigger, Function<ServerPlayer, ControllerResult> trigger) {
    }

    /**
     * Every check tests each enabled entry here with its canTrigger, and the pick among the
     * accepted ones is uniform, so list order does not weight the choice.
     */
    private static final List<NaturalEvent> NATURAL = List.of(
            new NaturalEvent("CRAWLING_TUNNEL", CrawlingTunnelController::canTrigger, CrawlingTunnelController::trigger),
            new NaturalEvent("FOOTSTEPS_BEHIND", FootstepsBehindController::canTrigger, FootstepsBehindController::trigger),
            new NaturalEvent("STRIP_MINING_TRAP", StripMiningTrapController::canTrigger, StripMiningTrapController::forceTrigger),
            new NaturalEvent("DEFORMED_ALEX_SIGHTING", DeformedAlexController::canTriggerSighting, DeformedAlexController::triggerSighting),
            new NaturalEvent("DEFORMED_ALEX_REACH", DeformedAlexController::canTriggerReach, DeformedAlexController::triggerReach),
            new NaturalEvent("MOB_ALERT", MobAlertController::canTrigger, MobAlertController::trigger),
            new NaturalEvent("TUNNEL_PASS_BY", TunnelPassByController::canTrigger, TunnelPassByController::trigger),
            new NaturalEvent("ALEX_WINDOW_PEEK", AlexWindowPeekController::canTrigger, AlexWindowPeekController::trigger),
            new NaturalEvent("CAVE_SILHOUETTE", CaveSilhouetteController::canTrigger, CaveSilhouetteController::trigger),
            new NaturalEvent("SHES_WATCHING", ShesWatchingController::canTrigger, ShesWatchingController::trigger),
            new NaturalEvent("LAVA_PIT", LavaPitController::canTrigger, LavaPitController::forceTriggerDebug),
            new NaturalEvent("ANOMALY_RUN_WARNING", AnomalyRunWarningController::canTrigger, AnomalyRunWarningController::forceTriggerDebug),
            new NaturalEvent("ANOMALY_VOID_STAIRWAY", AnomalyVoidStairwayController::canTrigger, AnomalyVoidStairwayController::forceTriggerDebug),
            new NaturalEvent("LEAFLESS_HARD_CUT", LeaflessGroveLightningController::canTrigger, LeaflessGroveLightningController::forceTrigger),
            new NaturalEvent("WHISPERING_SPIRITS", WhisperingSpiritsBridge::canTrigger, WhisperingSpiritsBridge::forceTrigger),
            new NaturalEvent("LIGHTNING", LightningStrikeController::canTrigger, LightningStrikeController::trigger),
            new NaturalEvent("THEY_ARE_WATCHING_T2", TheyAreWatchingController::canTrigger, TheyAreWatchingController::forceTriggerTier2),
            new NaturalEvent("THEY_ARE_WATCHING_T3", TheyAreWatchingController::canTrigger, TheyAreWatchingController::forceTriggerTier3),
            new NaturalEvent("ALEX_BOLT", AlexBoltController::canTrigger, AlexBoltController::trigger),
            new NaturalEvent("NECK_SNAP", NeckSnapController::canTrigger, NeckSnapController::trigger),
            new NaturalEvent("INVISIBLE_PUSH", InvisiblePushController::canTrigger, InvisiblePushController::trigger),
            new NaturalEvent("GHOST_MINING", GhostMiningController::canTrigger, GhostMiningController::trigger),
            new NaturalEvent("MIRRORED_MINING", MirroredMiningController::canTrigger, MirroredMiningController::trigger),
            new NaturalEvent("HUMANOID_PET", HumanoidPetController::canTrigger, HumanoidPetController::trigger),
            new NaturalEvent("LOG_PLAYER_SIGHTING", LogPlayerSightingController::canTrigger, LogPlayerSightingController::trigger),
            new NaturalEvent("HAUNTED_IRON_GOLEM", HauntedIronGolemController::canTrigger, HauntedIronGolemController::trigger),
            new NaturalEvent("HEROBREE_COW", HerobreeCowController::canTrigger, HerobreeCowController::trigger),
            new NaturalEvent("STALKER", StalkerController::canTrigger, StalkerController::trigger),
            new NaturalEvent("FAKE_PLAYER", FakePlayerController::canTrigger, FakePlayerController::trigger),
            new NaturalEvent("STARING_ENTITY", StaringEntityController::canTrigger, StaringEntityController::trigger),
            new NaturalEvent("MASSIVE_NULL_EVENT", MassiveNullController::canTrigger, MassiveNullController::trigger),
            new NaturalEvent("HORROR_SUMMON", HorrorSummonController::canTrigger, HorrorSummonController::trigger),
            new NaturalEvent("INVITATION_TRAIL", InvitationTrailController::canTrigger, InvitationTrailController::trigger),
            new NaturalEvent("HOME_REPLICA", HomeReplicaController::canTrigger, HomeReplicaController::trigger),
            new NaturalEvent("PHOTO_MEMORY", PhotoMemoryController::canTrigger, PhotoMemoryController::forceTrigger),
            new NaturalEvent("MISSING_FAVORITE_ITEM", MissingFavoriteItemController::canTrigger, MissingFavoriteItemController::trigger),
            new NaturalEvent("VOICE_ECHO", VoiceEchoController::canTrigger, VoiceEchoController::trigger),
            new NaturalEvent("THE_ONE_WHO_STAYED", TheOneWhoStayedController::canTrigger, TheOneWhoStayedController::forceTrigger),
            new NaturalEvent("ALEX_DISTANT_GLIMPSE", StandaloneAlexSpottingController::canTrigger, StandaloneAlexSpottingController::trigger),
            new NaturalEvent("MOOG_CITY", MoogCityController::canTrigger, MoogCityController::trigger),
            new NaturalEvent("SKY_TELEPORT", SkyTeleportController::canTrigger, SkyTeleportController::trigger),
            new NaturalEvent("BEHIND_YOU", BehindYouController::canTrigger, BehindYouController::trigger),
            new NaturalEvent("RIGHT_BEHIND_YOU", BehindYouController::canTriggerRightBehind, BehindYouController::triggerRightBehind),
            new NaturalEvent("DOOR_KNOCK", DoorKnockingController::canTrigger, DoorKnockingController::trigger),
            new NaturalEvent("CAVE_CRY", CaveCryingController::canTrigger, CaveCryingController::trigger));
    /**
     * Moment events are never picked at random; they run only when their controller calls
     * tryMomentEvent.
     */
    private static final Map<String, Function<ServerPlayer, ControllerResult>> MOMENTS =
            Map.of("STAIRWAY_PEEK", StairwayPeekController::trigger);

    /** What the director keeps of one player. */
    static final class Track {
        long lastMinedTick = Long.MIN_VALUE / 2; // long ago, yet now - lastMinedTick does not overflow
        /**
         * Game time when the current mining streak began; reset when a break comes more than the
         * mining window after the last one.
         */
        long miningSinceTick;
        /**
         * Negative means no event has been scheduled yet; the first check sets it one gap ahead.
         */
        long nextEventTick = -1L;
        /**
         * Negative while the player is not in a cave-like spot, as last seen by check.
         */
        long caveSinceTick = -1L;
        /**
         * The player's Y when the cave stretch began, used to measure how far down they have gone.
         */
        int caveEntryY;
        /**
         * Starts long ago so that, before any cave exit, the just-surfaced test in sceneSummary is
         * false without overflowing.
         */
        long leftCaveTick = Long.MIN_VALUE / 2;
        /**
         * While true, neither the random pick nor moment events run; only completeCrawlingTunnel
         * clears it.
         */
        boolean crawlingTunnel;
    }

    /**
     * Per-player tracks by UUID, dropped when the server stops, so cave and mining streaks start
     * fresh on the next start.
     */
    private static final Map<UUID, Track> TRACKS = ServerScopedState.clearedOnServerStop(new HashMap<>());

    private EventDirector() {
    }

    private static Track track(ServerPlayer player) {
        return TRACKS.computeIfAbsent(player.m_20148_(), id -> new Track());
    }

    /** Mining: the player broke stone or ore within the last 30 s. */
    public static boolean isMining(ServerPlayer player) {
        // A null player or one without a track yet counts as not mining.
        Track track = player == null ? null : TRACKS.get(player.m_20148_());
        return track != null && player.m_9236_().m_46467_() - track.lastMinedTick <= MINING_WINDOW_TICKS;
    }

    /** Names are the keys of {@code EventDescriptions}; the config's disabled_events switches them off. */
    public static boolean isEventEnabled(String eventName) {
        return !DiscLootConfig.disabledEvents().contains(eventName);
    }

    /** The crawling tunnel scene has ended (or never survived a login): the player is free for the next event. */
    public static void completeCrawlingTunnel(ServerPlayer player) {
        if (player != null) {
            track(player).crawlingTunnel = false;
        }
    }

    /**
     * A moment an event's own controller found (a climb out of a mine for STAIRWAY_PEEK): it runs now if the event is
     * enabled, the player's pause since the last event is over and no director scene holds them.
     */
    public static boolean tryMomentEvent(ServerPlayer player, String eventName) {
        // Unknown names fail like disabled ones; a passed moment runs through started, so it sets
        // the pause and is marked as had just like a random pick.
        Function<ServerPlayer, ControllerResult> trigger = MOMENTS.get(eventName);
        Track track = track(player);
        long now = player.m_9236_().m_46467_();
        if (trigger == null || !isEventEnabled(eventName) || track.crawlingTunnel || now < track.nextEventTick) {
            return false;
        }
        return started(player, track, eventName, trigger.apply(player), now);
    }

    /** The player escaped the strip-mining trap: it counts as had. */
    public static void markStripMiningTrapCompleted(ServerPlayer player) {
        // started skips marking this event, so it only counts as had once the player escapes.
        markSeen(player, "STRIP_MINING_TRAP");
    }

    /** Time between two natural events for one player at the configured intensity. */
    static long gapTicks() {
        // Integer division: CALM gives 10000 ticks, INTENSE 60000/13 = 4615, NIGHTMARE 60000/17 =
        // 3529, and any other value keeps the base 6000.
        return switch (DiscLootConfig.horrorIntensity()) {
            case "CALM" -> BASE_GAP_TICKS * 10 / 6;
            case "INTENSE" -> BASE_GAP_TICKS * 10 / 13;
            case "NIGHTMARE" -> BASE_GAP_TICKS * 10 / 17;
            default -> BASE_GAP_TICKS;
        };
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.getServer() == null) return;
        for (ServerPlayer player : event.getServer().m_6846_().m_11314_()) {
            // The player's own tick counter is used, so different players are checked on different
            // server ticks; dead players are skipped.
            if (player.f_19797_ % CHECK_INTERVAL_TICKS == 0 && player.m_6084_()) {
                check(player);
            }
        }
    }

    private static void check(ServerPlayer player) {
        Track track = track(player);
        long now = player.m_9236_().m_46467_();
        boolean caveLike = caveLike(player);
        // The cave stretch is updated only at these checks, so its start and end are accurate to
        // within 5 s.
        if (caveLike && track.caveSinceTick < 0) {
            track.caveSinceTick = now;
            track.caveEntryY = player.m_146904_();
        } else if (!caveLike && track.caveSinceTick >= 0) {
            track.caveSinceTick = -1L;
            track.leftCaveTick = now;
        }
        // A player's first check only schedules the pause, so nothing fires on the first check
        // after a restart or login.
        if (track.nextEventTick < 0) {
            track.nextEventTick = now + gapTicks();
        }
        // Cave tracking above still runs while an event is blocked here, so streaks stay current.
        if (track.crawlingTunnel || now < track.nextEventTick) return;

        List<NaturalEvent> ready = new ArrayList<>();
        for (NaturalEvent natural : NATURAL) {
            if (isEventEnabled(natural.name()) && natural.canTrigger().test(player)) {
                ready.add(natural);
            }
        }
        // With showcase on, events not yet had are preferred; if every ready event was had before,
        // all ready ones remain eligible.
        if (DiscLootConfig.creatorShowcaseEnabled()) {
            List<NaturalEvent> unseen = ready.stream().filter(natural -> !seen(player, natural.name())).toList();
            if (!unseen.isEmpty()) {
                ready = unseen;
            }
        }
        if (ready.isEmpty()) return;
        NaturalEvent pick = ready.get(player.m_217043_().m_188503_(ready.size()));
        // A failed start leaves nextEventTick as it was, so the player is checked again 5 s later.
        started(player, track, pick.name(), pick.trigger().apply(player), now);
    }

    private static boolean caveLike(ServerPlayer player) {
        return player.m_9236_() instanceof ServerLevel level && CaveSilhouetteController.isCaveLike(level, player.m_20183_());
    }

    private static boolean started(ServerPlayer player, Track track, String eventName, ControllerResult result, long now) {
        AlexHorrorMod.LOGGER.info("[EventDirector] player={} event={} started={}{}", player.m_6302_(), eventName,
                result.success, result.success ? "" : " reason=" + result.reason);
        if (!result.success) return false;
        track.nextEventTick = now + gapTicks();
        // A success sets the flag for the crawling tunnel; other starts cannot happen while it is
        // set, so this only ever turns it on.
        track.crawlingTunnel = eventName.equals("CRAWLING_TUNNEL");
        if (!eventName.equals("STRIP_MINING_TRAP")) {
            markSeen(player, eventName);
        }
        return true;
    }

    /** How far Alex has gone with the player: the number of different events they have had. */
    public static int stage(ServerPlayer player) {
        // Marks are only ever written as true, so the count of keys equals the number of different
        // events had.
        return player.getPersistentData().m_128469_("PlayerPersisted").m_128469_(SEEN_TAG).m_128431_().size();
    }

    /** One line: the pause before the next event, mining, the cave stretch, the crawling tunnel's hold, what was had. */
    public static String debugStatus(ServerPlayer player) {
        Track track = track(player);
        long now = player.m_9236_().m_46467_();
        return "[EventDirector] player=" + player.m_6302_()
                + " nextEventInSeconds=" + (track.nextEventTick < 0 ? "unset" : Math.max(0L, track.nextEventTick - now) / 20L)
                + " mining=" + isMining(player)
                + " caveSeconds=" + (track.caveSinceTick < 0 ? "none" : (now - track.caveSinceTick) / 20L)
                + " crawlingTunnel=" + track.crawlingTunnel
                + " stage=" + stage(player)
                + " seen=" + String.join(",", player.getPersistentData().m_128469_("PlayerPersisted").m_128469_(SEEN_TAG).m_128431_())
                + " intensity=" + DiscLootConfig.horrorIntensity();
    }

    private static boolean seen(ServerPlayer player, String eventName) {
        // A missing key, like a missing tag, reads as false, so an event never marked is unseen.
        return player.getPersistentData().m_128469_("PlayerPersisted").m_128469_(SEEN_TAG).m_128471_(eventName);
    }

    private static void markSeen(ServerPlayer player, String eventName) {
        // The nested tags are written back at each level because a missing compound is read as a
        // fresh tag that is not yet attached.
        CompoundTag persisted = player.getPersistentData().m_128469_("PlayerPersisted");
        CompoundTag seen = persisted.m_128469_(SEEN_TAG);
        seen.m_128379_(eventName, true);
        persisted.m_128365_(SEEN_TAG, seen);
        player.getPersistentData().m_128365_("PlayerPersisted", persisted);
    }

    /** The player's scene: their cave stretch and mining as tracked here, and what the director focuses on. */
    static AlexWorldContext.SceneSummary sceneSummary(ServerPlayer player) {
        Track track = track(player);
        long now = player.m_9236_().m_46467_();
        // inCave follows the stretch tracked at the last check, while caveLike is read live, so
        // the two can briefly disagree.
        boolean inCave = track.caveSinceTick >= 0;
        boolean caveLike = caveLike(player);
        boolean mining = isMining(player);
        // Mining outranks cave, which outranks social; social needs a multiplayer session where
        // the player is not isolated within 24 blocks, and anything else is explore.
        String focus = mining ? "mining" : caveLike ? "cave"
                : AlexWorldContext.isMultiplayerSession(player)
                        && !AlexWorldContext.isPlayerIsolatedInBox(player.m_284548_(), player, 24.0) ? "social" : "explore";
        // Depth is entry Y minus current Y, so going down from Y 60 to Y 20 gives 40; durations
        // are whole minutes (1200 ticks each).
        return new AlexWorldContext.SceneSummary(caveLike, inCave,
                inCave ? track.caveEntryY - player.m_146904_() : 0,
                inCave ? (now - track.caveSinceTick) / 1200L : 0L,
                mining ? (now - track.miningSinceTick) / 1200L : 0L,
                !inCave && now - track.leftCaveTick <= SURFACE_AFTER_CAVE_TICKS && player.m_9236_().m_45527_(player.m_20183_()),
                focus);
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        BlockState state = event.getState();
        // Only blocks in one of these four tags count toward mining; anything else is ignored.
        if (!state.m_204336_(BlockTags.f_13061_) && !state.m_204336_(BlockTags.f_144258_)
                && !state.m_204336_(BlockTags.f_144262_) && !state.m_204336_(BlockTags.f_144264_)) {
            return;
        }
        long now = player.m_9236_().m_46467_();
        Track track = track(player);
        // A gap longer than the window starts a new streak: breaks at ticks 1000 and 1500 stay one
        // streak, while a further break at 2200 (700 later) restarts it at 2200.
        if (now - track.lastMinedTick > MINING_WINDOW_TICKS) {
            track.miningSinceTick = now;
        }
        track.lastMinedTick = now;
    }
}
