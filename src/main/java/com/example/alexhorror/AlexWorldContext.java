package com.example.alexhorror;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/** How Alex's events read a player's situation: who is playing, where, and with whom. */
public final class AlexWorldContext {

    /**
     * Where a player's scene stands for Alex's signs: the cave they are in and how long they have been down there
     * or mining, as the director tracked it, and what the director is focused on for them.
     */
    public record SceneSummary(boolean caveLike, boolean inCave, int depthDelta, long caveMinutes, long miningMinutes,
                               boolean surfaceAfterCave, String directorFocus) {
    }

    private AlexWorldContext() {
    }

    public static boolean isSurvivalPlayer(ServerPlayer player) {
        return player != null && !player.m_5833_() && !player.m_7500_();
    }

    public static boolean isOverworldSurvivalPlayer(ServerPlayer player) {
        return isSurvivalPlayer(player) && player.m_9236_().m_46472_().equals(Level.f_46428_);
    }

    /** More than one player is online. */
    public static boolean isMultiplayerSession(ServerPlayer player) {
        return player.m_20194_() != null && player.m_20194_().m_6846_().m_11314_().size() > 1;
    }

    /** No other (non-spectating) player is within {@code radius} blocks of this one on any axis. */
    public static boolean isPlayerIsolatedInBox(ServerLevel level, ServerPlayer player, double radius) {
        AABB box = player.m_20191_().m_82400_(radius);
        for (ServerPlayer other : level.m_6907_()) {
            if (other != player && !other.m_5833_() && box.m_82390_(other.m_20182_())) {
                return false;
            }
        }
        return true;
    }

    /** The player's scene as the director sees it now. */
    public static SceneSummary sceneSummary(ServerPlayer player) {
        return EventDirector.sceneSummary(player);
    }
}
