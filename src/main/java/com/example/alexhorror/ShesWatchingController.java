/*
 * Spawns an Alex entity on a standable block two or three blocks from a sleeping player's bed and
 * tracks it in ACTIVE, one per player. Debug arming instead stores a deadline in ARMED_UNTIL, and
 * the tick handler starts the scene once that player falls asleep in time. Each end-of-tick pass
 * turns Alex toward the player's eyes. It counts ticks while the player is awake and, after
 * AFTER_WAKE_TICKS, discards her and reports the event to EventSigns. Both maps are registered
 * with ServerScopedState and emptied when the server stops.
 */
package com.example.alexhorror;

import com.example.alexhorror.entity.AlexEntity;
import com.example.alexhorror.integration.AnomalyBridge;
import com.example.alexhorror.registry.ModEntities;
import com.example.alexhorror.sign.EventSigns;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * While the player sleeps, Alex stands a few blocks from the bed, watching; when they wake she is still there for two
 * seconds, then gone, and she may leave a sign about it later.
 */
@Mod.EventBusSubscriber(modid = "alexhorror", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ShesWatchingController {
    /**
     * 40 ticks is two seconds at 20 ticks per second.
     */
    private static final int AFTER_WAKE_TICKS = 40;

    /**
     * The spawned Alex plus how many ticks the player has been awake since she appeared.
     */
    private static final class Watch {
        private final AlexEntity alex;
        private int awakeTicks;

        private Watch(AlexEntity alex) {
            this.alex = alex;
        }
    }

    /**
     * Player UUID mapped to the game-time tick after which the debug wait has expired.
     */
    private static final Map<UUID, Long> ARMED_UNTIL = ServerScopedState.clearedOnServerStop(new HashMap<>());
    private static final Map<UUID, Watch> ACTIVE = ServerScopedState.clearedOnServerStop(new HashMap<>());

    private ShesWatchingController() {
    }

    /**
     * Adds the overworld-survival rule, which trigger itself does not check.
     */
    public static boolean canTrigger(ServerPlayer player) {
        return AlexWorldContext.isOverworldSurvivalPlayer(player) && player.m_5803_()
                && !ACTIVE.containsKey(player.m_20148_()) && spotNearBed(player) != null;
    }

    /**
     * Checks run in a fixed order, and the first failure's reason code is returned, so a player
     * who is both awake and already watched gets NOT_SLEEPING.
     */
    public static ControllerResult trigger(ServerPlayer player) {
        if (!player.m_5803_()) {
            return ControllerResult.failure("NOT_SLEEPING");
        }
        if (ACTIVE.containsKey(player.m_20148_())) {
            return ControllerResult.failure("ALREADY_ACTIVE");
        }
        BlockPos spot = spotNearBed(player);
        if (spot == null) {
            return ControllerResult.failure("NO_SPOT_NEAR_BED (no room to stand 2-3 blocks from the bed)");
        }
        ServerLevel level = player.m_284548_();
        AlexEntity alex = ModEntities.ALEX.get().m_20615_(level);
        if (alex == null) {
            return ControllerResult.failure("CREATE_FAILED");
        }
        Vec3 feet = Vec3.m_82539_(spot);
        alex.m_7678_(feet.f_82479_, feet.f_82480_, feet.f_82481_, 0.0F, 0.0F);
        // Turned before being added, so she is already facing the player when she appears.
        face(alex, player.m_146892_());
        alex.m_21557_(true);
        alex.m_20331_(true);
        alex.m_20225_(true);
        alex.getPersistentData().m_128379_("suppress_laugh", true);
        // A refused entity leaves nothing in ACTIVE, so the player can be triggered again.
        if (!level.m_7967_(alex)) {
            return ControllerResult.failure("ADD_ENTITY_FAILED");
        }
        // Recorded only after the level accepted her, so the tick loop never tracks an Alex that
        // was not added.
        ACTIVE.put(player.m_20148_(), new Watch(alex));
        AlexHorrorMod.LOGGER.info("[ShesWatching] standing player={} bed={} alex={}", player.m_6302_(),
                player.m_21257_().orElse(null), spot);
        return ControllerResult.success();
    }

    /** Starts at once if the player sleeps, else waits up to waitSeconds for them to go to sleep. */
    public static ControllerResult armDebugSleepTrigger(ServerPlayer player, int waitSeconds) {
        if (player.m_5803_()) {
            return trigger(player);
        }
        // Deadline is the current game time plus seconds times 20; waitSeconds 30 at tick 1000
        // gives 1600. The long multiply avoids int overflow, and arming again replaces the old
        // deadline.
        ARMED_UNTIL.put(player.m_20148_(), player.m_9236_().m_46467_() + waitSeconds * 20L);
        return ControllerResult.success();
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.getServer() == null) return;
        // An entry is dropped when its player is offline, when the deadline has strictly passed
        // (the deadline tick itself still counts), or once the player sleeps. In that last case
        // trigger runs exactly once, whatever its result.
        ARMED_UNTIL.entrySet().removeIf(entry -> {
            ServerPlayer player = event.getServer().m_6846_().m_11259_(entry.getKey());
            if (player == null) return true;
            if (player.m_9236_().m_46467_() > entry.getValue()) {
                player.m_213846_(Component.m_237113_("[She's Watching] Debug wait expired before sleeping."));
                return true;
            }
            if (!player.m_5803_()) return false;
            ControllerResult result = trigger(player);
            player.m_213846_(Component.m_237113_(result.success ? "[She's Watching] Scene started."
                    : "[She's Watching] Failed: " + result.reason));
            return true;
        });
        // A watch also ends early when the player is offline or the checks on player or Alex fail.
        // That path discards her without reporting to EventSigns.
        ACTIVE.entrySet().removeIf(entry -> {
            ServerPlayer player = event.getServer().m_6846_().m_11259_(entry.getKey());
            Watch watch = entry.getValue();
            if (player == null || !player.m_6084_() || watch.alex.m_213877_()) {
                watch.alex.m_146870_();
                return true;
            }
            face(watch.alex, player.m_146892_());
            // Awake ticks count only while the player is awake and are never reset. Ticks 1 to 39
            // keep her, and the 40th removes her; sleeping again only pauses the count.
            if (player.m_5803_() || ++watch.awakeTicks < AFTER_WAKE_TICKS) {
                return false;
            }
            watch.alex.m_146870_();
            AlexHorrorMod.LOGGER.info("[ShesWatching] gone player={}", player.m_6302_());
            EventSigns.happened(player, EventSigns.Kind.SHES_WATCHING);
            return true;
        });
    }

    /** A place to stand 2 or 3 blocks from the bed, on the bed's level. */
    private static BlockPos spotNearBed(ServerPlayer player) {
        // Without a stored bed position there is nowhere to stand, so canTrigger and trigger both
        // fail.
        BlockPos bed = player.m_21257_().orElse(null);
        if (bed == null) return null;
        ServerLevel level = player.m_284548_();
        // Distance 2 is tried in all four horizontal directions before distance 3, so the nearest
        // standable block wins, always at the bed's own height.
        for (int distance = 2; distance <= 3; distance++) {
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                BlockPos spot = bed.m_5484_(direction, distance);
                if (AnomalyBridge.standable(level, spot)) {
                    return spot;
                }
            }
        }
        return null;
    }

    /**
     * Also used by StalkerController. The yaw from the entity's eyes toward the target is set
     * through two setters and the f_20883_ field, so all three agree.
     */
    static void face(LivingEntity entity, Vec3 target) {
        float yaw = AlexSpawnController.yawToward(entity.m_146892_(), target);
        entity.m_146922_(yaw);
        entity.m_5616_(yaw);
        entity.f_20883_ = yaw;
    }
}
