package com.example.alexhorror;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;

/** Where a player-sized entity can be put: a free block over ground, with room for its head. */
public final class SpawnValidation {
    /** What counts as ground to stand on. */
    public enum FloorRule {
        /** A solid block that is not leaves. */
        SOLID_NOT_LEAVES;

        boolean accepts(BlockState floor) {
            return floor.m_280296_() && !floor.m_204336_(BlockTags.f_13035_);
        }
    }

    private SpawnValidation() {
    }

    /**
     * The highest free block over ground in the column of {@code pos}, from {@code up} blocks above it down to
     * {@code down} blocks below it; null when there is none.
     */
    @Nullable
    public static BlockPos findGroundLevel(ServerLevel level, BlockPos pos, int up, int down, FloorRule rule) {
        for (int dy = up; dy >= -down; dy--) {
            BlockPos feet = pos.m_6630_(dy);
            if (isFree(level, feet) && rule.accepts(level.m_8055_(feet.m_7495_()))) {
                return feet;
            }
        }
        return null;
    }

    /** Feet and head free of blocks and fluids, over solid ground. */
    public static boolean isStandableSpawnPos(ServerLevel level, BlockPos feet) {
        return isFree(level, feet) && isFree(level, feet.m_7494_()) && level.m_8055_(feet.m_7495_()).m_280296_();
    }

    private static boolean isFree(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        return state.m_60812_(level, pos).m_83281_() && state.m_60819_().m_76178_();
    }
}
