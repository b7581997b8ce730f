// Stand-in for Minecraft's ChestBlockEntity: a chest's contents and the players who have it open.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class ChestBlockEntity extends BlockEntity {
    /** getOpenCount: the players who have the chest at pos open; players open no containers in this stand-in */
    public static int m_59086_(Level level, BlockPos pos) {
        return 0;
    }
}
