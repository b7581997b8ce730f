/*
 * Stages a peek scene in which an Alex entity is spawned beside the sky-lit exit of a covered
 * staircase the player is climbing, leaning so that only its head shows, and pulled back once the
 * player notices it. onPlayerTick samples each player's height every few ticks, and each sustained
 * climb gets one random roll that hands the event to EventDirector. trigger and forceTrigger build
 * a Plan through findStairs and then placePeek, and start spawns the entity and records a Scene.
 * onServerTick advances every Scene each tick until it finishes retracting or its player or entity
 * is gone. WATCHES and ACTIVE are static maps keyed by player UUID and shared by all the handlers.
 */
package com.example.alexhorror;

import com.example.alexhorror.entity.AlexEntity;
import com.example.alexhorror.registry.ModEntities;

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
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "alexhorror", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class StairwayPeekController {
    /**
     * Passed to EventDirector both when checking whether the event is enabled and when requesting
     * the moment.
     */
    static final String EVENT_NAME = "STAIRWAY_PEEK";

    /**
     * Climb sampling only runs when the player's tick counter is a multiple of this, so each
     * height comparison spans five ticks.
     */
    private static final int SCAN_INTERVAL_TICKS = 5;
    private static final int MAX_STEPS = 32;
    private static final int MIN_RISE = 4;
    /**
     * Minimum height gained between two samples, five ticks apart, that counts as climbing.
     */
    private static final double CLIMB_RISE = 0.3;
    /**
     * Half-angle of the cone around the player's look direction that the stair exit must fall
     * inside before plan goes on.
     */
    private static final double LOOKING_UP_DEGREES = 50.0;
    private static final float CLIMB_CHANCE = 0.35F;

    /**
     * Offsets along the stair direction from the exit, tried nearest first and alternating sides.
     */
    private static final int[] ALONG_OFFSETS = {0, 1, -1, 2, -2, 3};
    /**
     * Horizontal distances out to the side of the exit, tried from nearest to farthest.
     */
    private static final double[] SIDE_OFFSETS = {1.3, 1.55, 1.8, 2.1, 2.4};
    /**
     * Lean angles tried from smallest to largest, and placePeek keeps the first one that passes.
     */
    private static final float[] LEAN_DEGREES = {30.0F, 40.0F, 50.0F, 60.0F};

    /**
     * Feet heights tried run from one block below the exit to four above it.
     */
    private static final int STAND_ABOVE_EXIT = 4;
    private static final int STAND_BELOW_EXIT = 1;
    private static final double EYE_HEIGHT = 1.62;
    private static final double CHEST_HEIGHT = 0.95;

    /**
     * The head only counts as seen when it lies within this many degrees of the player's look
     * direction.
     */
    private static final double NOTICE_DEGREES = 10.0;
    /**
     * lookTicks must reach this total before noticing can happen, and the ticks need not be
     * consecutive.
     */
    private static final int STARED_ENOUGH_TICKS = 160;
    private static final int STARED_OUT_TICKS = 80;
    private static final int RETRACT_TICKS = 8;
    /**
     * Hard limit on a scene's length, counted by Scene.ticks.
     */
    private static final int MAX_TICKS = 800;

    /**
     * Distance from the player's position to Alex's feet below which Alex retracts.
     */
    private static final double TOO_CLOSE = 5.0;
    private static final double OTHER_WATCHER_RANGE = 48.0;

    /**
     * Per-player climb sampling state, dropped on logout.
     */
    private static final Map<UUID, Watch> WATCHES = new HashMap<>();
    /**
     * At most one running scene per player, and a player's entry here blocks new triggers.
     */
    private static final Map<UUID, Scene> ACTIVE = new HashMap<>();

    private StairwayPeekController() {
    }

    /**
     * Runs the full search, including placePeek's random side choice, and throws the Plan away, so
     * trigger searches again from scratch.
     */
    public static boolean canTrigger(ServerPlayer player) {
        return !ACTIVE.containsKey(player.m_20148_())
                && plan(player) != null;
    }

    public static ControllerResult trigger(ServerPlayer player) {
        if (ACTIVE.containsKey(player.m_20148_())) {
            return ControllerResult.failure("ALREADY_ACTIVE");
        }
        Plan plan = plan(player);
        if (plan == null) {
            return ControllerResult.failure("NO_STAIRWAY_PEEK_SPOT");
        }
        return start(player, plan);
    }

    // Places the peek without the event toggle, player-state and look-direction checks
    // that plan() makes; the stairs and hiding-spot rules still apply.
    public static ControllerResult forceTrigger(ServerPlayer player) {
        if (ACTIVE.containsKey(player.m_20148_())) {
            return ControllerResult.failure("ALREADY_ACTIVE");
        }
        // Even the forced path requires the player to be in the overworld level.
        if (!(player.m_9236_() instanceof ServerLevel level) || !level.m_46472_().equals(Level.f_46428_)) {
            return ControllerResult.failure("NOT_OVERWORLD");
        }

        StairScan scan = findStairs(level, player.m_20183_(), player.m_6350_());
        if (scan.stairs() == null) {
            return ControllerResult.failure(scan.failure());
        }

        Search search = placePeek(player, scan.stairs());
        if (search.plan() == null) {
            // why carries the per-reason rejection counts from placePeek.
            return ControllerResult.failure("NO_HIDDEN_SPOT_BESIDE_EXIT " + search.why());
        }
        return start(player, search.plan());
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Scans only at the END phase, only for server players with no active scene, and only on
        // every fifth tick.
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof ServerPlayer player)
                || ACTIVE.containsKey(player.m_20148_())
                || player.f_19797_ % SCAN_INTERVAL_TICKS != 0) {
            return;
        }

        // The first sample creates the Watch at the current height, so it reads as a rise of zero.
        Watch watch = WATCHES.computeIfAbsent(player.m_20148_(), id -> new Watch(player.m_20186_()));
        // For example, lastY 64.0 and a current height of 64.5 give a rise of 0.5, which is at
        // least 0.3, so the player is climbing. lastY is updated on every sample either way.
        boolean climbing = player.m_20186_() - watch.lastY >= CLIMB_RISE;
        watch.lastY = player.m_20186_();

        if (!climbing) {
            // Stopping clears the flag, so the next climb gets a fresh roll.
            watch.rolled = false;
            return;
        }
        if (watch.rolled) {
            return;
        }

        // rolled is only set once a plan exists, so while no spot is found the player keeps being
        // re-checked on every sample of the same climb.
        Plan climbed = plan(player);
        if (climbed == null) {
            return;
        }

        watch.rolled = true;
        // Any value at or above CLIMB_CHANCE skips the event.
        if (player.m_217043_().m_188501_() >= CLIMB_CHANCE) {
            // Missed the roll: rolled stays set, so there is no new roll until the
            // player stops climbing.
            return;
        }
        // Spawning is left to EventDirector, and this handler never calls trigger itself.
        EventDirector.tryMomentEvent(player, EVENT_NAME);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || ACTIVE.isEmpty()) {
            return;
        }

        MinecraftServer server = event.getServer();
        // An explicit iterator is used so that finished scenes can be removed mid-loop through
        // scenes.remove().
        Iterator<Map.Entry<UUID, Scene>> scenes = ACTIVE.entrySet().iterator();
        while (scenes.hasNext()) {
            Map.Entry<UUID, Scene> entry = scenes.next();
            // Comes back null once the player has left, which ends the scene on this same pass.
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            Scene scene = entry.getValue();
            // The entity is looked up only in the player's current level, so a player who has
            // changed level no longer finds it here.
            Entity entity = player == null ? null : player.m_284548_().m_8791_(scene.alexId);
            if (player == null || !player.m_6084_() || !(entity instanceof AlexEntity alex) || !alex.m_6084_()) {
                // discard searches every level, because the entity may sit in a different level
                // from the player.
                discard(server, scene);
                scenes.remove();
                continue;
            }
            // false means the retract has finished, so the entity is removed and the entry
            // dropped.
            if (!tickScene(player, alex, scene)) {
                alex.m_146870_();
                scenes.remove();
            }
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Only WATCHES is cleared here. A leftover ACTIVE entry is ended by onServerTick once the
        // player lookup returns null.
        WATCHES.remove(event.getEntity().m_20148_());
    }

    private static ControllerResult start(ServerPlayer player, Plan plan) {
        ServerLevel level = player.m_284548_();
        // Entity creation can return null, and that is reported as CREATE_FAILED.
        AlexEntity alex = ModEntities.ALEX.get().m_20615_(level);
        if (alex == null) {
            return ControllerResult.failure("CREATE_FAILED");
        }

        // Every flag, the suppress_laugh tag, the pose and the lean are set before the entity is
        // added to the level.
        alex.setCinematicControlledMode(true);
        alex.m_21557_(true);
        alex.m_20242_(true);
        alex.m_20225_(true);
        alex.getPersistentData().m_128379_("suppress_laugh", true);
        alex.setScenePose(AlexEntity.ScenePose.PEEK);
        alex.setLean(plan.lean());
        // Lock the body yaw before the entity joins the level.
        alex.m_7678_(plan.feet().f_82479_, plan.feet().f_82480_, plan.feet().f_82481_, plan.bodyYaw(), 0.0F);
        lockBody(alex, plan.bodyYaw());
        lookAt(alex, player.m_146892_());
        // When adding fails, nothing goes into ACTIVE, so the player stays free to trigger again.
        if (!level.m_7967_(alex)) {
            return ControllerResult.failure("ADD_ENTITY_FAILED");
        }

        ACTIVE.put(player.m_20148_(), new Scene(alex.m_20148_(), plan));
        AlexHorrorMod.LOGGER.info("[StairwayPeek] {} exit={} steps={} alex={} lean={}",
                player.m_36316_().getName(),
                plan.stairs().exit().m_123344_(),
                plan.stairs().steps(),
                String.format("%.1f,%.1f,%.1f", plan.feet().f_82479_, plan.feet().f_82480_, plan.feet().f_82481_),
                plan.lean());
        return ControllerResult.success();
    }

    /**
     * Returns true while the scene should continue. Body yaw and head aim are re-applied on every
     * tick.
     */
    private static boolean tickScene(ServerPlayer player, AlexEntity alex, Scene scene) {
        scene.ticks++;
        lockBody(alex, scene.plan.bodyYaw());
        lookAt(alex, player.m_146892_());
        alex.m_20256_(Vec3.f_82478_);

        // Retract phase: retractTicks starts at 1, and each later tick shrinks the lean. At 2 the
        // lean is three quarters of plan.lean(), and at 8 it is zero and the method returns false.
        if (scene.retractTicks > 0) {
            scene.retractTicks++;
            float retracted = Math.min(1.0F, scene.retractTicks / (float) RETRACT_TICKS);
            alex.setLean(scene.plan.lean() * (1.0F - retracted));
            return scene.retractTicks < RETRACT_TICKS;
        }

        // Uses the planned feet, yaw and lean, not the live entity position.
        Vec3 head = headPoint(scene.plan.feet(), scene.plan.bodyYaw(), scene.plan.lean());
        boolean headVisible = isLookingAt(player, head, NOTICE_DEGREES) && hasLineOfSight(player, head);
        if (headVisible) {
            scene.lookTicks++;
        }
        // After the threshold this counts every tick, whether or not the head is in view.
        if (scene.lookTicks >= STARED_ENOUGH_TICKS) {
            scene.staredOutTicks++;
        }
        // For example, once 160 visible ticks have built up, a single tick with the head out of
        // view, or 81 more ticks of staring, counts as noticed.
        boolean noticed = scene.lookTicks >= STARED_ENOUGH_TICKS
                && (!headVisible || scene.staredOutTicks > STARED_OUT_TICKS);
        boolean tooClose = player.m_20182_().m_82554_(scene.plan.feet()) < TOO_CLOSE;
        // Any clear ray from the player's eyes to the chest ends the scene, for example when the
        // player walks around the corner.
        boolean bodySeen = hasLineOfSight(player, bodyPoint(scene.plan.feet(), scene.plan.bodyYaw(), scene.plan.lean(), CHEST_HEIGHT));

        if (noticed || tooClose || bodySeen || scene.ticks > MAX_TICKS || !player.m_9236_().m_46472_().equals(Level.f_46428_)) {
            // Once set, the retract branch above takes over on the following ticks, so a retract
            // is never undone.
            scene.retractTicks = 1;
        }
        return true;
    }

    // -- Plan ---------------------------------------------------------------------------

    private static @Nullable Plan plan(ServerPlayer player) {
        // Returns null when the event is disabled, outside the overworld, or when any one of the
        // player-state checks holds.
        if (!EventDirector.isEventEnabled(EVENT_NAME)
                || !(player.m_9236_() instanceof ServerLevel level)
                || !level.m_46472_().equals(Level.f_46428_)
                || player.m_7500_() || player.m_5833_() || player.m_20159_()
                || player.m_20072_() || player.m_6147_() || player.m_21255_()) {
            return null;
        }
        Stairs stairs = findStairs(level, player.m_20183_(), player.m_6350_()).stairs();
        if (stairs == null) {
            return null;
        }

        // The target is the center of the block above the exit.
        Vec3 exitCenter = Vec3.m_82512_(stairs.exit().m_7494_());
        // The player must already be looking up toward the exit, with an unobstructed ray to it.
        if (!isLookingAt(player, exitCenter, LOOKING_UP_DEGREES) || !hasLineOfSight(player, exitCenter)) {
            return null;
        }
        return placePeek(player, stairs).plan();
    }

    // Walks from the player's feet in the given direction, one block ahead and at most one
    // up per step, until the spot and the block above it both see the sky.
    static StairScan findStairs(ServerLevel level, BlockPos start, Direction forward) {
        // A player whose head block already sees the sky is not inside a stairway.
        if (level.m_45527_(start.m_7494_())) {
            return StairScan.failed("ALREADY_UNDER_OPEN_SKY");
        }

        BlockPos cursor = start;
        for (int step = 1; step <= MAX_STEPS; step++) {
            BlockPos ahead = cursor.m_121945_(forward);
            BlockPos next;
            // A step up is preferred over a flat step, and the walk never steps down.
            if (isStandable(level, ahead.m_7494_())) {
                next = ahead.m_7494_();
            } else if (isStandable(level, ahead)) {
                next = ahead;
            } else {
                // Reports the step count and the blocked position, with the coordinate separators
                // turned into underscores.
                return StairScan.failed("STAIRS_BLOCKED_" + step + "_BLOCKS_AHEAD_AT_"
                        + ahead.m_123344_().replace(", ", "_"));
            }

            cursor = next;
            if (level.m_45527_(cursor) && level.m_45527_(cursor.m_7494_())) {
                // For example, a start at y=64 and an exit at y=67 give a rise of 3 and the
                // failure EXIT_ONLY_3_BLOCKS_UP_NEED_4.
                int rise = cursor.m_123342_() - start.m_123342_();
                return rise >= MIN_RISE
                        ? new StairScan(new Stairs(forward, cursor, step), null)
                        : StairScan.failed("EXIT_ONLY_" + rise + "_BLOCKS_UP_NEED_" + MIN_RISE);
            }
        }
        return StairScan.failed("NO_EXIT_WITHIN_" + MAX_STEPS + "_BLOCKS");
    }

    private static boolean isStandable(ServerLevel level, BlockPos feet) {
        // The feet and head blocks must be open, and the block underneath must be solid.
        return isOpen(level, feet) && isOpen(level, feet.m_7494_()) && isSolid(level, feet.m_7495_());
    }

    /**
     * up is the walk direction, exit is the first feet position under open sky, and steps is how
     * many steps it took to reach it.
     */
    record Stairs(Direction up, BlockPos exit, int steps) {
    }

    /**
     * findStairs fills exactly one of the two fields.
     */
    record StairScan(@Nullable Stairs stairs, @Nullable String failure) {
        static StairScan failed(String why) {
            return new StairScan(null, why);
        }
    }

    record Plan(Stairs stairs, Vec3 feet, float bodyYaw, float lean) {
    }

    /**
     * why is empty on success and holds the rejection counts on failure.
     */
    record Search(@Nullable Plan plan, String why) {
    }

    /**
     * Loops over along offset, then side, then distance, then floor height, then lean, and returns
     * the first candidate that passes every check. Each rejection adds to the counter for its
     * reason.
     */
    static Search placePeek(ServerPlayer player, Stairs stairs) {
        ServerLevel level = player.m_284548_();
        Vec3 playerEye = player.m_146892_();
        Direction right = stairs.up().m_122427_();
        // Randomly pick which side of the exit is tried first; both sides are tried.
        int preferredSide = player.m_217043_().m_188499_() ? 1 : -1;

        int noFloor = 0, crooked = 0, cramped = 0, headHidden = 0, bodyShows = 0, seenByOther = 0;
        for (int along : ALONG_OFFSETS) {
            for (int sign : new int[]{preferredSide, -preferredSide}) {
                for (double across : SIDE_OFFSETS) {
                    // Shifts the exit position along blocks in the up direction, then across
                    // blocks sideways along right, with sign choosing the side. Only the x and z
                    // of the result are used.
                    Vec3 lateral = Vec3.m_82539_(stairs.exit().m_5484_(stairs.up(), along))
                            .m_82520_(right.m_122429_() * sign * across, 0.0, right.m_122431_() * sign * across);

                    // Try floors from just below the exit to a few layers above it.
                    for (int dy = -STAND_BELOW_EXIT; dy <= STAND_ABOVE_EXIT; dy++) {
                        // Takes the block whose column holds the lateral point, dy layers from the
                        // exit's height.
                        BlockPos floor = BlockPos.m_274561_(lateral.f_82479_, stairs.exit().m_123342_() + dy, lateral.f_82481_);
                        if (!isStandable(level, floor)) {
                            noFloor++;
                            continue;
                        }

                        Vec3 feet = new Vec3(lateral.f_82479_, floor.m_123342_(), lateral.f_82481_);
                        // The body faces the player's eye.
                        float bodyYaw = yawToward(feet, playerEye);
                        // Points from the candidate back toward the stair axis.
                        Vec3 towardStairs = new Vec3(-right.m_122429_() * sign, 0.0, -right.m_122431_() * sign);
                        // The stairs must lie clearly to one side of Alex so the lean points at them.
                        double rightness = towardStairs.m_82526_(rightOf(bodyYaw));
                        // A dot product of at least 0.5 in size keeps the stairs within 60 degrees
                        // of Alex's right or left, so a rightness of 0.3 is rejected.
                        if (Math.abs(rightness) < 0.5) {
                            crooked++;
                            continue;
                        }

                        for (float lateralLean : LEAN_DEGREES) {
                            // bodyPoint moves the upper body along rightOf for positive leans, so
                            // the sign of rightness makes the lean point toward the stairs.
                            float lean = rightness > 0 ? lateralLean : -lateralLean;
                            Vec3 chest = bodyPoint(feet, bodyYaw, lean, CHEST_HEIGHT);
                            if (!bodyFits(level, feet, bodyYaw, lean)) {
                                cramped++;
                                continue;
                            }
                            if (!hasClearLine(level, playerEye, headPoint(feet, bodyYaw, lean), player)) {
                                headHidden++;
                                continue;
                            }
                            // The head is visible; the chest and the feet must both stay hidden.
                            if (!hasClearLine(level, playerEye, chest, player)
                                    && !hasClearLine(level, playerEye, feet.m_82520_(0.0, 0.2, 0.0), player)) {
                                // Other players must not be able to see the chest either.
                                if (!seenByOthers(level, player, chest)) {
                                    return new Search(new Plan(stairs, feet, bodyYaw, lean), "");
                                }
                                seenByOther++;
                            } else {
                                bodyShows++;
                            }
                        }
                    }
                }
            }
        }
        return new Search(null, "(noFloor=" + noFloor + " crooked=" + crooked + " cramped=" + cramped
                + " headHidden=" + headHidden + " bodyShows=" + bodyShows
                + " seenByOthers=" + seenByOther + ")");
    }

    private static boolean seenByOthers(ServerLevel level, ServerPlayer target, Vec3 chest) {
        // Skips the target player, any player for whom m_5833_ holds, and any eye farther than
        // OTHER_WATCHER_RANGE from the chest.
        for (ServerPlayer other : level.m_6907_()) {
            if (other == target || other.m_5833_()) {
                continue;
            }
            if (other.m_146892_().m_82554_(chest) > OTHER_WATCHER_RANGE) {
                continue;
            }
            // Only an unobstructed ray to the chest counts as seeing Alex.
            if (hasClearLine(level, other.m_146892_(), chest, other)) {
                return true;
            }
        }
        return false;
    }

    // Point at the given height along Alex's leaned body.
    static Vec3 headPoint(Vec3 feet, float bodyYaw, float leanDegrees) {
        return bodyPoint(feet, bodyYaw, leanDegrees, EYE_HEIGHT);
    }

    /**
     * Tilts a point at the given height sideways by the lean. For example, a lean of 30 at height
     * 1.62 moves it 0.81 toward rightOf and leaves it about 1.40 above the feet.
     */
    static Vec3 bodyPoint(Vec3 feet, float bodyYaw, float leanDegrees, double height) {
        double radians = Math.toRadians(leanDegrees);
        Vec3 right = rightOf(bodyYaw);
        return feet.m_82549_(right.m_82490_(Math.sin(radians) * height))
                .m_82520_(0.0, Math.cos(radians) * height, 0.0);
    }

    /**
     * Yaw 0 gives (-1, 0, 0), and yaw 90 gives roughly (0, 0, -1).
     */
    static Vec3 rightOf(float bodyYaw) {
        double yaw = Math.toRadians(bodyYaw);
        return new Vec3(-Math.cos(yaw), 0.0, -Math.sin(yaw));
    }

    private static boolean bodyFits(ServerLevel level, Vec3 feet, float bodyYaw, float lean) {
        // Samples the leaned body's center line through its height; every block must be open.
        for (double height = 0.2; height <= 1.9; height += 0.3) {
            BlockPos pos = BlockPos.m_274446_(bodyPoint(feet, bodyYaw, lean, height));
            if (!isOpen(level, pos)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isOpen(ServerLevel level, BlockPos pos) {
        // When m_46749_ fails, the position counts as neither open nor solid, so stair walks and
        // peek spots are rejected there.
        if (!level.m_46749_(pos)) {
            return false;
        }
        BlockState state = level.m_8055_(pos);
        return state.m_60812_(level, pos).m_83281_() && state.m_60819_().m_76178_();
    }

    private static boolean isSolid(ServerLevel level, BlockPos pos) {
        // Solid is the negation of the first of isOpen's two checks, so a block can be neither
        // open nor solid.
        return level.m_46749_(pos)
                && !level.m_8055_(pos).m_60812_(level, pos).m_83281_();
    }

    private static boolean hasLineOfSight(ServerPlayer player, Vec3 point) {
        return hasClearLine(player.m_284548_(), player.m_146892_(), point, player);
    }

    private static boolean hasClearLine(ServerLevel level, Vec3 from, Vec3 to, Entity ignore) {
        // Traces against visual block shapes with fluids ignored, skips the given entity, and is
        // clear only when the ray misses.
        return level.m_45547_(new ClipContext(from, to,
                ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, ignore)).m_6662_() == HitResult.Type.MISS;
    }

    /**
     * Compares the angle between the look vector and the direction to the point. A point
     * practically at the eye counts as looked at.
     */
    private static boolean isLookingAt(ServerPlayer player, Vec3 point, double withinDegrees) {
        Vec3 toPoint = point.m_82546_(player.m_146892_());
        if (toPoint.m_82556_() < 0.000001) {
            return true;
        }
        double look = player.m_20154_().m_82526_(toPoint.m_82541_());
        // The dot product is clamped so that rounding past 1 cannot make acos return NaN. A dot of
        // 0.985 gives about 9.9 degrees, which is inside a 10-degree cone.
        double degrees = Math.toDegrees(Math.acos(Mth.m_14008_(look, -1.0, 1.0)));
        return degrees <= withinDegrees;
    }

    private static float yawToward(Vec3 from, Vec3 to) {
        double dx = to.f_82479_ - from.f_82479_;
        double dz = to.f_82481_ - from.f_82481_;
        // A target due +z gives 0 degrees and one due -x gives 90, matching the convention of
        // rightOf.
        return (float) Math.toDegrees(Math.atan2(-dx, dz));
    }

    private static void lockBody(AlexEntity alex, float yaw) {
        // The same yaw is written through the setter and into three fields, so the body shows no
        // turn between ticks.
        alex.m_146922_(yaw);
        alex.f_19859_ = yaw;
        alex.f_20883_ = yaw;
        alex.f_20884_ = yaw;
    }

    private static void lookAt(AlexEntity alex, Vec3 target) {
        Vec3 toward = target.m_82546_(alex.m_146892_());
        double horizontal = Math.sqrt(toward.f_82479_ * toward.f_82479_ + toward.f_82481_ * toward.f_82481_);
        float yaw = (float) Math.toDegrees(Math.atan2(-toward.f_82479_, toward.f_82481_));
        // The pitch is negative when the target is above. For example, a target 3 up and 4 across
        // gives about -36.9 degrees.
        float pitch = (float) -Math.toDegrees(Math.atan2(toward.f_82480_, horizontal));
        alex.m_5616_(yaw);
        alex.m_146926_(pitch);
    }

    // -- State --------------------------------------------------------------------------

    private static void discard(MinecraftServer server, Scene scene) {
        // Searches every level and stops at the first match.
        for (ServerLevel level : server.m_129785_()) {
            Entity entity = level.m_8791_(scene.alexId);
            if (entity != null) {
                entity.m_146870_();
                return;
            }
        }
    }

    private static final class Watch {
        /**
         * lastY is the previous sampled height, and rolled records whether the current climb has
         * already had its roll.
         */
        private double lastY;
        private boolean rolled;

        private Watch(double startY) {
            lastY = startY;
        }
    }

    private static final class Scene {
        private final UUID alexId;
        private final Plan plan;
        /**
         * ticks is the scene's age, lookTicks counts ticks with the head visible, staredOutTicks
         * counts ticks past the stare threshold, and retractTicks is zero until retracting starts.
         */
        private int ticks;
        private int lookTicks;
        private int staredOutTicks;
        private int retractTicks;

        private Scene(UUID alexId, Plan plan) {
            this.alexId = alexId;
            this.plan = plan;
        }
    }
}
