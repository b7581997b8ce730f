/*
 * Holds the cave and steadiness tests used by other controllers, and runs the silhouette scene. A
 * trigger that passes is queued for 40 ticks. When the delay ends, the spot is worked out again
 * from where the player now faces, and Alex appears there. The tick handler then keeps her facing
 * the player for 60 ticks and slides her 3 blocks away over the next 60, after which she is
 * discarded. A damage handler records when each player was last hurt, which isStableTarget reads.
 */
package com.example.alexhorror;

import com.example.alexhorror.entity.AlexEntity;
import com.example.alexhorror.integration.AnomalyBridge;
import com.example.alexhorror.registry.ModEntities;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Where Alex can stand in a cave for a player to see her, and whether that player is steady enough to see it.
 * The scene itself: a moment after it is queued, Alex stands at the end of the cave tunnel the player faces, stares,
 * then backs away into the dark.
 */
@Mod.EventBusSubscriber(modid = "alexhorror", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CaveSilhouetteController {
    /**
     * 200 ticks, 10 s since the last recorded damage.
     */
    private static final long RECENT_HIT_TICKS = 200L;
    private static final int CAVE_DEPTH = 6;
    private static final Map<UUID, Long> LAST_HIT = ServerScopedState.clearedOnServerStop(new HashMap<>());

    private CaveSilhouetteController() {
    }

    /** Steady: on the ground, not swimming, not riding, and not hit in the last 10 s. */
    public static boolean isStableTarget(ServerPlayer player) {
        if (player == null || !player.m_6084_() || !player.m_20096_() || player.m_20072_() || player.m_20159_()) {
            return false;
        }
        Long hit = LAST_HIT.get(player.m_20148_());
        // Compared with the game time of the player's current level; a player never hurt counts as
        // steady.
        return hit == null || player.m_9236_().m_46467_() - hit >= RECENT_HIT_TICKS;
    }

    /** Under rock: no sky above, and at least a few blocks below the ground surface there. */
    public static boolean isCaveLike(ServerLevel level, BlockPos pos) {
        if (level.m_45527_(pos)) {
            return false;
        }
        int surface = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos).m_123342_();
        // Example: with the surface at Y 64 here, only Y 58 or lower counts.
        return pos.m_123342_() <= surface - CAVE_DEPTH;
    }

    @SubscribeEvent
    public static void onDamage(LivingDamageEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Every damage event overwrites the time, so only the latest hit matters.
            LAST_HIT.put(player.m_20148_(), player.m_9236_().m_46467_());
        }
    }

    /**
     * 40 ticks, 2 s, between the trigger and her appearing.
     */
    private static final long QUEUE_DELAY_TICKS = 40L;
    private static final int MIN_DISTANCE = 8;
    private static final int MAX_DISTANCE = 24;
    private static final int BACK_CELLS = 3;
    private static final int STARE_TICKS = 60;
    private static final int BACK_TICKS = 60;
    /**
     * 3 cells over 60 ticks: 0.05 blocks per tick.
     */
    private static final double BACK_SPEED = (double) BACK_CELLS / BACK_TICKS;

    /**
     * spot is null when no spot exists, and why then carries the failure text; on success why is
     * empty.
     */
    private record Plan(BlockPos spot, Direction away, String why) {
    }

    private static final class Silhouette {
        private final AlexEntity alex;
        private final Direction away;
        private int ticks;

        private Silhouette(AlexEntity alex, Direction away) {
            this.alex = alex;
            this.away = away;
        }
    }

    private static final Map<UUID, Long> QUEUED = ServerScopedState.clearedOnServerStop(new HashMap<>());
    private static final Map<UUID, Silhouette> ACTIVE = ServerScopedState.clearedOnServerStop(new HashMap<>());

    public static boolean canTrigger(ServerPlayer player) {
        return isStableTarget(player) && !QUEUED.containsKey(player.m_20148_()) && !ACTIVE.containsKey(player.m_20148_())
                && plan(player).spot() != null;
    }

    public static ControllerResult trigger(ServerPlayer player) {
        if (!isStableTarget(player)) {
            return ControllerResult.failure("PLAYER_NOT_STEADY (in the air, swimming, riding, or hit in the last 10 s)");
        }
        return forceTrigger(player);
    }

    /**
     * Skips the steadiness test; the plan is made here only to fail early with a reason, and it is
     * made again when the delay ends.
     */
    public static ControllerResult forceTrigger(ServerPlayer player) {
        if (QUEUED.containsKey(player.m_20148_()) || ACTIVE.containsKey(player.m_20148_())) {
            return ControllerResult.failure("ALREADY_ACTIVE");
        }
        Plan plan = plan(player);
        if (plan.spot() == null) {
            return ControllerResult.failure(plan.why());
        }
        QUEUED.put(player.m_20148_(), player.m_9236_().m_46467_() + QUEUE_DELAY_TICKS);
        AlexHorrorMod.LOGGER.info("[CaveSilhouette] queued player={} spot={}", player.m_6302_(), plan.spot());
        return ControllerResult.success();
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.getServer() == null) return;
        // Every queued entry is removed once its time has come, whether or not she appears;
        // steadiness is not checked again here.
        QUEUED.entrySet().removeIf(entry -> {
            ServerPlayer player = event.getServer().m_6846_().m_11259_(entry.getKey());
            if (player == null) return true;
            if (player.m_9236_().m_46467_() < entry.getValue()) return false;
            // The spot is worked out again from where the player stands and faces now, since they
            // may have moved during the delay.
            Plan plan = plan(player);
            if (plan.spot() == null) {
                AlexHorrorMod.LOGGER.info("[CaveSilhouette] dropped player={} reason={}", player.m_6302_(), plan.why());
            } else {
                appear(player, plan);
            }
            return true;
        });
        ACTIVE.entrySet().removeIf(entry -> {
            ServerPlayer player = event.getServer().m_6846_().m_11259_(entry.getKey());
            Silhouette scene = entry.getValue();
            // An Alex already removed from the level, or a player gone, ends the scene.
            if (player == null || scene.alex.m_213877_()) {
                scene.alex.m_146870_();
                return true;
            }
            scene.ticks++;
            // After 60 ticks of staring she moves 0.05 blocks each tick along away, so by tick 120
            // she has covered the 3 free cells behind her spot.
            if (scene.ticks > STARE_TICKS) {
                Vec3 back = scene.alex.m_20182_().m_82520_(scene.away.m_122429_() * BACK_SPEED, 0.0D, scene.away.m_122431_() * BACK_SPEED);
                scene.alex.m_6034_(back.f_82479_, back.f_82480_, back.f_82481_);
            }
            // Turned toward the player's eyes every tick, so she keeps watching while backing off.
            ShesWatchingController.face(scene.alex, player.m_146892_());
            if (scene.ticks >= STARE_TICKS + BACK_TICKS) {
                scene.alex.m_146870_();
                AlexHorrorMod.LOGGER.info("[CaveSilhouette] gone into the dark player={}", player.m_6302_());
                return true;
            }
            return false;
        });
    }

    private static void appear(ServerPlayer player, Plan plan) {
        ServerLevel level = player.m_284548_();
        AlexEntity alex = ModEntities.ALEX.get().m_20615_(level);
        if (alex == null) return;
        Vec3 at = Vec3.m_82539_(plan.spot());
        alex.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0.0F, 0.0F);
        ShesWatchingController.face(alex, player.m_146892_());
        alex.m_21557_(true);
        alex.m_20331_(true);
        alex.m_20225_(true);
        alex.getPersistentData().m_128379_("suppress_laugh", true);
        // When the level refuses her, nothing is added to ACTIVE, so the scene ends with no trace.
        if (!level.m_7967_(alex)) return;
        ACTIVE.put(player.m_20148_(), new Silhouette(alex, plan.away()));
        AlexHorrorMod.LOGGER.info("[CaveSilhouette] standing player={} at={}", player.m_6302_(), plan.spot());
    }

    /** The end of the straight tunnel the player faces, with room behind it for Alex to back into. */
    private static Plan plan(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        BlockPos feet = player.m_20183_();
        if (!isCaveLike(level, feet)) {
            return new Plan(null, null, "NOT_UNDERGROUND (sky above, or less than " + CAVE_DEPTH + " blocks below the surface)");
        }
        // The horizontal direction the player faces, which is also the way she backs off.
        Direction away = player.m_6350_();
        int run = 0;
        // Counts unbroken standable cells straight ahead, up to 24.
        while (run < MAX_DISTANCE && AnomalyBridge.standable(level, feet.m_5484_(away, run + 1))) {
            run++;
        }
        // At least 11 cells are needed: 8 to where she stands plus 3 for backing off.
        if (run < MIN_DISTANCE + BACK_CELLS) {
            return new Plan(null, null, "NO_TUNNEL_AHEAD (no straight tunnel " + (MIN_DISTANCE + BACK_CELLS) + " blocks ahead)");
        }
        // She stands 3 cells short of the tunnel's end; for example, a run of 20 puts her 17 cells
        // ahead, and she backs away to cell 20.
        return new Plan(feet.m_5484_(away, run - BACK_CELLS), away, "");
    }
}
