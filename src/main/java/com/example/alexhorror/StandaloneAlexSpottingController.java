/*
 * Spawns an Alex entity on surface ground far ahead of a player and tracks it in ACTIVE with its
 * spawn tick. LAST_TICK keeps each player's latest glimpse so canTrigger can enforce the pause set
 * by the configured rarity. Each end-of-tick pass turns her toward the player's eyes. She is
 * discarded when the player or she is gone, when the player comes within GONE_WITHIN, or after
 * MAX_TICKS. Both maps are emptied on server stop through ServerScopedState.
 */
package com.example.alexhorror;

import com.example.alexhorror.config.DiscLootConfig;
import com.example.alexhorror.entity.AlexEntity;
import com.example.alexhorror.registry.ModEntities;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * ALEX_DISTANT_GLIMPSE: Alex stands far away in the player's view, watching; she is gone once they come closer, or
 * after half a minute. Naturally, at most once per the pause the {@code standalone_alex_spotting} rarity sets.
 */
@Mod.EventBusSubscriber(modid = "alexhorror", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class StandaloneAlexSpottingController {
    /**
     * Tried in this order, so 64 blocks is preferred and 48 is the last resort.
     */
    private static final int[] DISTANCES = {64, 56, 72, 48};
    /**
     * For each distance, straight ahead first, then 20 degrees to either side.
     */
    private static final float[] TURNS = {0.0F, -20.0F, 20.0F};
    /**
     * She is discarded once her distance to the player drops below 32 blocks.
     */
    private static final double GONE_WITHIN = 32.0;
    /**
     * 600 ticks is half a minute at 20 ticks per second.
     */
    private static final long MAX_TICKS = 600L;

    /**
     * startTick is the game time at spawn; it is compared against later game time to end the
     * glimpse.
     */
    private record Glimpse(AlexEntity alex, long startTick) {
    }

    private static final Map<UUID, Glimpse> ACTIVE = ServerScopedState.clearedOnServerStop(new HashMap<>());
    /**
     * Written on every successful spawn, forced ones included, so a forced glimpse also restarts
     * the natural pause.
     */
    private static final Map<UUID, Long> LAST_TICK = ServerScopedState.clearedOnServerStop(new HashMap<>());

    private StandaloneAlexSpottingController() {
    }

    /** The least time between two natural glimpses for one player, by the rarity preset. */
    static long pauseTicks() {
        // Any id other than common or uncommon gets the longest pause; at 20 ticks per second,
        // 12000 ticks is ten minutes.
        return switch (DiscLootConfig.standaloneAlexSpottingRarityId()) {
            case "common" -> 12000L;
            case "uncommon" -> 24000L;
            default -> 48000L;
        };
    }

    private static long pauseLeft(ServerPlayer player) {
        Long last = LAST_TICK.get(player.m_20148_());
        // A player who has never had a glimpse has no pause left. With last 1000, pause 12000 and
        // now 5000, 8000 ticks remain; from tick 13000 on the result is clamped to 0.
        return last == null ? 0L : Math.max(0L, last + pauseTicks() - player.m_9236_().m_46467_());
    }

    public static boolean canTrigger(ServerPlayer player) {
        // The cheap checks come first, so the surface search runs only when everything else allows
        // a glimpse.
        return DiscLootConfig.standaloneAlexSpottingEnabled() && !ACTIVE.containsKey(player.m_20148_())
                && AlexWorldContext.isOverworldSurvivalPlayer(player) && pauseLeft(player) == 0L && findSpot(player) != null;
    }

    public static ControllerResult trigger(ServerPlayer player) {
        return canTrigger(player) ? forceTrigger(player) : ControllerResult.failure("INVALID_TARGET");
    }

    /** Without the config switch, the rarity's pause and the survival-in-the-overworld rule. */
    public static ControllerResult forceTrigger(ServerPlayer player) {
        if (ACTIVE.containsKey(player.m_20148_())) {
            return ControllerResult.failure("ALREADY_ACTIVE");
        }
        Vec3 spot = findSpot(player);
        if (spot == null) {
            return ControllerResult.failure("NO_FAR_VIEW (no open ground 48-72 blocks away in front of you that you can see)");
        }
        ServerLevel level = player.m_284548_();
        AlexEntity alex = ModEntities.ALEX.get().m_20615_(level);
        if (alex == null) {
            return ControllerResult.failure("CREATE_FAILED");
        }
        AlexSpawnController.face(alex, spot, player.m_146892_());
        alex.setCinematicControlledMode(true);
        alex.m_21557_(true);
        // On refusal neither ACTIVE nor LAST_TICK is written, so the pause is not used up.
        if (!level.m_7967_(alex)) {
            return ControllerResult.failure("SPAWN_REFUSED (a Strip-Mining Trap scene allows no other Alex)");
        }
        // The same tick both starts the glimpse's lifetime and begins the pause.
        long now = level.m_46467_();
        ACTIVE.put(player.m_20148_(), new Glimpse(alex, now));
        LAST_TICK.put(player.m_20148_(), now);
        AlexHorrorMod.LOGGER.info("[AlexSpotting] player={} Alex at {} ({} blocks)", player.m_6302_(),
                BlockPos.m_274446_(spot).m_123344_(), (int) spot.m_82554_(player.m_20182_()));
        return ControllerResult.success();
    }

    /**
     * Pause left is computed live, so it counts down between calls.
     */
    public static String debugStatus(ServerPlayer player) {
        return "[AlexSpotting] enabled=" + DiscLootConfig.standaloneAlexSpottingEnabled()
                + " rarity=" + DiscLootConfig.standaloneAlexSpottingRarityId()
                + " active=" + ACTIVE.containsKey(player.m_20148_()) + " pauseLeftTicks=" + pauseLeft(player);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || ACTIVE.isEmpty()) return;
        MinecraftServer server = event.getServer();
        Iterator<Map.Entry<UUID, Glimpse>> glimpses = ACTIVE.entrySet().iterator();
        while (glimpses.hasNext()) {
            Map.Entry<UUID, Glimpse> entry = glimpses.next();
            AlexEntity alex = entry.getValue().alex();
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            // The first matching reason wins: gone, then approached, then ended. Started at tick
            // 1000, she ends at tick 1601, once more than 600 ticks have passed.
            String end = player == null || !player.m_6084_() || player.m_9236_() != alex.m_9236_() || !alex.m_6084_() ? "player or Alex gone"
                    : alex.m_20270_(player) < GONE_WITHIN ? "approached"
                    : alex.m_9236_().m_46467_() - entry.getValue().startTick() > MAX_TICKS ? "ended" : null;
            if (end != null) {
                alex.m_146870_();
                glimpses.remove();
                // The player can be null here, so the UUID is logged instead of a name.
                AlexHorrorMod.LOGGER.info("[AlexSpotting] player={} Alex gone ({})", player == null ? entry.getKey() : player.m_6302_(), end);
                continue;
            }
            // Re-applied every tick with her current position so she keeps facing the player's
            // eyes as they move.
            AlexSpawnController.face(alex, alex.m_20182_(), player.m_146892_());
        }
    }

    /** Alex's feet on the surface 48-72 blocks ahead, within 20 degrees of the player's facing, her head in their sight. */
    @Nullable
    private static Vec3 findSpot(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        for (int distance : DISTANCES) {
            for (float turn : TURNS) {
                // Takes the heightmap position ignoring leaves in the column ahead, so her feet go
                // on top of the surface there.
                BlockPos feet = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        BlockPos.m_274446_(AlexSpawnController.ahead(player, turn, distance, 0.0)));
                Vec3 spot = Vec3.m_82539_(feet);
                // The block under her must hold no fluid, and a sight line must reach 1.6 blocks
                // above her feet, about where her head is.
                if (level.m_6425_(feet.m_7495_()).m_76178_()
                        && AlexSpawnController.hasLineOfSight(player, spot.m_82520_(0.0, 1.6, 0.0))) {
                    return spot;
                }
            }
        }
        return null;
    }
}
