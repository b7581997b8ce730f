// Stand-in for Minecraft's ServerPlayerGameMode: what a player does to blocks in the world.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;

public class ServerPlayerGameMode {
    private final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    /** destroyBlock: the player breaks the block, unless a BreakEvent listener cancels it; false when nothing broke */
    public boolean m_9280_(BlockPos pos) {
        ServerLevel level = player.m_284548_();
        if (level.m_8055_(pos).m_60795_()
                || MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, level.m_8055_(pos), player))) {
            return false;
        }
        player.m_8951_().add(net.minecraft.stats.Stats.f_12949_.m_12902_(level.m_8055_(pos).m_60734_()), 1);
        return level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }
}
