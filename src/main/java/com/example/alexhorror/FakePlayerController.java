/*
 * Spawns a copy dressed as a player 16 to 24 blocks from the target and keeps it walking to nearby
 * free ground until it is removed. Each target may own one copy at a time, stored by UUID. Every
 * server tick, a copy is removed once its target is offline, dead or in another dimension, once it
 * has died itself, or after 1200 ticks. Otherwise it gets a new walk target every 60 ticks when
 * its last path is done. The shared findGround helper scans a ring of columns for two blocks of
 * air over solid ground and returns one accepted spot at random.
 */
package com.example.alexhorror;

import com.example.alexhorror.entity.FakePlayerEntity;
import com.example.alexhorror.registry.ModEntities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * A fake copy of a player (another who has played here, else the target themself) shows up some way off and wanders
 * around, walking from spot to spot, until it is gone after a while.
 */
@Mod.EventBusSubscriber(modid = "alexhorror", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class FakePlayerController {
    /**
     * The spawn ring is 16 to 24 blocks from the player.
     */
    private static final int MIN_DISTANCE = 16;
    private static final int MAX_DISTANCE = 24;
    private static final int WANDER_RADIUS = 8;
    /**
     * Every 60 ticks (3 s) an idle copy picks somewhere new to walk.
     */
    private static final int WANDER_EVERY = 60;
    private static final double WALK_SPEED = 0.8;
    /**
     * 1200 ticks, one minute, before the copy is removed.
     */
    private static final int MAX_TICKS = 1200;

    private static final class Scene {
        private final FakePlayerEntity copy;
        private int ticks;

        private Scene(FakePlayerEntity copy) {
            this.copy = copy;
        }
    }

    /**
     * One wandering copy per target player UUID; cleared when the server stops.
     */
    private static final Map<UUID, Scene> ACTIVE = ServerScopedState.clearedOnServerStop(new HashMap<>());

    private FakePlayerController() {
    }

    public static boolean canTrigger(ServerPlayer player) {
        // Runs a full ground scan, so the director only picks this event when a spawn spot exists.
        return !ACTIVE.containsKey(player.m_20148_()) && AlexWorldContext.isOverworldSurvivalPlayer(player)
                && findGround(player.m_284548_(), player.m_20182_(), MIN_DISTANCE, MAX_DISTANCE, player.m_217043_()) != null;
    }

    public static ControllerResult trigger(ServerPlayer player) {
        // The natural path scans twice, once in canTrigger and again in forceTrigger, and each
        // scan picks its own random spot.
        return canTrigger(player) ? forceTrigger(player) : ControllerResult.failure("INVALID_TARGET");
    }

    public static ControllerResult forceTrigger(ServerPlayer player) {
        if (ACTIVE.containsKey(player.m_20148_())) {
            return ControllerResult.failure("ALREADY_ACTIVE");
        }
        ServerLevel level = player.m_284548_();
        BlockPos spot = findGround(level, player.m_20182_(), MIN_DISTANCE, MAX_DISTANCE, player.m_217043_());
        if (spot == null) {
            return ControllerResult.failure("NO_ROOM (no free ground " + MIN_DISTANCE + "-" + MAX_DISTANCE
                    + " blocks from the player)");
        }
        FakePlayerEntity copy = ModEntities.FAKE_PLAYER.get().m_20615_(level);
        if (copy == null) {
            return ControllerResult.failure("CREATE_FAILED");
        }
        // The copy's look comes from StalkerController, which also chooses whose data it wears.
        PlayerDataStorage.PlayerData copied = StalkerController.copyFor(player);
        StalkerController.dressAs(copy, copied, player.m_20194_());
        // The copy stands at the centre of the found block, facing a random yaw from 0 to 359
        // degrees.
        copy.m_7678_(spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5, player.m_217043_().m_188503_(360), 0.0F);
        if (!level.m_7967_(copy)) {
            return ControllerResult.failure("ADD_ENTITY_FAILED");
        }
        ACTIVE.put(player.m_20148_(), new Scene(copy));
        AlexHorrorMod.LOGGER.info("[FakePlayer] player={} copy={} at {}", player.m_6302_(), copied.name, spot.m_123344_());
        return ControllerResult.success();
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || ACTIVE.isEmpty()) return;
        MinecraftServer server = event.getServer();
        Iterator<Map.Entry<UUID, Scene>> scenes = ACTIVE.entrySet().iterator();
        while (scenes.hasNext()) {
            Map.Entry<UUID, Scene> entry = scenes.next();
            Scene scene = entry.getValue();
            FakePlayerEntity copy = scene.copy;
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            // The copy must share the player's level; a dimension change ends the scene.
            boolean gone = player == null || !player.m_6084_() || player.m_9236_() != copy.m_9236_() || !copy.m_6084_();
            // The tick count rises only when not gone, so a healthy copy is removed on its 1201st
            // tick.
            if (gone || ++scene.ticks > MAX_TICKS) {
                copy.m_146870_();
                scenes.remove();
                // Only a timeout is logged; the player may be null when gone is true.
                if (!gone) {
                    AlexHorrorMod.LOGGER.info("[FakePlayer] player={} the copy wandered off", player.m_6302_());
                }
                continue;
            }
            // New targets are set only when the current path has finished, so a walk is never cut
            // short.
            if (scene.ticks % WANDER_EVERY == 0 && copy.m_21573_().m_26571_()) {
                // Wander spots are 2 to 8 blocks from the copy's current position, so it drifts
                // rather than staying near its spawn.
                BlockPos next = findGround(player.m_284548_(), copy.m_20182_(), 2, WANDER_RADIUS, copy.m_217043_());
                if (next != null) {
                    copy.m_21573_().m_26519_(next.m_123341_() + 0.5, next.m_123342_(), next.m_123343_() + 0.5, WALK_SPEED);
                }
            }
        }
    }

    /** A random spot of free ground (two blocks of air on a solid block) {@code min}-{@code max} blocks from centre. */
    @Nullable
    private static BlockPos findGround(ServerLevel level, Vec3 centre, int min, int max, RandomSource random) {
        // A step of 30 degrees gives 12 directions; with distances 16, 18, 20, 22 and 24 that is
        // up to 60 candidate columns.
        return findGround(level, centre, min, max, 30, random, feet -> true);
    }

    /** As above, looking every {@code angleStep} degrees round, among the spots {@code keep} takes. */
    @Nullable
    static BlockPos findGround(ServerLevel level, Vec3 centre, int min, int max, int angleStep, RandomSource random,
                              Predicate<BlockPos> keep) {
        List<BlockPos> spots = new ArrayList<>();
        for (int angle = 0; angle < 360; angle += angleStep) {
            double radians = Math.toRadians(angle);
            // Distances go up in steps of 2, so when max minus min is odd, max itself is never
            // tried.
            for (int distance = min; distance <= max; distance += 2) {
                // Each column is scanned from 4 above down to 4 below, so the highest free spot
                // wins.
                for (int dy = 4; dy >= -4; dy--) {
                    BlockPos feet = BlockPos.m_274561_(centre.f_82479_ + Math.sin(radians) * distance, centre.f_82480_ + dy,
                            centre.f_82481_ + Math.cos(radians) * distance);
                    if (level.m_46859_(feet) && level.m_46859_(feet.m_7494_()) && level.m_8055_(feet.m_7495_()).m_280296_()) {
                        if (keep.test(feet)) {
                            spots.add(feet);
                        }
                        // The column stops at its first free spot even when keep rejects it, so
                        // lower spots in that column are never considered.
                        break;
                    }
                }
            }
        }
        // Null when no column had an accepted spot; otherwise one is chosen uniformly.
        return spots.isEmpty() ? null : spots.get(random.m_188503_(spots.size()));
    }
}
