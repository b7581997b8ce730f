package com.example.alexhorror;

import com.example.alexhorror.sign.CaveEntranceSigns;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * The invitation trail: signs, each naming the coordinates of the next, lead from in front of the player along a
 * zigzag to a small hollow under the ground, where a last sign waits.
 */
public final class InvitationTrailController {
    /** The trail signs' words, in order; each is followed by the coordinates of the next sign. */
    private static final List<String> TRAIL_LINES = List.of("come find me", "keep going", "almost there");
    private static final String HIDDEN_LINE = "you came";
    private static final double FIRST_DISTANCE = 4.0;
    private static final double LEG = 16.0;
    /** Each leg turns this far off the player's facing, to one side then the other. */
    private static final float TURN = 35.0F;
    /** The hollow: 3 by 3 and two high, under two blocks of ground. */
    private static final int HOLLOW_HEIGHT = 2;
    private static final int ROOF = 2;

    private InvitationTrailController() {
    }

    public static boolean canTrigger(ServerPlayer player) {
        return AlexWorldContext.isOverworldSurvivalPlayer(player) && player.m_9236_().m_45527_(player.m_20183_().m_7494_())
                && plan(player) != null;
    }

    public static ControllerResult trigger(ServerPlayer player) {
        return canTrigger(player) ? forceTrigger(player) : ControllerResult.failure("INVALID_TARGET");
    }

    /** Without the event toggle and the survival-under-open-sky rule. */
    public static ControllerResult forceTrigger(ServerPlayer player) {
        List<BlockPos> plan = plan(player);
        if (plan == null) {
            return ControllerResult.failure("NO_ROOM_FOR_TRAIL (no free spot on solid ground for a sign ahead, or no solid"
                    + " ground to hide the hollow in at the end)");
        }
        ServerLevel level = player.m_284548_();
        BlockPos hidden = plan.get(plan.size() - 1);
        for (BlockPos pos : BlockPos.m_121940_(hidden.m_7918_(-1, 0, -1), hidden.m_7918_(1, HOLLOW_HEIGHT - 1, 1))) {
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        }
        Vec3 from = player.m_20182_();
        for (int i = 0; i < plan.size(); i++) {
            BlockPos pos = plan.get(i);
            BlockPos next = i + 1 < plan.size() ? plan.get(i + 1) : null;
            String text = next == null ? HIDDEN_LINE
                    : TRAIL_LINES.get(i) + "\n" + next.m_123341_() + " " + next.m_123342_() + " " + next.m_123343_();
            CaveEntranceSigns.placeStandingSign(level, pos, from, text);
            from = Vec3.m_82512_(pos);
        }
        AlexHorrorMod.LOGGER.info("[InvitationTrail] player={} signs={} hollow={}", player.m_6302_(),
                plan.subList(0, TRAIL_LINES.size()).stream().map(BlockPos::m_123344_).collect(Collectors.joining(" -> ")), hidden.m_123344_());
        return ControllerResult.success();
    }

    /** The trail signs' places, then the hidden sign's on the hollow's floor; null when one has no room. */
    @Nullable
    private static List<BlockPos> plan(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        List<BlockPos> plan = new ArrayList<>();
        Vec3 at = player.m_20182_().m_82549_(Vec3.m_82498_(0.0F, player.m_146908_()).m_82490_(FIRST_DISTANCE));
        for (int i = 0; i < TRAIL_LINES.size(); i++) {
            BlockPos pos = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BlockPos.m_274446_(at));
            BlockState there = level.m_8055_(pos);
            if (!(there.m_60795_() || there.m_247087_()) || !level.m_8055_(pos.m_7495_()).m_280296_()) {
                return null;
            }
            plan.add(pos);
            at = at.m_82549_(Vec3.m_82498_(0.0F, player.m_146908_() + (i % 2 == 0 ? TURN : -TURN)).m_82490_(LEG));
        }
        BlockPos hidden = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BlockPos.m_274446_(at))
                .m_6625_(ROOF + HOLLOW_HEIGHT);
        for (BlockPos pos : BlockPos.m_121940_(hidden.m_7918_(-1, -1, -1), hidden.m_7918_(1, HOLLOW_HEIGHT + ROOF - 1, 1))) {
            if (!level.m_8055_(pos).m_280296_()) {
                return null;
            }
        }
        plan.add(hidden);
        return plan;
    }
}
