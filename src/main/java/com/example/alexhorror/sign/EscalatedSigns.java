/*
 * Places one-line threatening signs around a player when certain events happen. The triggers are a
 * nearby player dying, a hit that drops them to low health, a totem use, a respawn, running from
 * an AlexEntity over several scans, and trapped() called from outside. Every trigger goes through
 * place(), which keeps one cooldown per player shared by all triggers, picks a random line and
 * records the time only when a sign actually went down. Respawn signs are delayed, and fleeing is
 * found by a scan every 20 server ticks. All bookkeeping lives in static maps that are cleared
 * when the server stops.
 */
package com.example.alexhorror.sign;

import com.example.alexhorror.AlexHorrorMod;
import com.example.alexhorror.ServerScopedState;
import com.example.alexhorror.entity.AlexEntity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingUseTotemEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "alexhorror", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class EscalatedSigns {

    /**
     * Minimum server ticks between two placed signs for one player, whatever the trigger.
     */
    static final long COOLDOWN_TICKS = 24_000L;

    private static final double FRIEND_DEATH_RADIUS = 24.0;
    private static final float LOW_HEALTH = 4.0f;
    private static final float HEALTHY = 12.0f;
    private static final long RESPAWN_DELAY_TICKS = 120L;
    private static final int SCAN_INTERVAL_TICKS = 20;
    private static final double FLEE_RADIUS = 40.0;
    /**
     * A scan counts as fleeing when the Alex distance grew by at least 2.5 since the previous
     * scan; FLEE_SCANS such scans in a row trigger a sign.
     */
    private static final double FLEE_GAIN_PER_SCAN = 2.5;
    private static final int FLEE_SCANS = 3;
    private static final int AHEAD_DISTANCE = 8;

    private static final Map<UUID, Long> LAST_SIGN = ServerScopedState.clearedOnServerStop(new HashMap<>());
    private static final Map<UUID, Long> RESPAWN_DUE = ServerScopedState.clearedOnServerStop(new HashMap<>());
    private static final Map<UUID, Double> LAST_ALEX_DISTANCE = ServerScopedState.clearedOnServerStop(new HashMap<>());
    private static final Map<UUID, Integer> FLEE_COUNT = ServerScopedState.clearedOnServerStop(new HashMap<>());
    /**
     * Players who already got a friend-death sign; they get the pool without the name line.
     */
    private static final Set<UUID> LOST_A_FRIEND = ServerScopedState.clearedOnServerStop(new HashSet<>());

    /**
     * Counts END-phase server ticks since the last scan, shared by all players.
     */
    private static int scanTicks;

    private EscalatedSigns() {
    }

    /**
     * The name line is offered only on the first loss, so that player's first pool has three lines
     * and later pools have two.
     */
    static List<String> friendDiedLines(String friendName, boolean firstLossForThisPlayer) {
        return firstLossForThisPlayer
                ? List.of("you cant save anyone", friendName + " was first", "whos next?")
                : List.of("you cant save anyone", "whos next?");
    }

    /**
     * Example: a hit of 11 at 14 health leaves 3 and started at or above HEALTHY, so the pool is
     * the survival line. Going from 8 to 2 draws from the other two lines. Starting at 4 or less,
     * or ending at 0 or below, gives nothing.
     */
    static List<String> hurtLines(float healthBefore, float healthAfter) {
        // Only a hit that drops the player into low health without killing them counts.
        if (healthAfter <= 0.0f || healthAfter > LOW_HEALTH || healthBefore <= LOW_HEALTH) {
            return List.of();
        }
        return healthBefore >= HEALTHY
                ? List.of("next time you wont survive")
                : List.of("no one will save you", "almost");
    }

    static final List<String> SURVIVED = List.of("next time you wont survive");
    static final List<String> RESPAWNED = List.of("welcome back", "one day you wont wake up again");
    static final List<String> FLEEING = List.of("running wont help", "we are faster");
    static final List<String> TRAPPED = List.of("you cant escape this nightmare", "no way out");

    /**
     * Tries a sign ahead of the player first.
     */
    public static void trapped(ServerPlayer player) {
        place(player, TRAPPED, true, "trapped");
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer victim) || !(victim.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        String name = Nicknames.nameFor(level.m_7654_(), victim.m_20148_(), victim.m_36316_().getName()).toLowerCase(Locale.ROOT);
        // Only other players within FRIEND_DEATH_RADIUS of the victim that pass both entity checks
        // are addressed.
        for (ServerPlayer other : level.m_6907_()) {
            if (other == victim || !other.m_6084_() || other.m_5833_()
                    || other.m_20270_(victim) > FRIEND_DEATH_RADIUS) {
                continue;
            }
            boolean first = !LOST_A_FRIEND.contains(other.m_20148_());
            // A friend is marked only when a sign was placed, so a loss blocked by the cooldown
            // still counts as the first one next time.
            if (place(other, friendDiedLines(name, first), false, "friend_died")) {
                LOST_A_FRIEND.add(other.m_20148_());
            }
        }
    }

    @SubscribeEvent
    public static void onDamage(LivingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        float before = player.m_21223_();
        // Health after the hit is taken as current health minus the event amount.
        List<String> pool = hurtLines(before, before - event.getAmount());
        if (!pool.isEmpty()) {
            place(player, pool, false, "low_health");
        }
    }

    @SubscribeEvent
    public static void onTotem(LivingUseTotemEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            place(player, SURVIVED, false, "totem");
        }
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // Returns from the End are ignored. The sign is scheduled RESPAWN_DELAY_TICKS after the
        // respawn instead of being placed at once.
        if (event.isEndConquered() || !(event.getEntity() instanceof ServerPlayer player) || player.m_20194_() == null) {
            return;
        }
        RESPAWN_DUE.put(player.m_20148_(), player.m_20194_().m_129921_() + RESPAWN_DELAY_TICKS);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs on every 20th END phase, so a respawn sign can appear up to 19 ticks after it is
        // due. For example, a respawn at tick 1000 is due at 1120 and may fire at a scan on 1125.
        if (event.phase != TickEvent.Phase.END || ++scanTicks < SCAN_INTERVAL_TICKS) {
            return;
        }
        scanTicks = 0;
        MinecraftServer server = event.getServer();
        long now = server.m_129921_();
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (!player.m_6084_() || player.m_5833_()) {
                continue;
            }
            Long due = RESPAWN_DUE.get(player.m_20148_());
            if (due != null && now >= due) {
                // The entry is removed before placing, so a respawn sign blocked by the cooldown
                // is dropped, not retried.
                RESPAWN_DUE.remove(player.m_20148_());
                place(player, RESPAWNED, false, "respawned");
            }
            scanFleeing(player);
        }
    }

    private static void scanFleeing(ServerPlayer player) {
        UUID id = player.m_20148_();
        // Takes the first matching AlexEntity in a box grown 40 blocks out from the player's
        // bounds; the filter also requires both checks on the entity.
        AlexEntity alex = player.m_9236_().m_6443_(AlexEntity.class,
                        player.m_20191_().m_82400_(FLEE_RADIUS),
                        entity -> entity.m_6084_() && entity.m_142582_(player))
                .stream().findFirst().orElse(null);
        // The previous distance is removed up front, so any scan with no Alex in range clears the
        // history, and the next sighting starts without a baseline.
        Double last = LAST_ALEX_DISTANCE.remove(id);
        if (alex == null) {
            FLEE_COUNT.remove(id);
            return;
        }
        double distance = alex.m_20270_(player);
        LAST_ALEX_DISTANCE.put(id, distance);
        // Example: distances of 10, 12.6, 15.2 and 17.8 over four scans give three gains of 2.6
        // and place a sign on the fourth. A gain under 2.5 or a failed m_20142_ check resets the
        // count.
        boolean fleeing = player.m_20142_() && last != null && distance - last >= FLEE_GAIN_PER_SCAN;
        int count = fleeing ? FLEE_COUNT.merge(id, 1, Integer::sum) : 0;
        if (!fleeing) {
            FLEE_COUNT.remove(id);
        }
        if (count >= FLEE_SCANS) {
            // The count resets on reaching the threshold even when the cooldown then blocks the
            // sign.
            FLEE_COUNT.remove(id);
            place(player, FLEEING, true, "fleeing");
        }
    }

    private static boolean place(ServerPlayer player, List<String> lines, boolean ahead, String trigger) {
        if (!(player.m_9236_() instanceof ServerLevel level) || player.m_20194_() == null) {
            return false;
        }
        long now = player.m_20194_().m_129921_();
        Long last = LAST_SIGN.get(player.m_20148_());
        // Example: a sign placed at tick 5000 blocks the next one until 29000; at 28999 the gap is
        // only 23999.
        if (last != null && now - last < COOLDOWN_TICKS) {
            return false;
        }
        // The line index is drawn from the player's m_217043_ source, bounded by the pool size.
        String line = lines.get(player.m_217043_().m_188503_(lines.size()));
        // Falls back to a sign behind the player when one ahead cannot be placed.
        boolean placed = ahead && SignController.spawnFixedSignAhead(level, player, line, AHEAD_DISTANCE)
                || SignController.spawnFixedSignBehind(level, player, line);
        if (placed) {
            LAST_SIGN.put(player.m_20148_(), now);
        }
        // Every attempt that passed the cooldown is logged, including failed placements.
        AlexHorrorMod.LOGGER.info("[EscalatedSigns] player={} trigger={} line='{}' placed={}",
                player.m_6302_(), trigger, line, placed);
        return placed;
    }
}
