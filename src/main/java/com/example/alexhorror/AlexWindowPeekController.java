/*
 * Runs a scene in which Alex stands outside beside a window and leans into the player's view. plan
 * scans the blocks around the player for the nearest visible glass that besideWindow can pair with
 * a standing spot outside, next to a wall piece beside the window. forceTrigger spawns her there,
 * posed, and stores a Peek per player. onServerTick counts ticks and the ticks spent looking at
 * her head, removes her after 20 looked-at ticks or 400 in all, and reports that to EventSigns.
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
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.Tags;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Alex stands outside, against the wall beside a window the player can see, and leans into view. Once the player
 * has looked at her for a second (or after 20 s) she is gone, and she may leave a sign about it later.
 */
@Mod.EventBusSubscriber(modid = "alexhorror", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AlexWindowPeekController {
    private static final int SEARCH_RADIUS = 8;
    private static final float LEAN_DEGREES = 35.0F;
    private static final double NOTICE_DEGREES = 15.0D;
    /**
     * Looked-at ticks need not come in a row: seenTicks never resets, so glances add up.
     */
    private static final int SEEN_TICKS = 20;
    /**
     * 400 ticks is the 20 s limit, counted by onServerTick from its first pass after spawn.
     */
    private static final int MAX_TICKS = 400;

    /**
     * Everything is fixed at spawn. The head point checked each tick is recomputed from feet,
     * bodyYaw and lean, not from where the entity is.
     */
    private record Plan(BlockPos window, Vec3 feet, float bodyYaw, float lean) {
    }

    /**
     * ticks counts every tick of the scene; seenTicks counts only the ticks with her head in view.
     */
    private static final class Peek {
        private final AlexEntity alex;
        private final Plan plan;
        private int ticks;
        private int seenTicks;

        private Peek(AlexEntity alex, Plan plan) {
            this.alex = alex;
            this.plan = plan;
        }
    }

    /**
     * Each player has at most one peek, keyed by UUID.
     */
    private static final Map<UUID, Peek> ACTIVE = ServerScopedState.clearedOnServerStop(new HashMap<>());

    private AlexWindowPeekController() {
    }

    public static boolean canTrigger(ServerPlayer player) {
        // The cheap checks run first, so plan's block scan only runs for a qualifying player with
        // no peek already running.
        return AlexWorldContext.isOverworldSurvivalPlayer(player) && !ACTIVE.containsKey(player.m_20148_()) && plan(player) != null;
    }

    public static ControllerResult trigger(ServerPlayer player) {
        if (!AlexWorldContext.isOverworldSurvivalPlayer(player)) {
            return ControllerResult.failure("INVALID_TARGET");
        }
        // Only trigger applies the overworld survival check; forceTrigger itself skips it.
        return forceTrigger(player);
    }

    public static ControllerResult forceTrigger(ServerPlayer player) {
        if (ACTIVE.containsKey(player.m_20148_())) {
            return ControllerResult.failure("ALREADY_ACTIVE");
        }
        Plan plan = plan(player);
        if (plan == null) {
            return ControllerResult.failure("NO_WINDOW (no glass in sight within " + SEARCH_RADIUS + " blocks with a wall and room beside it outside)");
        }
        ServerLevel level = player.m_284548_();
        AlexEntity alex = ModEntities.ALEX.get().m_20615_(level);
        if (alex == null) {
            return ControllerResult.failure("CREATE_FAILED");
        }
        alex.m_7678_(plan.feet().f_82479_, plan.feet().f_82480_, plan.feet().f_82481_, plan.bodyYaw(), 0.0F);
        alex.f_20883_ = plan.bodyYaw();
        // Cinematic mode, the PEEK pose and the lean are all set before the entity is added, so
        // she enters the level already posed.
        alex.setCinematicControlledMode(true);
        alex.setScenePose(AlexEntity.ScenePose.PEEK);
        alex.setLean(plan.lean());
        alex.m_21557_(true);
        alex.m_20331_(true);
        alex.m_20225_(true);
        alex.getPersistentData().m_128379_("suppress_laugh", true);
        if (!level.m_7967_(alex)) {
            return ControllerResult.failure("ADD_ENTITY_FAILED");
        }
        // Stored only after the level accepted her, so a failed add leaves no entry.
        ACTIVE.put(player.m_20148_(), new Peek(alex, plan));
        AlexHorrorMod.LOGGER.info("[AlexWindowPeek] peeking player={} window={} alex={}", player.m_6302_(), plan.window(),
                BlockPos.m_274446_(plan.feet()));
        return ControllerResult.success();
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.getServer() == null) return;
        // removeIf drops an entry whenever the lambda returns true, so each ending path handles
        // the entity and then returns true.
        ACTIVE.entrySet().removeIf(entry -> {
            ServerPlayer player = event.getServer().m_6846_().m_11259_(entry.getKey());
            Peek peek = entry.getValue();
            // A missing player, a player failing m_6084_, or an Alex for whom m_213877_ holds ends
            // the peek with no log line and no sign.
            if (player == null || !player.m_6084_() || peek.alex.m_213877_()) {
                peek.alex.m_146870_();
                return true;
            }
            peek.ticks++;
            // Uses the plan's feet, yaw and lean rather than the entity's current position.
            Vec3 head = StairwayPeekController.headPoint(peek.plan.feet(), peek.plan.bodyYaw(), peek.plan.lean());
            // Counting a tick needs both the 15-degree cone and a clear ray to the head.
            if (LavaPitController.isLookingAt(player, head, NOTICE_DEGREES) && AlexSpawnController.hasLineOfSight(player, head)) {
                peek.seenTicks++;
            }
            // The peek continues while it is under both limits. For example, 19 looked-at ticks at
            // tick 399 keep her; the next tick ends the peek either way.
            if (peek.seenTicks < SEEN_TICKS && peek.ticks < MAX_TICKS) {
                return false;
            }
            peek.alex.m_146870_();
            AlexHorrorMod.LOGGER.info("[AlexWindowPeek] gone player={} seen={} ticks={}", player.m_6302_(),
                    peek.seenTicks >= SEEN_TICKS, peek.ticks);
            // Both endings, seen and timed out, report WINDOW_PEEK; the logged seen flag tells
            // them apart.
            EventSigns.happened(player, EventSigns.Kind.WINDOW_PEEK);
            return true;
        });
    }

    /** The nearest glass block the player can see, with open air on both sides and a wall beside it outside. */
    private static Plan plan(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        Vec3 eye = player.m_146892_();
        BlockPos feet = player.m_20183_();
        Plan best = null;
        double bestDistance = Double.MAX_VALUE;
        // The scan box reaches 8 blocks out on x and z, and runs from one block below the feet to
        // three above.
        for (BlockPos pos : BlockPos.m_121940_(feet.m_7918_(-SEARCH_RADIUS, -1, -SEARCH_RADIUS), feet.m_7918_(SEARCH_RADIUS, 3, SEARCH_RADIUS))) {
            BlockState state = level.m_8055_(pos);
            double distance = Vec3.m_82512_(pos).m_82557_(eye);
            // Positions no nearer than the current best are skipped before the costly checks, so
            // among equal distances the first one scanned is kept.
            if (distance >= bestDistance || !(state.m_204336_(Tags.Blocks.GLASS) || state.m_204336_(Tags.Blocks.GLASS_PANES))) {
                continue;
            }
            Plan plan = besideWindow(level, pos.m_7949_(), eye);
            // Sight is tested to the glass block's centre, and only after besideWindow has found a
            // stand.
            if (plan != null && AlexSpawnController.hasLineOfSight(player, Vec3.m_82512_(pos))) {
                best = plan;
                bestDistance = distance;
            }
        }
        return best;
    }

    private static Plan besideWindow(ServerLevel level, BlockPos window, Vec3 eye) {
        for (Direction out : Direction.Plane.HORIZONTAL) {
            Vec3 toEye = eye.m_82546_(Vec3.m_82512_(window));
            // out counts as outside only when the eye is on the other side, meaning the
            // eye-to-window vector has a negative part along out. The neighbours on both faces
            // along that axis must also be open.
            if (toEye.f_82479_ * out.m_122429_() + toEye.f_82481_ * out.m_122431_() >= 0.0D
                    || !open(level, window.m_121945_(out)) || !open(level, window.m_121945_(out.m_122424_()))) {
                continue;
            }
            for (Direction side : new Direction[]{out.m_122427_(), out.m_122428_()}) {
                // The block beside the window must not be open; she stands outside that wall
                // piece, at out plus side.
                if (open(level, window.m_121945_(side))) continue;
                // One block below the window's level is tried before level with it.
                for (int dy = -1; dy <= 0; dy++) {
                    BlockPos stand = window.m_121945_(out).m_121945_(side).m_6630_(dy);
                    if (AnomalyBridge.standable(level, stand)) {
                        Vec3 feet = Vec3.m_82539_(stand);
                        float bodyYaw = (float) (Mth.m_14136_(out.m_122429_(), -out.m_122431_()) * (180.0D / Math.PI));
                        Vec3 towardWindow = new Vec3(-side.m_122429_(), 0.0D, -side.m_122431_());
                        // The lean is positive when the direction back toward the window has a
                        // positive dot product with StairwayPeekController.rightOf(bodyYaw), and
                        // negative otherwise.
                        float lean = towardWindow.m_82526_(StairwayPeekController.rightOf(bodyYaw)) > 0 ? LEAN_DEGREES : -LEAN_DEGREES;
                        return new Plan(window, feet, bodyYaw, lean);
                    }
                }
            }
        }
        return null;
    }

    private static boolean open(ServerLevel level, BlockPos pos) {
        // Open means the shape returned for this block here is empty.
        return level.m_8055_(pos).m_60812_(level, pos).m_83281_();
    }
}
