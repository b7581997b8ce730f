// Stand-in for Minecraft's StructureTemplate: a saved box of blocks, placed turned about its origin.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public class StructureTemplate {
    private final BlockPos size;
    private final List<BlockPos> positions = new ArrayList<>();
    private final List<BlockState> states = new ArrayList<>();

    private StructureTemplate(BlockPos size) {
        this.size = size;
    }

    /** Host side: an empty template, as for a template file that is missing. */
    static StructureTemplate empty() {
        return new StructureTemplate(BlockPos.f_121853_);
    }

    /** Host side: reads the template file's tag: size, palette (Name, Properties) and blocks (pos, state). */
    static StructureTemplate load(CompoundTag tag) {
        ListTag size = tag.m_128437_("size", 3);
        StructureTemplate template = new StructureTemplate(new BlockPos(size.m_128763_(0), size.m_128763_(1), size.m_128763_(2)));
        List<BlockState> palette = new ArrayList<>();
        ListTag paletteTag = tag.m_128437_("palette", 10);
        for (int i = 0; i < paletteTag.size(); i++) {
            palette.add(readState(paletteTag.m_128728_(i)));
        }
        ListTag blocks = tag.m_128437_("blocks", 10);
        for (int i = 0; i < blocks.size(); i++) {
            CompoundTag block = blocks.m_128728_(i);
            ListTag pos = block.m_128437_("pos", 3);
            template.positions.add(new BlockPos(pos.m_128763_(0), pos.m_128763_(1), pos.m_128763_(2)));
            template.states.add(palette.get(block.m_128451_("state")));
        }
        return template;
    }

    /** The block named by Name with the Properties it has; air for a block this stand-in does not know. */
    private static BlockState readState(CompoundTag tag) {
        Block block = Blocks.byId(new ResourceLocation(tag.m_128461_("Name")));
        if (block == null) {
            return Blocks.f_50016_.m_49966_();
        }
        BlockState state = block.m_49966_();
        CompoundTag properties = tag.m_128469_("Properties");
        for (String name : properties.m_128431_()) {
            Property<?> property = block.m_49965_().m_61081_(name);
            if (property != null) {
                state = withValue(state, property, properties.m_128461_(name));
            }
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String value) {
        return property.m_6215_(value).map(v -> state.m_61124_(property, v)).orElse(state);
    }

    /** transform: a template position turned by the rotation about the pivot, after the mirror */
    public static BlockPos m_74593_(BlockPos pos, Mirror mirror, Rotation rotation, BlockPos pivot) {
        int x = pos.m_123341_();
        int y = pos.m_123342_();
        int z = pos.m_123343_();
        boolean mirrored = true;
        switch (mirror) {
            case LEFT_RIGHT -> z = -z;
            case FRONT_BACK -> x = -x;
            default -> mirrored = false;
        }
        int px = pivot.m_123341_();
        int pz = pivot.m_123343_();
        return switch (rotation) {
            case COUNTERCLOCKWISE_90 -> new BlockPos(px - pz + z, y, px + pz - x);
            case CLOCKWISE_90 -> new BlockPos(px + pz - z, y, pz - px + x);
            case CLOCKWISE_180 -> new BlockPos(px + px - x, y, pz + pz - z);
            default -> mirrored ? new BlockPos(x, y, z) : pos;
        };
    }

    /** Host side: the box the template covers when placed at the origin with that rotation. */
    public BoundingBox boundingBox(BlockPos origin, Rotation rotation) {
        BlockPos far = new BlockPos(size.m_123341_() - 1, size.m_123342_() - 1, size.m_123343_() - 1);
        return BoundingBox.fromCorners(m_74593_(BlockPos.f_121853_, Mirror.NONE, rotation, BlockPos.f_121853_).m_121955_(origin),
                m_74593_(far, Mirror.NONE, rotation, BlockPos.f_121853_).m_121955_(origin));
    }

    /** Host side: writes the template's blocks into the level as world generation does. */
    public void placeInWorld(ServerLevel level, BlockPos origin, Rotation rotation) {
        for (int i = 0; i < positions.size(); i++) {
            level.generateBlock(m_74593_(positions.get(i), Mirror.NONE, rotation, BlockPos.f_121853_).m_121955_(origin), states.get(i));
        }
    }
}
