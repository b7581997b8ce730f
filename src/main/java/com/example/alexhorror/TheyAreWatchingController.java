/*
 * Makes nearby vanilla mobs stare. start collects the living mobs from the minecraft namespace
 * within the tier's radius, nearest first, keeps up to the tier's maxWatchers of them, and stores
 * the list in ACTIVE under the player's UUID. At the end of each server tick, every watch counts
 * down, and until it runs out each living watcher turns its head yaw and pitch toward the player
 * nearest to that mob, who need not be the player who triggered it. The watcher list is fixed at
 * start: mobs that arrive later are never added, and dead ones are skipped.
 */
package com.example.alexhorror;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The vanilla animals and mobs near a player all turn their heads to watch the nearest player; tier 3 takes in more of
 * them, from farther, for longer.
 */
@Mod.EventBusSubscriber(modid = "alexhorror", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TheyAreWatchingController {
    /**
     * Holds the radius in blocks, the cap on watchers, and the duration in server ticks.
     */
    private record Tier(int number, double radius, int maxWatchers, int ticks) {
    }

    /**
     * Tier 2 covers 24 blocks, 8 mobs and 200 ticks. Tier 3 doubles the radius and triples both
     * the mob cap and the duration.
     */
    private static final Tier TIER_2 = new Tier(2, 24.0D, 8, 200);
    private static final Tier TIER_3 = new Tier(3, 48.0D, 24, 600);

    private static final class Watch {
        private final String playerName;
        private final Tier tier;
        private final List<Mob> watchers;
        /**
         * Starts at tier.ticks() and is decremented once per server tick by onServerTick.
         */
        private int ticksLeft;

        private Watch(String playerName, Tier tier, List<Mob> watchers) {
            this.playerName = playerName;
            this.tier = tier;
            this.watchers = watchers;
            this.ticksLeft = tier.ticks();
        }
    }

    /**
     * Keyed by player UUID. start does not check for an existing entry, so a forced start replaces
     * any running watch for that player.
     */
    private static final Map<UUID, Watch> ACTIVE = ServerScopedState.clearedOnServerStop(new HashMap<>());

    private TheyAreWatchingController() {
    }

    public static boolean canTrigger(ServerPlayer player) {
        // Only tier 2 is probed, so a player whose nearest mobs are between 24 and 48 blocks away
        // cannot trigger here.
        return AlexWorldContext.isOverworldSurvivalPlayer(player) && !ACTIVE.containsKey(player.m_20148_())
                && !watchers(player, TIER_2).isEmpty();
    }

    public static ControllerResult forceTriggerTier2(ServerPlayer player) {
        return start(player, TIER_2);
    }

    public static ControllerResult forceTriggerTier3(ServerPlayer player) {
        return start(player, TIER_3);
    }

    private static ControllerResult start(ServerPlayer player, Tier tier) {
        List<Mob> watchers = watchers(player, tier);
        if (watchers.isEmpty()) {
            return ControllerResult.failure("NO_MOBS_NEARBY (no vanilla animal or mob within " + (int) tier.radius() + " blocks)");
        }
        // Stores the name for the end log, because the tick handler never looks the player up.
        ACTIVE.put(player.m_20148_(), new Watch(player.m_6302_(), tier, watchers));
        AlexHorrorMod.LOGGER.info("[TheyAreWatching] player={} tier={} watchers={} ticks={}",
                player.m_6302_(), tier.number(), watchers.size(), tier.ticks());
        return ControllerResult.success();
    }

    private static List<Mob> watchers(ServerPlayer player, Tier tier) {
        // Inflating the player's box by the radius gives a cube, and the distance filter cuts it
        // down to a sphere. The namespace check keeps only types registered under minecraft.
        // Sorting by squared distance gives the same order as sorting by distance, and limit then
        // keeps the closest maxWatchers.
        return player.m_9236_().m_6443_(Mob.class, player.m_20191_().m_82400_(tier.radius()),
                        mob -> mob.m_6084_() && mob.m_20270_(player) <= tier.radius()
                                && EntityType.m_20613_(mob.m_6095_()).m_135827_().equals("minecraft"))
                .stream().sorted(Comparator.comparingDouble(mob -> mob.m_20280_(player)))
                .limit(tier.maxWatchers()).toList();
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || ACTIVE.isEmpty()) return;
        Iterator<Watch> iterator = ACTIVE.values().iterator();
        while (iterator.hasNext()) {
            Watch watch = iterator.next();
            // The decrement comes before the test. A 200-tick watch turns heads while ticksLeft
            // runs from 199 down to 0, 200 ticks in all, and is removed when the count reaches -1.
            if (--watch.ticksLeft < 0) {
                iterator.remove();
                AlexHorrorMod.LOGGER.info("[TheyAreWatching] player={} tier={} ended", watch.playerName, watch.tier.number());
                continue;
            }
            for (Mob mob : watch.watchers) {
                // A range of -1 places no distance limit, so the nearest player anywhere in the
                // mob's level is chosen. Dead watchers are skipped but stay in the list.
                Player nearest = mob.m_6084_() ? mob.m_9236_().m_45924_(mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), -1.0D, true) : null;
                if (nearest != null) {
                    // Vector from the mob's eyes to the player's eyes.
                    Vec3 to = nearest.m_146892_().m_82546_(mob.m_146892_());
                    double flat = Math.sqrt(to.f_82479_ * to.f_82479_ + to.f_82481_ * to.f_82481_);
                    // Yaw is atan2(-dx, dz) in degrees, where 0 faces +Z. A player due east (dx >
                    // 0, dz = 0) gives atan2(-1, 0), which is -90 degrees.
                    mob.m_5616_((float) Math.toDegrees(Mth.m_14136_(-to.f_82479_, to.f_82481_)));
                    // Pitch is the negated elevation angle over the horizontal distance, so a
                    // player above the mob gives a negative pitch, which looks up.
                    mob.m_146926_((float) -Math.toDegrees(Mth.m_14136_(to.f_82480_, flat)));
                }
            }
        }
    }
}
