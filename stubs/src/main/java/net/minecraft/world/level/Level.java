// Stand-in for Minecraft's Level: one dimension's blocks, kept in memory over a generated terrain.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Level {
    private static final ResourceKey<Level> DIMENSION = ResourceKey.m_135788_(new ResourceLocation("dimension"));
    /** OVERWORLD */
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(DIMENSION, new ResourceLocation("overworld"));

    private final ResourceKey<Level> dimension;
    private final Function<BlockPos, BlockState> terrain;
    private final Map<BlockPos, BlockState> changed = new HashMap<>();

    protected Level(ResourceKey<Level> dimension, Function<BlockPos, BlockState> terrain) {
        this.dimension = dimension;
        this.terrain = terrain;
    }

    /** dimension */
    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    /** getServer */
    public abstract MinecraftServer m_7654_();

    /** getBlockState */
    public BlockState m_8055_(BlockPos pos) {
        BlockState state = changed.get(pos);
        return state != null ? state : terrain.apply(pos);
    }

    /** setBlock: prints "[block] x y z state"; false when nothing changed */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (m_8055_(pos).equals(state)) {
            return false;
        }
        changed.put(pos, state);
        System.out.println("[block] " + pos + " " + state);
        return true;
    }

    /** sendBlockUpdated: clients redraw; nothing to do here */
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }
}
