/*
 * Runs one hide-and-find scene per player. trigger needs a cave and a free spot 10 to 24 blocks
 * away in clear sight, and spawns Alex there facing the player. It records the scene with an end
 * tick one minute ahead. The server tick ends a scene when the player is gone, Alex is no longer
 * alive, the player finds her, or the end tick passes; each ending discards Alex and drops the
 * entry. findSpot tries headings from straight behind the player round to the front, and found
 * decides what counts as finding her.
 */
package com.example.alexhorror;

import com.example.alexhorror.entity.CaveFindAlexEntity;
import com.example.alexhorror.registry.ModEntities;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Alex stands somewhere in the player's cave, facing them, behind or beside them where a spot allows; once they find
 * her (look right at her or come close) she is gone. Unfound, she leaves after a minute.
 */
@Mod.EventBusSubscriber(modid = "alexhorror", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CaveFindController {
    private static final int MIN_DISTANCE = 10;
    private static final int MAX_DISTANCE = 24;
    private static final int HEADINGS = 16;
    /**
     * About 0.985: the look direction must be within 10 degrees of the line to her eyes.
     */
    private static final double FOUND_COS = Math.cos(Math.toRadians(10.0D));
    /**
     * Squared, to compare with the squared eye-to-eye distance without a square root: within 4
     * blocks.
     */
    private static final double FOUND_DISTANCE_SQR = 4.0D * 4.0D;
    /**
     * 1200 ticks, 60 s, counted on the server's tick counter.
     */
    private static final long MAX_TICKS = 1200L;

    private record Scene(CaveFindAlexEntity alex, long endTick) {
    }

    private static final Map<UUID, Scene> ACTIVE = ServerScopedState.clearedOnServerStop(new HashMap<>());

    private CaveFindController() {
    }

    public static ControllerResult trigger(ServerPlayer player) {
        if (player == null || !(player.m_9236_() instanceof ServerLevel level)) {
            return ControllerResult.failure("NOT_SERVER_LEVEL");
        }
        if (ACTIVE.containsKey(player.m_20148_())) {
            return ControllerResult.failure("ALREADY_ACTIVE");
        }
        if (!CaveSilhouetteController.isCaveLike(level, player.m_20183_())) {
            return ControllerResult.failure("NOT_IN_CAVE (needs rock overhead, 6+ blocks below the surface)");
        }
        BlockPos spot = findSpot(level, player);
        if (spot == null) {
            return ControllerResult.failure("NO_SPOT_IN_CAVE (needs floor and headroom 10-24 blocks away, in clear sight)");
        }
        CaveFindAlexEntity alex = ModEntities.CAVE_FIND_ALEX.get().m_20615_(level);
        if (alex == null) {
            return ControllerResult.failure("CREATE_FAILED");
        }
        Vec3 at = Vec3.m_82539_(spot);
        float yaw = AlexSpawnController.yawToward(at, player.m_20182_());
        // Centred on the spot's block, at its floor height, turned toward the player's position.
        alex.m_7678_(at.f_82479_, spot.m_123342_(), at.f_82481_, yaw, 0.0F);
        alex.m_5616_(yaw);
        alex.m_21557_(true);
        if (!level.m_7967_(alex)) {
            return ControllerResult.failure("SPAWN_REFUSED (a Strip-Mining Trap scene allows no other Alex)");
        }
        // The end tick uses the server's own tick count, the same clock the tick handler compares
        // against.
        ACTIVE.put(player.m_20148_(), new Scene(alex, player.m_20194_().m_129921_() + MAX_TICKS));
        AlexHorrorMod.LOGGER.info("[CaveFind] started player={} spot={}", player.m_6302_(), spot);
        return ControllerResult.success();
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || ACTIVE.isEmpty()) return;
        MinecraftServer server = event.getServer();
        Iterator<Map.Entry<UUID, Scene>> iterator = ACTIVE.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Scene> entry = iterator.next();
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            CaveFindAlexEntity alex = entry.getValue().alex();
            // With the player gone, found is false and the scene ends below on the null player.
            boolean found = player != null && found(player, alex);
            // The scene goes on only while every condition holds; any one failing ends it.
            if (player != null && alex.m_6084_() && !found && server.m_129921_() < entry.getValue().endTick()) {
                continue;
            }
            alex.m_146870_();
            // Removed through the iterator, since the map is being walked.
            iterator.remove();
            AlexHorrorMod.LOGGER.info("[CaveFind] ended player={} found={}", player == null ? entry.getKey() : player.m_6302_(), found);
        }
    }

    /** Close by, or looked right at in clear sight. */
    private static boolean found(ServerPlayer player, Entity alex) {
        // In different levels she is never found, so the scene lasts until the minute runs out.
        if (player.m_9236_() != alex.m_9236_()) return false;
        Vec3 to = alex.m_146892_().m_82546_(player.m_146892_());
        // && binds tighter than ||: close enough counts alone, while looking within 10 degrees
        // also needs an unblocked line of sight.
        return to.m_82556_() <= FOUND_DISTANCE_SQR
                || player.m_20154_().m_82526_(to.m_82541_()) >= FOUND_COS && player.m_142582_(alex);
    }

    /**
     * A spot to stand, 10-24 blocks away, that the player's eyes reach unblocked; headings from straight behind the
     * player round to the front, the farthest spot first.
     */
    private static BlockPos findSpot(ServerLevel level, ServerPlayer player) {
        Vec3 eye = player.m_146892_();
        for (int i = 0; i < HEADINGS; i++) {
            // Offsets go 0, -22.5, +22.5, -45, +45 and so on to -180 at i = 15, so straight behind
            // is tried first and straight ahead last.
            float heading = player.m_146908_() + 180.0F + (i % 2 == 0 ? 1 : -1) * ((i + 1) / 2) * (360.0F / HEADINGS);
            Vec3 direction = Vec3.m_82498_(0.0F, heading);
            // Farthest first, from 24 down to 10 blocks, and on each column from 3 below to 3
            // above.
            for (int distance = MAX_DISTANCE; distance >= MIN_DISTANCE; distance--) {
                BlockPos column = BlockPos.m_274446_(player.m_20182_().m_82549_(direction.m_82490_(distance)));
                for (int dy = -3; dy <= 3; dy++) {
                    BlockPos spot = column.m_6630_(dy);
                    // The ray ends 1.1 above the spot's floor centre, ignores fluids, and a MISS
                    // means no block collider lies between.
                    if (standable(level, spot) && level.m_45547_(new ClipContext(eye, Vec3.m_82539_(spot).m_82520_(0.0D, 1.1D, 0.0D),
                            ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)).m_6662_() == HitResult.Type.MISS) {
                        return spot;
                    }
                }
            }
        }
        return null;
    }

    private static boolean standable(ServerLevel level, BlockPos spot) {
        // Needs the position loaded, a solid block underneath, and open blocks at the feet and one
        // above.
        return level.m_46749_(spot) && level.m_8055_(spot.m_7495_()).m_280296_()
                && level.m_8055_(spot).m_60795_() && level.m_8055_(spot.m_7494_()).m_60795_();
    }
}
