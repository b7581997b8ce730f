// Stand-in for Minecraft's BlockState: a block with values for its properties.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    /** getBlock */
    public Block m_60734_() {
        return block;
    }

    /** isAir */
    public boolean m_60795_() {
        return block == net.minecraft.world.level.block.Blocks.f_50016_;
    }

    /** isSolid */
    public boolean m_280296_() {
        return !m_60795_() && block.hasCollision();
    }

    /** isFaceSturdy, isRedstoneConductor: solid blocks are full cubes here */
    public boolean m_60783_(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, net.minecraft.core.Direction face) {
        return m_280296_();
    }

    /** Official name of {@link #m_60783_} */
    public boolean isFaceSturdy(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, net.minecraft.core.Direction face) {
        return m_60783_(level, pos, face);
    }

    /** getCollisionShape: a full cube for blocks that collide, else empty */
    public net.minecraft.world.phys.shapes.VoxelShape m_60812_(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos) {
        return new net.minecraft.world.phys.shapes.VoxelShape(!m_60795_() && block.hasCollision());
    }

    public boolean m_60804_(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos) {
        return m_280296_();
    }

    /** canSurvive */
    public boolean m_60710_(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos) {
        return block.canSurvive(this, level, pos);
    }

    /** getFluidState: a liquid block's fluid, else none */
    public net.minecraft.world.level.material.FluidState m_60819_() {
        return block instanceof net.minecraft.world.level.block.LiquidBlock liquid ? liquid.fluidState()
                : net.minecraft.world.level.material.FluidState.EMPTY;
    }

    /** hasProperty */
    public boolean m_61138_(Property<?> property) {
        return values.containsKey(property);
    }

    /** canBeReplaced: only air is */
    public boolean m_247087_() {
        return m_60795_();
    }

    /** getDestroySpeed: bedrock can't be broken (-1), air breaks at once */
    public float m_60800_(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos) {
        return block == net.minecraft.world.level.block.Blocks.f_50752_ ? -1.0F : m_60795_() ? 0.0F : 1.5F;
    }

    /** is: the block is in the tag */
    public boolean m_204336_(net.minecraft.tags.TagKey<Block> tag) {
        return tag.contains(new net.minecraft.resources.ResourceLocation(block.toString()));
    }

    /** getSoundType (Forge): by the kind of block */
    public net.minecraft.world.level.block.SoundType getSoundType(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos,
                                                                  net.minecraft.world.entity.Entity entity) {
        String id = block.toString();
        String kind = id.contains("deepslate") ? "deepslate" : id.contains("grass") ? "grass"
                : id.contains("dirt") || id.contains("gravel") ? "gravel" : id.contains("sand") ? "sand"
                : id.contains("planks") || id.contains("log") ? "wood" : "stone";
        return new net.minecraft.world.level.block.SoundType(kind);
    }

    /** is */
    public boolean m_60713_(Block other) {
        return block == other;
    }

    /** getValue: IllegalArgumentException when the block has no such property */
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property.m_61708_() + " as it does not exist in " + block);
        }
        return (T) value;
    }

    /** setValue: a copy with the property set */
    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        Map<Property<?>, Comparable<?>> changed = new HashMap<>(values);
        changed.put(property, value);
        return new BlockState(block, changed);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockState other && block == other.block && values.equals(other.values);
    }

    @Override
    public int hashCode() {
        return block.hashCode() * 31 + values.hashCode();
    }

    @Override
    public String toString() {
        return values.isEmpty() ? block.toString() : block + values.toString();
    }

    /** isFlammable (Forge): the wooden blocks of this stand-in catch fire */
    public boolean isFlammable(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, net.minecraft.core.Direction face) {
        return java.util.Set.of("minecraft:oak_planks", "minecraft:oak_log", "minecraft:oak_slab", "minecraft:bookshelf")
                .contains(block.toString());
    }

    /** hasBlockEntity */
    public boolean m_155947_() {
        return block.newBlockEntity() != null;
    }

    /** getDestroyProgress: the share of the block broken per tick, by hand (no tools here): 1 / hardness / 30 */
    public float m_60625_(net.minecraft.world.entity.player.Player player, net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos) {
        float hardness = m_60800_(level, pos);
        return hardness < 0.0F ? 0.0F : hardness == 0.0F ? 1.0F : 1.0F / hardness / 30.0F;
    }
}
