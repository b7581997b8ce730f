/*
 * Spawns a log figure beside a tree trunk the player can see, with at most one per player.
 * forceTrigger picks a spot with findSpot, spawns and faces the figure, and stores it in ACTIVE by
 * player UUID along with the server tick. Each server tick the figure turns its head toward the
 * player's eyes. It is discarded and its entry dropped when the player is gone, dead or in another
 * level, comes within 12 blocks, or after 1200 ticks. An entry whose figure died on its own is
 * simply dropped.
 */
package com.example.alexhorror;

import com.example.alexhorror.entity.LogPlayerEntity;
import com.example.alexhorror.entity.LogVariant;
import com.example.alexhorror.registry.ModEntities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * A player-shaped figure made of logs stands beside a tree trunk in the player's sight, turning its head after them;
 * it is gone once they come close, or after a minute.
 */
@Mod.EventBusSubscriber(modid = "alexhorror", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LogPlayerSightingController {
    /**
     * Horizontal range in blocks, measured from the player's eyes to the ground block's center;
     * the search box reaches SEARCH_HEIGHT blocks up and down.
     */
    private static final int MIN_DISTANCE = 16;
    private static final int MAX_DISTANCE = 40;
    private static final int SEARCH_HEIGHT = 6;
    /**
     * GONE_WITHIN is the full 3D distance between player and figure. MAX_TICKS counts server ticks
     * from startTick.
     */
    private static final double GONE_WITHIN = 12.0;
    private static final int MAX_TICKS = 1200;

    /**
     * startTick is the server's tick count at spawning; the current count is compared with it to
     * time the figure out.
     */
    private record Scene(LogPlayerEntity figure, int startTick) {
    }

    private static final Map<UUID, Scene> ACTIVE = ServerScopedState.clearedOnServerStop(new HashMap<>());

    private LogPlayerSightingController() {
    }

    public static boolean canTrigger(ServerPlayer player) {
        return !ACTIVE.containsKey(player.m_20148_()) && AlexWorldContext.isOverworldSurvivalPlayer(player)
                && findSpot(player) != null;
    }

    /**
     * Only the world check is made here. The active and spot checks happen in forceTrigger, which
     * reports them as failures.
     */
    public static ControllerResult trigger(ServerPlayer player) {
        return AlexWorldContext.isOverworldSurvivalPlayer(player) ? forceTrigger(player)
                : ControllerResult.failure("INVALID_TARGET");
    }

    /** Without the event toggle and the survival-in-the-overworld rule. */
    public static ControllerResult forceTrigger(ServerPlayer player) {
        if (ACTIVE.containsKey(player.m_20148_())) {
            return ControllerResult.failure("ALREADY_ACTIVE");
        }
        BlockPos spot = findSpot(player);
        if (spot == null) {
            return ControllerResult.failure("NO_TREE_IN_SIGHT (no trunk " + MIN_DISTANCE + "-" + MAX_DISTANCE
                    + " blocks away with free ground beside it that the player can see)");
        }
        ServerLevel level = player.m_284548_();
        LogPlayerEntity figure = ModEntities.LOG_PLAYER.get().m_20615_(level);
        if (figure == null) {
            return ControllerResult.failure("CREATE_FAILED");
        }
        Vec3 feet = Vec3.m_82539_(spot);
        float yaw = AlexSpawnController.yawToward(feet, player.m_20182_());
        figure.m_7678_(feet.f_82479_, feet.f_82480_, feet.f_82481_, yaw, 0.0F);
        figure.configure(LogVariant.OAK, player.m_20148_(), feet, yaw);
        figure.turnHeadToward(player.m_146892_());
        if (!level.m_7967_(figure)) {
            return ControllerResult.failure("ADD_ENTITY_FAILED");
        }
        ACTIVE.put(player.m_20148_(), new Scene(figure, player.m_20194_().m_129921_()));
        AlexHorrorMod.LOGGER.info("[LogPlayerSighting] player={} figure at {}", player.m_6302_(), spot.m_123344_());
        return ControllerResult.success();
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || ACTIVE.isEmpty()) return;
        MinecraftServer server = event.getServer();
        Iterator<Map.Entry<UUID, Scene>> scenes = ACTIVE.entrySet().iterator();
        while (scenes.hasNext()) {
            Map.Entry<UUID, Scene> entry = scenes.next();
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            LogPlayerEntity figure = entry.getValue().figure();
            if (!figure.m_6084_()) {
                scenes.remove();
                continue;
            }
            // near is only computed when the player is in the figure's level, so a null player
            // never reaches the distance call.
            boolean near = player != null && player.m_9236_() == figure.m_9236_()
                    && player.m_20182_().m_82554_(figure.m_20182_()) < GONE_WITHIN;
            // Any end condition discards the figure. The log says "came close" only when near was
            // what ended it.
            if (player == null || !player.m_6084_() || player.m_9236_() != figure.m_9236_() || near
                    || server.m_129921_() - entry.getValue().startTick() > MAX_TICKS) {
                figure.m_146870_();
                scenes.remove();
                AlexHorrorMod.LOGGER.info("[LogPlayerSighting] player={} figure gone ({})",
                        player == null ? entry.getKey() : player.m_6302_(), near ? "came close" : "ended");
                continue;
            }
            figure.turnHeadToward(player.m_146892_());
        }
    }

    /** Free ground beside a tree trunk, {@link #MIN_DISTANCE}-{@link #MAX_DISTANCE} blocks away, whose head the player can see. */
    @Nullable
    private static BlockPos findSpot(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        BlockPos center = player.m_20183_();
        Vec3 eye = player.m_146892_();
        List<BlockPos> spots = new ArrayList<>();
        // The box spans 81 by 13 by 81, so each call tests 85,293 positions, and both canTrigger
        // and forceTrigger run this scan.
        for (BlockPos log : BlockPos.m_121940_(center.m_7918_(-MAX_DISTANCE, -SEARCH_HEIGHT, -MAX_DISTANCE),
                center.m_7918_(MAX_DISTANCE, SEARCH_HEIGHT, MAX_DISTANCE))) {
            if (!level.m_8055_(log).m_204336_(BlockTags.f_13106_)) continue;
            for (Direction side : Direction.Plane.HORIZONTAL) {
                // Each of the four horizontal neighbours of a matching log is a candidate for the
                // figure's feet.
                BlockPos feet = log.m_121945_(side).m_7949_();
                // Distance is horizontal only: dx 12 and dz 9 give 15, just short of MIN_DISTANCE,
                // so that spot is rejected.
                double dx = feet.m_123341_() + 0.5 - eye.f_82479_;
                double dz = feet.m_123343_() + 0.5 - eye.f_82481_;
                double distance = Math.sqrt(dx * dx + dz * dz);
                // The feet block and the one above must be empty, and the block below must pass
                // the ground test. The player must also see a point 1.6 above the feet's bottom
                // center.
                if (distance >= MIN_DISTANCE && distance <= MAX_DISTANCE
                        && level.m_46859_(feet) && level.m_46859_(feet.m_7494_())
                        && level.m_8055_(feet.m_7495_()).m_280296_()
                        && AlexSpawnController.hasLineOfSight(player, Vec3.m_82539_(feet).m_82520_(0.0, 1.6, 0.0))) {
                    spots.add(feet);
                }
            }
        }
        // Every qualifying side is collected first, then one is picked uniformly at random, so a
        // log with several open sides gets more chances.
        return spots.isEmpty() ? null : spots.get(player.m_217043_().m_188503_(spots.size()));
    }
}
