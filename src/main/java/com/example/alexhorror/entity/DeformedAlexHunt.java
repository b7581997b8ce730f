package com.example.alexhorror.entity;

import com.example.alexhorror.registry.ModSounds;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.Tags;
import net.minecraftforge.registries.RegistryObject;

/**
 * The Deformed Alex arrival and hunt, advanced one tick at a time by the entity.
 *
 * It follows a planned path to the target. When the path cannot reach the target and the only
 * thing on the line between them is glass, it breaks the panes near it and walks on through.
 */
public final class DeformedAlexHunt {

    // ---- tuning ----

    /** Arrival: emerge, twitch twice, scream, then the hunt begins. */
    static final int APPEAR_TICKS = 60;
    /** The hunt ends after this many ticks in any case. */
    private static final int GIVE_UP_TICKS = 1800;
    /** Horizontal strike range and damage. */
    private static final double ATTACK_REACH = 2.2;
    private static final float ATTACK_DAMAGE = 6f;
    private static final int ATTACK_COOLDOWN_TICKS = 20;
    /** Run, crawl and climb speeds, in blocks per tick. */
    private static final double RUN_SPEED = 0.325;
    private static final double CRAWL_SPEED = 0.315;
    private static final double CLIMB_SPEED = 0.300;
    /** Bounds of how long a movement mode lasts. */
    private static final int MODE_MIN_TICKS = 40;
    private static final int MODE_MAX_TICKS = 100;
    /** Ticks between path replans. */
    private static final int REPATH_TICKS = 8;
    /** Lost for longer than this, the hunt ends. */
    private static final int LOST_GIVE_UP_TICKS = 100;
    private static final int ESCAPED_TICKS = 100;
    private static final double LOST_DISTANCE = 40.0;

    private static final double WALL_HEIGHT = 2.2;
    private static final double WALL_REACH = 4.0;
    private static final double CEILING_REACH = 8.0;
    /** Glass is broken only with the target this close, and only panes this close to its chest. */
    private static final double SMASH_RANGE = 24.0;
    private static final double SMASH_REACH = 3.0;

    /** How it anchors to a surface. */
    public enum Surface { FLOOR, WALL_RIGHT, WALL_LEFT, CEILING, CLIMB }

    private enum Mode { RUN, CRAWL, WALL, CEILING }

    // Heights of the lines cast from the creature and to the target when looking for glass.
    private static final double[] BODY_HEIGHTS = {0.5, 1.5, 2.5};
    private static final double[] TARGET_HEIGHTS = {0.5, 1.2};


    // ---- the chase theme and its chatter ----

    private static final float LINE_VOLUME = 4.0F;
    private static final float THEME_VOLUME = 0.6F;
    private static final int THEME_TICKS = 1400;
    private static final List<RegistryObject<SoundEvent>> LINES = List.of(ModSounds.DEFORMED_ALEX_CHASE_1,
            ModSounds.DEFORMED_ALEX_CHASE_2, ModSounds.DEFORMED_ALEX_CHASE_3, ModSounds.DEFORMED_ALEX_CHASE_4);
    /** Length of each chase line, in ticks. */
    private static final int[] LINE_TICKS = {105, 86, 32, 94};

    /** How long each dose of nausea lasts. */
    private static final int NAUSEA_TICKS = 600;

    /** Ticks since the hunt began. */
    private int ticks;

    private Vec3 ground;
    private Vec3 heading;

    private Mode mode = Mode.RUN;
    private boolean climbRight;
    private int modeEnds;

    private Path path;
    private int repathIn;

    private int nextLine;
    /** Index of the chase line played last, so two in a row can never match. */
    private int lastLine = -1;
    private int themeEnds;
    private int lostTicks;
    private int awayTicks;
    private boolean breakingIn;
    private boolean climbing;
    private final boolean relentless;

    private int attackIn;
    private boolean struck;

    DeformedAlexHunt(DeformedAlexEntity alex, ServerPlayer target, boolean relentless) {
        this.relentless = relentless;
        this.ground = alex.m_20182_();
        Vec3 toPlayer = target.m_20182_().m_82546_(ground);
        heading = flat(toPlayer, new Vec3(0, 0, 1));

        alex.m_9236_().m_6269_(null, alex,
                ModSounds.DEFORMED_ALEX_FIRST.get(), SoundSource.HOSTILE, 4.0f, 1.0f);

        sicken(target);
    }

    /** Gives the target nausea. */
    private static void sicken(ServerPlayer target) {
        target.m_7292_(new MobEffectInstance(MobEffects.f_19604_, NAUSEA_TICKS, 0, false, false));
    }

    /** Advances one server tick. Returns false once the hunt is over. */
    boolean tick(DeformedAlexEntity alex, ServerPlayer target) {
        ticks++;
        if (ticks < APPEAR_TICKS) {
            heading = flat(target.m_20182_().m_82546_(ground), heading);
            place(alex);
            // The two arrival twitches.
            if (ticks == 25 || ticks == 44) {
                alex.playAction(DeformedAlexEntity.Action.TWITCH);
            }
            return true;
        }
        // This block runs once and comes before the theme and line checks below. themeEnds becomes
        // 1460 here, so the theme is not started twice on this tick. nextLine becomes 85, so no
        // line plays over the scream; left at 0, a line would play at once.
        if (ticks == APPEAR_TICKS) {
            alex.playAction(DeformedAlexEntity.Action.SCREAM);
            startTheme(target);
            switchMode(alex);
            nextLine = ticks + 25;
        }
        // The count includes the 60 arrival ticks, so the hunt ends on tick 1801 at the latest.
        if (ticks > GIVE_UP_TICKS) {
            end(target);
            return false;
        }

        // Reach is measured horizontally. Height is checked separately, within 3 blocks.
        double gap = Math.sqrt(Mth.m_144952_(target.m_20185_() - ground.f_82479_)
                + Mth.m_144952_(target.m_20189_() - ground.f_82481_));
        boolean onThem = gap <= ATTACK_REACH && Math.abs(target.m_20186_() - ground.f_82480_) < 3.0;
        // && binds tighter than ||, so this is lost when the target is farther than LOST_DISTANCE,
        // or when both path tests hold. A relentless hunt is never lost.
        boolean lost = !relentless
                && (gap > LOST_DISTANCE || path != null && !path.m_77403_() && path.m_77392_());
        lostTicks = lost ? lostTicks + 1 : 0;
        // Resets while in reach, while breaking in, or while path.m_77403_() holds. onTheirTrail()
        // compares this count to ESCAPED_TICKS.
        awayTicks = !onThem && !breakingIn && (path == null || !path.m_77403_()) ? awayTicks + 1 : 0;
        if (lostTicks > LOST_GIVE_UP_TICKS) {
            end(target);
            return false;
        }

        if (ticks >= themeEnds) {
            startTheme(target);
        }
        if (ticks >= nextLine) {
            playLine(alex);
        }

        if (onThem) {
            mode = Mode.RUN;
            // Keeps the creature running at least a cooldown past the latest contact, so a mode
            // switch cannot cut in during an attack.
            modeEnds = Math.max(modeEnds, ticks + ATTACK_COOLDOWN_TICKS);
            heading = flat(target.m_20182_().m_82546_(ground), heading);
            // attackIn starts at 0, so the first contact strikes at once. It counts down only
            // while in reach, so the cooldown pauses out of reach.
            if (--attackIn <= 0) {
                attack(alex, target);
                attackIn = ATTACK_COOLDOWN_TICKS;
            }
        } else {
            if (ticks >= modeEnds) {
                switchMode(alex);
            }
            if (alex.m_217043_().m_188503_(70) == 0) {
                alex.playAction(DeformedAlexEntity.Action.TWITCH);
            }
            move(alex, target);
        }

        place(alex);
        return true;
    }

    private void attack(DeformedAlexEntity alex, ServerPlayer target) {
        alex.playAction(DeformedAlexEntity.Action.LUNGE);
        if (!struck) {
            // The jumpscare sound plays on the first strike only.
            target.m_6330_(ModSounds.DEFORMED_ALEX_JUMPSCARE.get(), SoundSource.HOSTILE, 1.0f, 1.0f);
            struck = true;
        }
        target.m_6469_(alex.m_269291_().m_269333_(alex), ATTACK_DAMAGE);
        sicken(target);
    }

    /** Whether the creature is on the target's trail. */
    boolean onTheirTrail() {
        return awayTicks < ESCAPED_TICKS;
    }

    /** Stops the chase theme for the target. */
    void end(ServerPlayer target) {
        target.f_8906_.m_9829_(new ClientboundStopSoundPacket(
                ModSounds.DEFORMED_ALEX_CHASE_THEME.getId(), SoundSource.HOSTILE));
    }

    private void startTheme(ServerPlayer target) {
        target.m_6330_(ModSounds.DEFORMED_ALEX_CHASE_THEME.get(), SoundSource.HOSTILE, THEME_VOLUME, 1.0f);
        themeEnds = ticks + THEME_TICKS;
    }

    private void playLine(DeformedAlexEntity alex) {
        int pick;
        do {
            pick = alex.m_217043_().m_188503_(LINES.size());
        } while (pick == lastLine);
        lastLine = pick;
        alex.m_9236_().m_6269_(null, alex, LINES.get(pick).get(), SoundSource.HOSTILE, LINE_VOLUME, 1.0f);
        nextLine = ticks + LINE_TICKS[pick] + 15 + alex.m_217043_().m_188503_(40);
    }

    // ---- movement ----

    private void switchMode(DeformedAlexEntity alex) {
        int roll = alex.m_217043_().m_188503_(100);
        // Rolls below 35 give run, below 55 crawl, below 85 wall, and the rest ceiling.
        mode = roll < 35 ? Mode.RUN : roll < 55 ? Mode.CRAWL : roll < 85 ? Mode.WALL : Mode.CEILING;
        climbRight = alex.m_217043_().m_188499_();
        // Lasts MODE_MIN_TICKS plus a random extra bounded by MODE_MAX_TICKS - MODE_MIN_TICKS.
        modeEnds = ticks + MODE_MIN_TICKS + alex.m_217043_().m_188503_(MODE_MAX_TICKS - MODE_MIN_TICKS);
        alex.playAction(DeformedAlexEntity.Action.TWITCH);
    }

    private void move(DeformedAlexEntity alex, ServerPlayer target) {
        // Plans from the hunt's own ground position, not from the drawn position, which may be on
        // a wall or ceiling. The entity is put back straight after, and place() sets it again at
        // the end of the tick.
        if (--repathIn <= 0 || path == null || path.m_77392_()) {
            // Plan from the hunt's ground position, then put the entity back where it was drawn.
            Vec3 drawnAt = alex.m_20182_();
            alex.m_6034_(ground.f_82479_, ground.f_82480_, ground.f_82481_);
            alex.m_6853_(true);
            path = alex.planPath(target, relentless);
            alex.m_6034_(drawnAt.f_82479_, drawnAt.f_82480_, drawnAt.f_82481_);
            repathIn = REPATH_TICKS;
        }

        double speed = switch (mode) {
            case RUN -> RUN_SPEED;
            case CRAWL -> CRAWL_SPEED;
            case WALL, CEILING -> CLIMB_SPEED;
        };
        breakingIn = false;
        climbing = false;

        // Through the glass when the path cannot reach the target; along the path otherwise.
        if ((path == null || !path.m_77403_()) && breakIn(alex, target, speed)) {
            return;
        }

        double remaining = speed;
        // One tick's speed can pass several nodes. At 0.325 with a node 0.2 away, it reaches that
        // node and moves 0.125 towards the next. The 1e-4 floor stops the loop on rounding
        // leftovers.
        while (remaining > 1e-4 && path != null && !path.m_77392_()) {
            net.minecraft.world.level.pathfinder.Node node = path.m_77401_();
            Vec3 goal = new Vec3(node.f_77271_ + 0.5, node.f_77272_, node.f_77273_ + 0.5);
            Vec3 toGoal = goal.m_82546_(ground);
            double distance = toGoal.m_82553_();
            heading = flat(toGoal, heading);
            if (distance <= remaining) {
                ground = goal;
                remaining -= distance;
                path.m_77374_();
            } else {
                ground = ground.m_82549_(toGoal.m_82490_(remaining / distance));
                remaining = 0;
            }
        }
    }

    /**
     * Breaks the glass standing across the line to the target when glass is the ONLY thing there,
     * then moves on towards the target. Only glass blocks are destroyed; anything else solid on
     * every line means no break-in.
     */
    private boolean breakIn(DeformedAlexEntity alex, ServerPlayer target, double speed) {
        if (target.m_20182_().m_82554_(ground) > SMASH_RANGE) {
            return false;
        }
        List<BlockPos> glass = null;
        Vec3 through = null;
        // Try every pair of heights and keep the line crossing the fewest panes.
        for (double c : BODY_HEIGHTS) {
            for (double t : TARGET_HEIGHTS) {
                Vec3 from = ground.m_82520_(0, c, 0);
                Vec3 to = target.m_20182_().m_82520_(0, t, 0);
                List<BlockPos> candidate = glassOnly(alex, from, to);
                // The strict < keeps the earlier pair on a tie, so lower body heights win.
                if (candidate != null && (glass == null || candidate.size() < glass.size())) {
                    glass = candidate;
                    // The target's feet: the height added to the cast line is taken off again.
                    through = to.m_82492_(0, t, 0);
                }
            }
        }
        if (glass == null) {
            return false;
        }
        Vec3 chest = ground.m_82520_(0, 1.5, 0);
        // Only panes within SMASH_REACH of the chest break, each with the glass in the 3x3x3 block
        // around it. Farther panes stay until the creature comes close.
        for (BlockPos pane : glass) {
            if (Vec3.m_82512_(pane).m_82554_(chest) > SMASH_REACH) {
                continue;
            }
            for (BlockPos hole : BlockPos.m_121940_(pane.m_7918_(-1, -1, -1), pane.m_7918_(1, 1, 1))) {
                if (isGlass(alex.m_9236_().m_8055_(hole))) {
                    alex.m_9236_().m_46953_(hole, false, alex);
                }
            }
        }
        Vec3 step = through.m_82546_(ground);
        double distance = step.m_82553_();
        if (distance > 1e-4) {
            // Never overshoots the target's feet. At speed 0.325 with 5 blocks to go, it moves
            // 0.065 of the way.
            ground = ground.m_82549_(step.m_82490_(Math.min(1.0, speed / distance)));
            heading = flat(step, heading);
            // Counts as climbing when the step rises more than it runs.
            climbing = Math.abs(step.f_82480_) > Math.sqrt(step.f_82479_ * step.f_82479_ + step.f_82481_ * step.f_82481_);
        }
        breakingIn = true;
        return true;
    }

    /** The glass blocks on the line if they are the only obstruction, or null. */
    @Nullable
    private static List<BlockPos> glassOnly(DeformedAlexEntity alex, Vec3 from, Vec3 to) {
        List<BlockPos> glass = new java.util.ArrayList<>();
        double length = from.m_82554_(to);
        // Samples every 0.4 blocks from the start. The far end is reached only when the length is
        // a multiple of 0.4. When from equals to, Math.max stops a division by zero and only the
        // start is sampled.
        for (double d = 0; d <= length; d += 0.4) {
            BlockPos at = BlockPos.m_274446_(from.m_165921_(to, d / Math.max(length, 1e-4)));
            BlockState state = alex.m_9236_().m_8055_(at);
            if (state.m_60812_(alex.m_9236_(), at).m_83281_()) {
                continue;
            }
            if (!isGlass(state)) {
                // One non-glass block rejects the whole line.
                return null;
            }
            // Several samples inside one block list it once.
            if (!glass.contains(at)) {
                glass.add(at.m_7949_());
            }
        }
        return glass;
    }

    private static boolean isGlass(BlockState state) {
        return state.m_204336_(Tags.Blocks.GLASS) || state.m_204336_(Tags.Blocks.GLASS_PANES);
    }

    private void place(DeformedAlexEntity alex) {
        Surface surface = Surface.FLOOR;
        Vec3 spot = ground;

        if (climbing) {
            // The step through the glass rises more than it runs.
            surface = Surface.CLIMB;
        } else if (breakingIn) {
            // Breaking through glass keeps it on the floor.
            surface = Surface.FLOOR;
        } else if (ticks >= APPEAR_TICKS && mode == Mode.WALL) {
            Vec3 side = new Vec3(-heading.f_82481_, 0, heading.f_82479_);
            Vec3 outward = climbRight ? side : side.m_82548_();
            Vec3 from = ground.m_82520_(0, WALL_HEIGHT, 0);
            BlockHitResult hit = alex.m_9236_().m_45547_(new ClipContext(from,
                    from.m_82549_(outward.m_82490_(WALL_REACH)), ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, alex));
            // With no wall within WALL_REACH, it stays on the floor even in wall mode.
            if (hit.m_6662_() == HitResult.Type.BLOCK) {
                // Pulled 0.02 back off the hit face so it sits just outside the block. The ceiling
                // case does the same.
                spot = hit.m_82450_().m_82546_(outward.m_82490_(0.02));
                surface = climbRight ? Surface.WALL_RIGHT : Surface.WALL_LEFT;
            }
        } else if (ticks >= APPEAR_TICKS && mode == Mode.CEILING) {
            Vec3 from = ground.m_82520_(0, 1.0, 0);
            BlockHitResult hit = alex.m_9236_().m_45547_(new ClipContext(from,
                    from.m_82520_(0, CEILING_REACH, 0), ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, alex));
            if (hit.m_6662_() == HitResult.Type.BLOCK) {
                spot = hit.m_82450_().m_82520_(0, -0.02, 0);
                surface = Surface.CEILING;
            }
        }

        alex.setSurface(surface);
        if (ticks < APPEAR_TICKS) {
            alex.setGait(DeformedAlexEntity.Gait.APPEAR);
        } else {
            boolean run = mode == Mode.RUN && surface == Surface.FLOOR && !breakingIn;
            alex.setGait(run ? DeformedAlexEntity.Gait.HUNT_RUN : DeformedAlexEntity.Gait.HUNT_CRAWL);
        }
        alex.m_6034_(spot.f_82479_, spot.f_82480_, spot.f_82481_);
        // Position is set directly every tick, so velocity is cleared.
        alex.m_20256_(Vec3.f_82478_);
        // 57.29577951308232 is 180/π, turning radians into degrees.
        float yaw = (float) (Mth.m_14136_(-heading.f_82479_, heading.f_82481_) * 57.29577951308232);
        alex.m_146922_(yaw);
        alex.m_5618_(yaw);
        alex.m_5616_(yaw);
    }

    /**
     * Drops height and normalizes. When the horizontal length is under 0.001, as with a target
     * straight above, the previous heading is kept.
     */
    private static Vec3 flat(Vec3 direction, Vec3 fallback) {
        Vec3 flat = new Vec3(direction.f_82479_, 0, direction.f_82481_);
        return flat.m_82556_() < 1e-6 ? fallback : flat.m_82541_();
    }
}
