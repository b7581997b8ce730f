/*
 * Runs a two-stage scene for each player. forceTriggerDebug spawns Alex 6 blocks ahead along the
 * player's facing, plays a warning sound above her and stores a Scene; for the first 60 ticks,
 * tick only counts. Then end removes Alex, and AnomalyBridge spawns an Anomaly at the spot 16
 * blocks ahead. The Anomaly chases the player, repathing every 20 ticks, until it comes within 1.5
 * blocks, is gone, or 600 chase ticks pass. onServerTick, onLogout and stopAll all finish scenes
 * through end.
 */
package com.example.alexhorror;

import com.example.alexhorror.entity.AlexEntity;
import com.example.alexhorror.integration.AnomalyBridge;
import com.example.alexhorror.registry.ModEntities;
import com.example.alexhorror.registry.ModSounds;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * ANOMALY_RUN_WARNING: Alex appears ahead and tells the player to run; then an Anomaly comes from behind her for them,
 * until it reaches them or gives up.
 */
@Mod.EventBusSubscriber(modid = "alexhorror", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AnomalyRunWarningController {
    private static final int ALEX_DISTANCE = 6;
    private static final int ANOMALY_DISTANCE = 16;
    private static final int WARN_TICKS = 60;
    /**
     * Counted after the warning, so a scene lasts at most 60 + 600 ticks.
     */
    private static final int CHASE_TICKS = 600;
    private static final int REPATH_TICKS = 20;
    private static final double CHASE_SPEED = 1.2;
    private static final double CATCH_DISTANCE = 1.5;

    /**
     * Keyed by player UUID. The map is passed to AnomalyBridge.unavailable, and to stopAll
     * together with end.
     */
    private static final Map<UUID, Scene> ACTIVE = ServerScopedState.clearedOnServerStop(new HashMap<>());

    private AnomalyRunWarningController() {
    }

    public static boolean canTrigger(ServerPlayer player) {
        // Runs the same checks as forceTriggerDebug but spawns nothing.
        return AnomalyBridge.unavailable(ACTIVE, player) == null && plan(player) != null;
    }

    public static ControllerResult forceTriggerDebug(ServerPlayer player) {
        String why = AnomalyBridge.unavailable(ACTIVE, player);
        if (why != null) {
            return ControllerResult.failure(why);
        }
        Scene scene = plan(player);
        if (scene == null) {
            return ControllerResult.failure("NO_ROOM_AHEAD (ground " + ALEX_DISTANCE + " and " + ANOMALY_DISTANCE
                    + " blocks ahead)");
        }
        AlexEntity alex = ModEntities.ALEX.get().m_20615_(scene.level);
        alex.setCinematicControlledMode(true);
        alex.m_21557_(true);
        alex.m_20331_(true);
        alex.m_20225_(true);
        alex.getPersistentData().m_128379_("suppress_laugh", true);
        Vec3 feet = Vec3.m_82539_(scene.alexSpot);
        alex.m_7678_(feet.f_82479_, feet.f_82480_, feet.f_82481_, player.m_6350_().m_122424_().m_122435_(), 0.0F);
        if (!scene.level.m_7967_(alex)) {
            return ControllerResult.failure("ADD_ENTITY_FAILED");
        }
        // alexId is set only once she is in the level, so end never looks up an entity that was
        // not added.
        scene.alexId = alex.m_20148_();
        // The sound plays 1.6 blocks above her feet.
        scene.level.m_6263_(null, feet.f_82479_, feet.f_82480_ + 1.6, feet.f_82481_, ModSounds.ALEX_TELLS_YOU_RUN.get(),
                SoundSource.HOSTILE, 2.0F, 1.0F);
        // The scene is stored last, so every earlier failure returns with nothing stored.
        ACTIVE.put(player.m_20148_(), scene);
        AlexHorrorMod.LOGGER.info("[AnomalyRunWarning] warned player={} alex={}", player.m_6302_(), scene.alexSpot.m_123344_());
        return ControllerResult.success();
    }

    public static String debugStatus() {
        return "[AnomalyRunWarning] installed=" + (AnomalyBridge.unavailable() == null) + " active=" + ACTIVE.size();
    }

    public static ControllerResult stopAll(MinecraftServer server) {
        return AnomalyBridge.stopAll(ACTIVE, AnomalyRunWarningController::end);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || ACTIVE.isEmpty()) return;
        Iterator<Map.Entry<UUID, Scene>> scenes = ACTIVE.entrySet().iterator();
        while (scenes.hasNext()) {
            Map.Entry<UUID, Scene> entry = scenes.next();
            ServerPlayer player = event.getServer().m_6846_().m_11259_(entry.getKey());
            Scene scene = entry.getValue();
            // The || order matters. tick runs, and advances the scene, only for a present player
            // who passes m_6084_ and is still in the scene's level. Any failed check, or a false
            // from tick, ends and drops the scene.
            if (player == null || !player.m_6084_() || player.m_284548_() != scene.level || !tick(player, scene)) {
                end(scene);
                scenes.remove();
            }
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // A logout ends the scene here instead of waiting for the tick loop to find the player
        // missing.
        Scene scene = ACTIVE.remove(event.getEntity().m_20148_());
        if (scene != null) {
            end(scene);
        }
    }

    private static boolean tick(ServerPlayer player, Scene scene) {
        scene.ticks++;
        // A null anomalyId means the scene is still in the warning stage.
        if (scene.anomalyId == null) {
            if (scene.ticks < WARN_TICKS) {
                return true;
            }
            // At tick 60, end runs while anomalyId is still null, so only Alex is removed.
            end(scene);
            Mob anomaly = AnomalyBridge.spawn(scene.level, Vec3.m_82539_(scene.anomalySpot), player);
            if (anomaly == null) {
                // A failed spawn ends the scene; Alex is already gone.
                return false;
            }
            anomaly.m_6710_(player);
            scene.anomalyId = anomaly.m_20148_();
            AlexHorrorMod.LOGGER.info("[AnomalyRunWarning] chase player={} from={}", player.m_6302_(), scene.anomalySpot.m_123344_());
        }
        // The Anomaly is looked up by UUID each tick. The chase ends if the entity is missing, is
        // not a Mob, fails m_6084_, or ticks has passed 660.
        if (!(scene.level.m_8791_(scene.anomalyId) instanceof Mob anomaly) || !anomaly.m_6084_() || scene.ticks > WARN_TICKS + CHASE_TICKS) {
            return false;
        }
        // Coming within 1.5 blocks is logged as caught and ends the scene, and the closing end
        // removes the Anomaly.
        if (anomaly.m_20270_(player) <= CATCH_DISTANCE) {
            AlexHorrorMod.LOGGER.info("[AnomalyRunWarning] caught player={}", player.m_6302_());
            return false;
        }
        // The remainder of (ticks - 60) by 20 is 0 on the spawn tick, 60, so pathing starts at
        // once and repeats at 80, 100 and so on.
        if ((scene.ticks - WARN_TICKS) % REPATH_TICKS == 0) {
            anomaly.m_21573_().m_5624_(player, CHASE_SPEED);
        }
        return true;
    }

    /** Ahead of the player: Alex near, the Anomaly farther on behind her. */
    @Nullable
    private static Scene plan(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        // Both points lie along the player's facing from their block, 6 and 16 blocks out. If
        // either has no ground, there is no plan.
        BlockPos alex = ground(level, player.m_20183_().m_5484_(player.m_6350_(), ALEX_DISTANCE));
        BlockPos anomaly = ground(level, player.m_20183_().m_5484_(player.m_6350_(), ANOMALY_DISTANCE));
        return alex == null || anomaly == null ? null : new Scene(level, alex, anomaly);
    }

    @Nullable
    private static BlockPos ground(ServerLevel level, BlockPos around) {
        // Searches from 3 above down to 3 below, so the highest standable block in that range
        // wins.
        for (int dy = 3; dy >= -3; dy--) {
            if (AnomalyBridge.standable(level, around.m_6630_(dy))) {
                return around.m_6630_(dy);
            }
        }
        return null;
    }

    /** Whoever of the scene is still there goes. */
    private static void end(Scene scene) {
        for (UUID id : new UUID[]{scene.alexId, scene.anomalyId}) {
            Entity entity = id == null ? null : scene.level.m_8791_(id);
            if (entity != null) {
                entity.m_146870_();
            }
        }
        // Only alexId is cleared. After the warning, end runs with anomalyId still null, and
        // anomalyId must survive so the final end can remove the Anomaly.
        scene.alexId = null;
    }

    /**
     * level is fixed when the plan is made; onServerTick ends the scene once the player is in
     * another level.
     */
    private static final class Scene {
        private final ServerLevel level;
        private final BlockPos alexSpot;
        private final BlockPos anomalySpot;
        private UUID alexId;
        private UUID anomalyId;
        private int ticks;

        private Scene(ServerLevel level, BlockPos alexSpot, BlockPos anomalySpot) {
            this.level = level;
            this.alexSpot = alexSpot;
            this.anomalySpot = anomalySpot;
        }
    }
}
