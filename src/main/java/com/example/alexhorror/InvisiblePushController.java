/*
 * Shoves a survival Overworld player sideways off a nearby drop. canTrigger and trigger need both
 * the world-context check and a found edge. forceTrigger skips the world check but still needs
 * cliffEdge to name a side. On success the player's motion is set toward that side and sent to the
 * client, then the push is logged and reported to EventSigns.
 */
package com.example.alexhorror;

import com.example.alexhorror.sign.EventSigns;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/** Something unseen shoves a player who stands at a cliff edge toward the drop. */
public final class InvisiblePushController {
    /** A cliff: open space beside the player going at least this far below their feet. */
    private static final int CLIFF_DROP = 4;
    /**
     * Horizontal speed along the edge's axis, with a small upward part added alongside it.
     */
    private static final double PUSH = 0.9D;
    private static final double LIFT = 0.3D;

    private InvisiblePushController() {
    }

    public static boolean canTrigger(ServerPlayer player) {
        return AlexWorldContext.isOverworldSurvivalPlayer(player) && cliffEdge(player) != null;
    }

    public static ControllerResult trigger(ServerPlayer player) {
        return canTrigger(player) ? forceTrigger(player) : ControllerResult.failure("INVALID_TARGET");
    }

    public static ControllerResult forceTrigger(ServerPlayer player) {
        Direction edge = cliffEdge(player);
        if (edge == null) {
            return ControllerResult.failure("NO_CLIFF_EDGE (no drop of " + CLIFF_DROP + "+ blocks beside where the player stands)");
        }
        // Only the side's x and z parts are scaled, so a side along the x axis gives a motion of
        // (±0.9, 0.3, 0).
        player.m_20256_(new Vec3(edge.m_122429_() * PUSH, LIFT, edge.m_122431_() * PUSH));
        // The motion packet carries the new velocity to the player's own client, which moves its
        // player itself.
        player.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(player));
        AlexHorrorMod.LOGGER.info("[InvisiblePush] player={} toward={}", player.m_6302_(), edge);
        EventSigns.happened(player, EventSigns.Kind.INVISIBLE_PUSH);
        return ControllerResult.success();
    }

    /** The side, the one faced first, where the player standing on the ground has a drop right beside them. */
    private static Direction cliffEdge(ServerPlayer player) {
        // Unless both checks on the player pass there is no edge, so forceTrigger fails as well.
        if (!player.m_6084_() || !player.m_20096_()) {
            return null;
        }
        ServerLevel level = player.m_284548_();
        Direction facing = player.m_6350_();
        // Sides are tried in this order: the way the player faces, the two turned sides, then
        // behind. The first fully open column wins.
        for (Direction side : new Direction[] {facing, facing.m_122427_(), facing.m_122428_(), facing.m_122424_()}) {
            BlockPos beside = player.m_20183_().m_121945_(side).m_7494_();
            boolean open = true;
            // With CLIFF_DROP of 4 this tests six positions, down = 0 to 5, and stops at the first
            // one whose collision shape is not empty.
            for (int down = 0; open && down <= CLIFF_DROP + 1; down++) {
                BlockPos pos = beside.m_6625_(down);
                open = level.m_8055_(pos).m_60812_(level, pos).m_83281_();
            }
            if (open) {
                return side;
            }
        }
        return null;
    }
}
