// Stand-in for Minecraft's Block: a kind of block, named by its id, with its state properties.
package net.minecraft.world.level.block;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;

public class Block {
    private final ResourceLocation id;
    private final StateDefinition stateDefinition;
    private BlockState defaultState;

    public Block(ResourceLocation id, List<Property<?>> properties) {
        this.id = id;
        this.stateDefinition = new StateDefinition(properties);
        this.defaultState = new BlockState(this, Map.of());
    }

    /** getStateDefinition */
    public StateDefinition m_49965_() {
        return stateDefinition;
    }

    /** Host side: can entities and rays run into it; does sight pass through it (glass). */
    public boolean hasCollision() {
        return true;
    }

    public boolean isSeeThrough() {
        return false;
    }

    /** Host side: whether it stays where it is put (a sign needs ground). */
    public boolean canSurvive(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos) {
        return true;
    }

    /** Host side: the same, for blocks whose support depends on their state (which way they face). */
    public boolean canSurvive(BlockState state, net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos) {
        return canSurvive(level, pos);
    }

    /** Host side: the block entity a newly set block of this kind carries, null for none. */
    public net.minecraft.world.level.block.entity.BlockEntity newBlockEntity() {
        return null;
    }

    /** defaultBlockState */
    public BlockState m_49966_() {
        return defaultState;
    }

    /** registerDefaultState */
    protected final void m_49959_(BlockState state) {
        this.defaultState = state;
    }

    @Override
    public String toString() {
        return id.toString();
    }

    private static final List<BlockState> STATE_IDS = new java.util.ArrayList<>();

    /** getId: the number a block state is sent as, given out in the order states are first asked for */
    public static synchronized int m_49956_(BlockState state) {
        int id = STATE_IDS.indexOf(state);
        if (id < 0) {
            STATE_IDS.add(state);
            id = STATE_IDS.size() - 1;
        }
        return id;
    }
}
