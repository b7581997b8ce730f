/*
 * Schedules a sprint by Alex across an opening ahead of a player standing in a one-wide passage.
 * queue checks the passage with plan and stores a due game time 40 ticks later in QUEUED. At that
 * time the tick handler plans again from wherever the player now stands, then either starts the
 * run or drops it. start spawns Alex at one side of the opening facing the other, and each tick
 * Alex is moved 0.5 blocks straight toward the far side until arrival, when it is discarded. A
 * player counts as busy while present in either map, so each player has at most one queued or
 * running pass.
 */
package com.example.alexhorror;

import com.example.alexhorror.entity.AlexEntity;
import com.example.alexhorror.registry.ModEntities;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** While the player stands in a cramped space, Alex sprints across its exit ahead of them a moment later. */
@Mod.EventBusSubscriber(modid = "alexhorror", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TunnelPassByController {
    /**
     * The pass comes 40 ticks, about two seconds, after queueing.
     */
    private static final long QUEUE_DELAY_TICKS = 40L;
    private static final int MAX_AHEAD = 12;
    /**
     * The run spans 3 cells on either side of the exit cell, 6 blocks end to end, and the crossing
     * needs 7 open cells with floor under them.
     */
    private static final int CROSS_HALF_WIDTH = 3;
    /**
     * Blocks moved per tick. The run ends once no more than this remains, so a 6-block crossing
     * takes about 12 ticks.
     */
    private static final double SPRINT_SPEED = 0.5D;

    /**
     * exit is null when no pass is possible, and why then holds the failure reason. from and to
     * are the block centers at the two ends of the crossing.
     */
    private record Plan(BlockPos exit, Vec3 from, Vec3 to, String why) {
    }

    private record Run(AlexEntity alex, Vec3 to) {
    }

    /**
     * Due game time per player UUID.
     */
    private static final Map<UUID, Long> QUEUED = ServerScopedState.clearedOnServerStop(new HashMap<>());
    private static final Map<UUID, Run> ACTIVE = ServerScopedState.clearedOnServerStop(new HashMap<>());

    private TunnelPassByController() {
    }

    public static boolean canTrigger(ServerPlayer player) {
        // Builds a full plan just to test it. queue plans again, and the tick handler plans a
        // third time when the entry is due.
        return AlexWorldContext.isOverworldSurvivalPlayer(player) && !busy(player) && plan(player).exit() != null;
    }

    public static ControllerResult trigger(ServerPlayer player) {
        if (!AlexWorldContext.isOverworldSurvivalPlayer(player)) {
            return ControllerResult.failure("INVALID_TARGET");
        }
        return queue(player);
    }

    public static ControllerResult forceTriggerDebug(ServerPlayer player) {
        return queue(player);
    }

    private static boolean busy(ServerPlayer player) {
        return QUEUED.containsKey(player.m_20148_()) || ACTIVE.containsKey(player.m_20148_());
    }

    private static ControllerResult queue(ServerPlayer player) {
        if (busy(player)) {
            return ControllerResult.failure("ALREADY_ACTIVE");
        }
        Plan plan = plan(player);
        if (plan.exit() == null) {
            return ControllerResult.failure(plan.why());
        }
        // The due time is absolute: the player's current level time plus the delay.
        QUEUED.put(player.m_20148_(), player.m_9236_().m_46467_() + QUEUE_DELAY_TICKS);
        AlexHorrorMod.LOGGER.info("[TunnelPassBy] queued player={} exit={}", player.m_6302_(), plan.exit());
        return ControllerResult.success();
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Queued entries are handled before runs, so a run started on this tick also takes its
        // first step on this tick.
        if (event.phase != TickEvent.Phase.END || event.getServer() == null) return;
        QUEUED.entrySet().removeIf(entry -> {
            ServerPlayer player = event.getServer().m_6846_().m_11259_(entry.getKey());
            // An offline player's entry is dropped without planning.
            if (player == null) return true;
            // Not yet due, so the entry is kept.
            if (player.m_9236_().m_46467_() < entry.getValue()) return false;
            // Planned afresh because the player may have moved during the delay. Either way, the
            // entry leaves QUEUED.
            Plan plan = plan(player);
            if (plan.exit() == null) {
                AlexHorrorMod.LOGGER.info("[TunnelPassBy] dropped player={} reason={}", player.m_6302_(), plan.why());
            } else {
                start(player, plan);
            }
            return true;
        });
        ACTIVE.values().removeIf(run -> {
            Vec3 left = run.to().m_82546_(run.alex().m_20182_());
            // Ends when Alex was removed from the world or is at most one step from the target.
            // The last partial step is never taken, so Alex vanishes up to 0.5 blocks short of the
            // target.
            if (run.alex().m_213877_() || left.m_82553_() <= SPRINT_SPEED) {
                run.alex().m_146870_();
                AlexHorrorMod.LOGGER.info("[TunnelPassBy] passed at {}", BlockPos.m_274446_(run.to()));
                return true;
            }
            // Normalizes the remaining vector, scales it to 0.5 blocks, and places Alex at the
            // resulting point.
            Vec3 next = run.alex().m_20182_().m_82549_(left.m_82541_().m_82490_(SPRINT_SPEED));
            run.alex().m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);
            return false;
        });
    }

    private static void start(ServerPlayer player, Plan plan) {
        ServerLevel level = player.m_284548_();
        AlexEntity alex = ModEntities.ALEX.get().m_20615_(level);
        // If Alex cannot be created, the pass is abandoned. The queued entry is already being
        // removed, so the player is free again.
        if (alex == null) return;
        // The yaw from the start point to the end point is applied through the positioning call
        // and two more rotation settings, so Alex faces along the run.
        float yaw = AlexSpawnController.yawToward(plan.from(), plan.to());
        alex.m_7678_(plan.from().f_82479_, plan.from().f_82480_, plan.from().f_82481_, yaw, 0.0F);
        alex.m_5616_(yaw);
        alex.f_20883_ = yaw;
        alex.m_6858_(true);
        alex.m_21557_(true);
        alex.m_20331_(true);
        alex.m_20225_(true);
        alex.getPersistentData().m_128379_("suppress_laugh", true);
        // Only a successful add is recorded in ACTIVE.
        if (!level.m_7967_(alex)) return;
        ACTIVE.put(player.m_20148_(), new Run(alex, plan.to()));
        AlexHorrorMod.LOGGER.info("[TunnelPassBy] sprinting player={} from={} to={}", player.m_6302_(),
                BlockPos.m_274446_(plan.from()), BlockPos.m_274446_(plan.to()));
    }

    /** Looks ahead through the cramped space for the first opening wide enough for Alex to run across. */
    private static Plan plan(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        // The scan runs in the player's horizontal facing direction, and the crossing runs along
        // its clockwise neighbour, the player's right.
        Direction ahead = player.m_6350_();
        BlockPos cell = player.m_20183_();
        // The player's own cell must be cramped, or no plan is made.
        if (!cramped(level, cell, ahead)) {
            return new Plan(null, null, null, "NOT_IN_CRAMPED_SPACE (no walls on both sides and ceiling overhead)");
        }
        Direction right = ahead.m_122427_();
        for (int step = 1; step <= MAX_AHEAD; step++) {
            cell = cell.m_121945_(ahead);
            // A blocked cell ends the scan, because the passage closes before any opening.
            if (!open(level, cell)) break;
            // step > 1 means the cell directly in front of the player is never the exit. The exit
            // is the first open cell that is no longer cramped and has 7 open, floored cells
            // across it. Example: if the walls stop after 4 cells and the cross row is clear, the
            // cell at step 5 is the exit.
            if (step > 1 && !cramped(level, cell, ahead) && crossable(level, cell, right)) {
                // A random side sets the direction: 1 runs from the player's left to their right,
                // and -1 runs the other way.
                int side = player.m_217043_().m_188499_() ? 1 : -1;
                return new Plan(cell, Vec3.m_82539_(cell.m_5484_(right, -side * CROSS_HALF_WIDTH)),
                        Vec3.m_82539_(cell.m_5484_(right, side * CROSS_HALF_WIDTH)), "");
            }
        }
        return new Plan(null, null, null, "NO_EXIT_AHEAD (no opening to run across within " + MAX_AHEAD + " blocks)");
    }

    private static boolean cramped(ServerLevel level, BlockPos feet, Direction ahead) {
        Direction right = ahead.m_122427_();
        // Cramped means open at feet and head, solid two blocks above the feet, and solid on both
        // sides at both heights.
        return open(level, feet) && solid(level, feet.m_6630_(2))
                && solid(level, feet.m_121945_(right)) && solid(level, feet.m_121945_(right).m_7494_())
                && solid(level, feet.m_5484_(right, -1)) && solid(level, feet.m_5484_(right, -1).m_7494_());
    }

    private static boolean crossable(ServerLevel level, BlockPos exit, Direction right) {
        for (int k = -CROSS_HALF_WIDTH; k <= CROSS_HALF_WIDTH; k++) {
            BlockPos pos = exit.m_5484_(right, k);
            // Each of the 7 cells needs two open blocks and a solid block beneath it.
            if (!open(level, pos) || !solid(level, pos.m_7495_())) return false;
        }
        return true;
    }

    private static boolean open(ServerLevel level, BlockPos feet) {
        // Open means two blocks of headroom: the feet block and the one above it.
        return !solid(level, feet) && !solid(level, feet.m_7494_());
    }

    private static boolean solid(ServerLevel level, BlockPos pos) {
        // Solid means the block's collision shape is not empty, so air and other shapeless blocks
        // count as open.
        return !level.m_8055_(pos).m_60812_(level, pos).m_83281_();
    }
}
