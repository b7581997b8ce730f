/*
 * Watches players for pale demon encounters from the optional From the Caves mod and keeps
 * per-player memories of them. Every 20 ticks scan records new grabs, bed scares and wall diggers,
 * using SEEN_DEMONS so each demon counts only once. It then places a follow-up sign for each
 * memory whose random due tick has passed, subject to a per-player cooldown. The facts method
 * turns current sightings and stored memories into short statements about the player's situation.
 */
package com.example.alexhorror.integration;

import com.example.alexhorror.AlexHorrorMod;
import com.example.alexhorror.ServerScopedState;
import com.example.alexhorror.sign.SignController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Remembers pale demon encounters from From the Caves and answers them with
 * delayed signs. It uses no from-the-caves classes directly, so that mod stays
 * optional.
 */
@Mod.EventBusSubscriber(modid = "alexhorror", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PaleDemonMemory {
    private static final int SCAN_INTERVAL_TICKS = 20;
    private static final double NEAR_RADIUS = 24.0D;
    private static final double DIGGER_RADIUS = 32.0D;
    private static final double GRAB_RADIUS = 3.0D;
    /**
     * With these two values a follow-up falls due 800 to 1799 ticks after the encounter.
     */
    private static final long FOLLOW_UP_MIN_TICKS = 800L;
    private static final long FOLLOW_UP_SPREAD_TICKS = 1_000L;
    /**
     * At most one approach sign and one follow-up sign per player within each 12,000-tick window.
     */
    private static final long APPROACH_SIGN_COOLDOWN_TICKS = 12_000L;
    private static final long FOLLOW_UP_COOLDOWN_TICKS = 12_000L;
    /**
     * Matched against lowercased text, so "Billy" or "PALE ONE" in chat also count as a mention.
     */
    private static final Pattern MENTION = Pattern.compile("\\b(pale (demon|one)|from the caves|billy)\\b");

    /**
     * Each fact string is the exact text that facts returns for that kind of encounter.
     */
    public enum Encounter {
        DRAGGED("the pale demon dragged the player underground earlier"),
        BED("the pale demon appeared in a hole under the player's bed earlier"),
        DIGGER("the pale demon dug through a wall toward the player earlier");

        final String fact;

        Encounter(String fact) {
            this.fact = fact;
        }
    }

    private static final class Memory {
        private final Encounter encounter;
        private final boolean stagedByAlex;
        /**
         * Game tick at or after which the follow-up sign may be placed.
         */
        private final long signDueTick;
        /**
         * Set once the memory has been answered or skipped by the cooldown; signed memories are
         * never looked at again.
         */
        private boolean signed;

        private Memory(Encounter encounter, boolean stagedByAlex, long signDueTick) {
            this.encounter = encounter;
            this.stagedByAlex = stagedByAlex;
            this.signDueTick = signDueTick;
        }
    }

    /**
     * Each of these collections is emptied when the server stops.
     */
    private static final Map<UUID, List<Memory>> MEMORIES = ServerScopedState.clearedOnServerStop(new HashMap<>());
    private static final Map<UUID, Long> LAST_APPROACH_SIGN = ServerScopedState.clearedOnServerStop(new HashMap<>());
    private static final Map<UUID, Long> LAST_FOLLOW_UP_SIGN = ServerScopedState.clearedOnServerStop(new HashMap<>());
    private static final Set<UUID> SEEN_DEMONS = ServerScopedState.clearedOnServerStop(new HashSet<>());
    /**
     * Counts ticks between scans; it is shared by all players.
     */
    private static int scanTicks;

    private PaleDemonMemory() {
    }

    /** Remembers an encounter and schedules its follow-up sign for a random later tick. */
    public static void record(ServerPlayer player, Encounter encounter, boolean stagedByAlex) {
        long now = player.m_9236_().m_46467_();
        long due = now + FOLLOW_UP_MIN_TICKS + player.m_217043_().m_188503_((int) FOLLOW_UP_SPREAD_TICKS);
        MEMORIES.computeIfAbsent(player.m_20148_(), id -> new ArrayList<>())
                .add(new Memory(encounter, stagedByAlex, due));
        AlexHorrorMod.LOGGER.info("[PaleDemonMemory] player={} encounter={} stagedByAlex={} signDueTick={}",
                player.m_6302_(), encounter, stagedByAlex, due);
    }

    /**
     * Returns an empty list when From the Caves is absent or the player is not in a server level.
     * A live digger takes precedence over a plain nearby demon, so at most one of those two facts
     * appears.
     */
    public static List<String> facts(ServerPlayer player, String playerSaid) {
        List<String> facts = new ArrayList<>();
        if (!FromTheCavesObservationService.isInstalled()
                || !(player.m_9236_() instanceof ServerLevel level)) {
            return facts;
        }
        if (diggerTargeting(level, player) != null) {
            facts.add("the pale demon is digging toward the player right now");
        } else if (nearestPaleDemon(level, player) != null) {
            facts.add("the pale demon is near the player right now");
        }
        boolean natural = false;
        // Repeated encounters of the same kind add their fact only once.
        for (Memory memory : MEMORIES.getOrDefault(player.m_20148_(), List.of())) {
            if (!facts.contains(memory.encounter.fact)) {
                facts.add(memory.encounter.fact);
            }
            // The disclaimer fact is added if any one memory comes from a grab not staged by Alex.
            natural |= !memory.stagedByAlex;
        }
        if (natural) {
            facts.add("alex did not cause the pale demon's attack");
        }
        if (playerSaid != null && MENTION.matcher(playerSaid.toLowerCase(Locale.ROOT)).find()) {
            facts.add("the pale demon really exists in this world");
        }
        return facts;
    }

    static List<String> followUpLines(boolean stagedByAlex) {
        return stagedByAlex
                ? List.of("the pale one found you")
                : List.of("the pale one found you", "that wasnt me");
    }

    /**
     * Example: namespace from_the_caves with path fromthecaveswalker matches, but path
     * fromthecavesthrow does not, and any other namespace never matches.
     */
    static boolean isPaleDemonId(ResourceLocation type) {
        if (type == null || !"from_the_caves".equals(type.m_135827_())) {
            return false;
        }
        String path = type.m_135815_();
        return path.equals("from_the_caves") || path.startsWith("fromthecaves") && !path.equals("fromthecavesthrow");
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // The pre-increment means a scan runs on every 20th tick once the counter passes its
        // limit.
        if (event.phase != TickEvent.Phase.END || !FromTheCavesObservationService.isInstalled()
                || ++scanTicks < SCAN_INTERVAL_TICKS) {
            return;
        }
        scanTicks = 0;
        MinecraftServer server = event.getServer();
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (!player.m_6084_() || player.m_5833_() || !(player.m_9236_() instanceof ServerLevel level)) {
                continue;
            }
            scan(level, player);
        }
    }

    private static void scan(ServerLevel level, ServerPlayer player) {
        long now = level.m_46467_();
        // The grabbing flag is checked before the demon is added to SEEN_DEMONS, so a staged demon
        // is still marked as seen but never recorded.
        for (Entity demon : level.m_6249_(player, player.m_20191_().m_82400_(GRAB_RADIUS), PaleDemonMemory::isPaleDemon)) {
            CompoundTag data = demon.getPersistentData();
            if (data.m_128471_("deepdark_grabbing") && SEEN_DEMONS.add(demon.m_20148_())
                    && !data.m_128471_(FromTheCavesBillySleepController.STAGED_BY_ALEX)) {
                record(player, Encounter.DRAGGED, false);
            }
        }

        CompoundTag playerData = player.getPersistentData();
        // Records a bed scare once per bed-scare entity UUID, and only when the bed scare is
        // enabled, has spawned and has a stored entity UUID.
        if (playerData.m_128471_("bedScareEnabled") && playerData.m_128471_("bedScareSpawned")
                && playerData.m_128403_("bedScareEntityUUID")
                && SEEN_DEMONS.add(playerData.m_128342_("bedScareEntityUUID"))) {
            record(player, Encounter.BED, false);
        }

        Entity digger = diggerTargeting(level, player);
        if (digger != null && SEEN_DEMONS.add(digger.m_20148_())) {
            Long last = LAST_APPROACH_SIGN.get(player.m_20148_());
            // The cooldown timestamp is updated only when a sign was actually placed, so a failed
            // placement can be retried by a later digger.
            if (last == null || now - last >= APPROACH_SIGN_COOLDOWN_TICKS) {
                if (SignController.spawnFixedSignBehind(level, player, "the pale demon approaches")) {
                    LAST_APPROACH_SIGN.put(player.m_20148_(), now);
                }
            }
            // Digger memories fall due at once but start signed, so the follow-up loop below skips
            // them and they only feed facts.
            Memory memory = new Memory(Encounter.DIGGER, false, now);
            memory.signed = true; // the approach sign is the answer
            MEMORIES.computeIfAbsent(player.m_20148_(), id -> new ArrayList<>()).add(memory);
        }

        for (Memory memory : MEMORIES.getOrDefault(player.m_20148_(), List.of())) {
            // A memory is left unsigned while the player is being grabbed, so it is retried on a
            // later scan.
            if (memory.signed || now < memory.signDueTick || isBeingGrabbed(level, player)) {
                continue;
            }
            // Marked signed before the cooldown check, so a memory that falls due inside the
            // cooldown is used up without a sign.
            memory.signed = true;
            Long lastFollowUp = LAST_FOLLOW_UP_SIGN.get(player.m_20148_());
            if (lastFollowUp != null && now - lastFollowUp < FOLLOW_UP_COOLDOWN_TICKS) {
                continue;
            }
            List<String> lines = followUpLines(memory.stagedByAlex);
            // Staged encounters always get the same line; natural ones pick one of the two lines
            // at random.
            String line = lines.get(player.m_217043_().m_188503_(lines.size()));
            boolean placed = SignController.spawnFixedSignBehind(level, player, line);
            if (placed) {
                LAST_FOLLOW_UP_SIGN.put(player.m_20148_(), now);
            }
            AlexHorrorMod.LOGGER.info("[PaleDemonMemory] follow_up player={} encounter={} line='{}' placed={}",
                    player.m_6302_(), memory.encounter, line, placed);
        }
    }

    private static boolean isPaleDemon(Entity entity) {
        return isPaleDemonId(FromTheCavesObservationService.entityId(entity));
    }

    /**
     * Returns whichever demon the entity query lists first within 24 blocks, which is not
     * necessarily the closest one.
     */
    private static Entity nearestPaleDemon(ServerLevel level, ServerPlayer player) {
        return level.m_6249_(player, player.m_20191_().m_82400_(NEAR_RADIUS), PaleDemonMemory::isPaleDemon)
                .stream().findFirst().orElse(null);
    }

    /**
     * Only a wall digger whose stored target UUID equals this player's UUID counts.
     */
    private static Entity diggerTargeting(ServerLevel level, ServerPlayer player) {
        return level.m_6249_(player, player.m_20191_().m_82400_(DIGGER_RADIUS),
                        FromTheCavesObservationService::isRevealWallDigger)
                .stream().filter(digger -> {
                    CompoundTag data = digger.getPersistentData();
                    return data.m_128403_("targetUUID") && player.m_20148_().equals(data.m_128342_("targetUUID"));
                }).findFirst().orElse(null);
    }

    /**
     * True when any pale demon with the grabbing flag is within 3 blocks of the player's bounding
     * box.
     */
    private static boolean isBeingGrabbed(ServerLevel level, ServerPlayer player) {
        return !level.m_6249_(player, player.m_20191_().m_82400_(GRAB_RADIUS),
                entity -> isPaleDemon(entity) && entity.getPersistentData().m_128471_("deepdark_grabbing")).isEmpty();
    }
}
