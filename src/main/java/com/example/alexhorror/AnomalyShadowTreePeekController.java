/*
 * Spawns an Anomaly through AnomalyBridge at a standing spot behind and beside the foot of the
 * nearest trunk 5 to 24 blocks away, plays a whisper there and tracks it in a per-player Scene.
 * onServerTick counts ticks, and ticks in which the player looks at the shadow's eyes with
 * m_142582_ true. Ten such ticks, 600 in all, or a missing player or shadow ends the scene, and
 * end removes the shadow if it is still in the level. Logout and stopAll end scenes through end as
 * well.
 */
package com.example.alexhorror;

import com.example.alexhorror.integration.AnomalyBridge;
import com.example.alexhorror.registry.ModSounds;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** An Anomaly's shadow peeks at the player from behind a nearby tree, and slips away once it is stared at. */
@Mod.EventBusSubscriber(modid = "alexhorror", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AnomalyShadowTreePeekController {
    private static final int MIN_DISTANCE = 5;
    private static final int MAX_DISTANCE = 24;
    private static final double NOTICE_DEGREES = 15.0;
    /**
     * Stared ticks add up across glances, because staredTicks is never reset.
     */
    private static final int STARED_TICKS = 10;
    /**
     * The scene ends once ticks passes 600, meaning on tick 601.
     */
    private static final int PEEK_TICKS = 600;

    private static final Map<UUID, Scene> ACTIVE = ServerScopedState.clearedOnServerStop(new HashMap<>());

    private AnomalyShadowTreePeekController() {
    }

    public static ControllerResult forceTriggerDebug(ServerPlayer player) {
        String why = AnomalyBridge.unavailable(ACTIVE, player);
        if (why != null) {
            return ControllerResult.failure(why);
        }
        ServerLevel level = player.m_284548_();
        BlockPos spot = behindTree(level, player);
        if (spot == null) {
            return ControllerResult.failure("NO_TREE_NEARBY (a trunk " + MIN_DISTANCE + "-" + MAX_DISTANCE
                    + " blocks away with room behind it)");
        }
        Mob shadow = AnomalyBridge.spawn(level, Vec3.m_82539_(spot), player);
        if (shadow == null) {
            return ControllerResult.failure("ADD_ENTITY_FAILED");
        }
        shadow.m_21557_(true);
        // The whisper plays at the block centre, one block above the spot's bottom.
        level.m_6263_(null, spot.m_123341_() + 0.5, spot.m_123342_() + 1.0, spot.m_123343_() + 0.5,
                ModSounds.ANOMALIES_WHISPERING.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
        // Only the UUID is kept; the shadow is looked up in the scene's level each tick.
        ACTIVE.put(player.m_20148_(), new Scene(level, shadow.m_20148_()));
        AlexHorrorMod.LOGGER.info("[AnomalyShadowTreePeek] player={} at={}", player.m_6302_(), spot.m_123344_());
        return ControllerResult.success();
    }

    public static String debugStatus() {
        return "[AnomalyShadowTreePeek] installed=" + (AnomalyBridge.unavailable() == null) + " active=" + ACTIVE.size();
    }

    public static ControllerResult stopAll(MinecraftServer server) {
        return AnomalyBridge.stopAll(ACTIVE, AnomalyShadowTreePeekController::end);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || ACTIVE.isEmpty()) return;
        Iterator<Map.Entry<UUID, Scene>> scenes = ACTIVE.entrySet().iterator();
        while (scenes.hasNext()) {
            Map.Entry<UUID, Scene> entry = scenes.next();
            ServerPlayer player = event.getServer().m_6846_().m_11259_(entry.getKey());
            Scene scene = entry.getValue();
            Entity shadow = scene.level.m_8791_(scene.shadowId);
            // ticks advances before the checks, so this tick counts toward PEEK_TICKS.
            scene.ticks++;
            // The null checks come first because isLookingAt and m_142582_ both dereference player
            // and shadow.
            if (player != null && shadow != null && LavaPitController.isLookingAt(player, shadow.m_146892_(), NOTICE_DEGREES) && player.m_142582_(shadow)) {
                scene.staredTicks++;
            }
            // A player in another level keeps the scene. Only a missing player, or a shadow not
            // found in the scene's level, ends it before the limits do.
            if (player == null || shadow == null || scene.staredTicks >= STARED_TICKS || scene.ticks > PEEK_TICKS) {
                end(scene);
                scenes.remove();
            }
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        Scene scene = ACTIVE.remove(event.getEntity().m_20148_());
        if (scene != null) {
            end(scene);
        }
    }

    /** Beside and behind the foot of the nearest trunk, as the player sees it. */
    @Nullable
    private static BlockPos behindTree(ServerLevel level, ServerPlayer player) {
        BlockPos feet = player.m_20183_();
        BlockPos best = null;
        // The box reaches 24 blocks out on x and z, from four below to eight above. The horizontal
        // distance check then trims it to a ring 5 to 24 blocks wide.
        for (BlockPos pos : BlockPos.m_121940_(feet.m_7918_(-MAX_DISTANCE, -4, -MAX_DISTANCE), feet.m_7918_(MAX_DISTANCE, 8, MAX_DISTANCE))) {
            // Horizontal distance only. For example, 3 across and 4 along gives 5, just inside the
            // ring.
            double distance = Math.sqrt(Mth.m_144952_(pos.m_123341_() - feet.m_123341_()) + Mth.m_144952_(pos.m_123343_() - feet.m_123343_()));
            // A block in BlockTags.f_13106_ whose block below is not in the tag is taken as the
            // foot of a trunk.
            if (distance < MIN_DISTANCE || distance > MAX_DISTANCE || !level.m_8055_(pos).m_204336_(BlockTags.f_13106_)
                    || level.m_8055_(pos.m_7495_()).m_204336_(BlockTags.f_13106_)) {
                continue;
            }
            // The angle from atan2 becomes a horizontal direction used to step past the trunk from
            // the player's side. For example, a trunk straight along +z from the player gives 0
            // degrees.
            Direction away = Direction.m_122364_(Math.toDegrees(Math.atan2(feet.m_123341_() - pos.m_123341_(), pos.m_123343_() - feet.m_123343_())));
            for (Direction side : new Direction[]{away.m_122427_(), away.m_122428_()}) {
                // One step past the trunk and one to either side give the two spots behind its
                // edges.
                BlockPos spot = pos.m_121945_(away).m_121945_(side);
                // The nearest candidate to the player's feet, by squared distance across all
                // trunks, is kept; on a tie the earlier one stays.
                if (AnomalyBridge.standable(level, spot) && (best == null || feet.m_123331_(spot) < feet.m_123331_(best))) {
                    best = spot.m_7949_();
                }
            }
        }
        return best;
    }

    private static void end(Scene scene) {
        Entity shadow = scene.level.m_8791_(scene.shadowId);
        if (shadow != null) {
            shadow.m_146870_();
        }
    }

    private static final class Scene {
        private final ServerLevel level;
        private final UUID shadowId;
        private int ticks;
        private int staredTicks;

        private Scene(ServerLevel level, UUID shadowId) {
            this.level = level;
            this.shadowId = shadowId;
        }
    }
}
