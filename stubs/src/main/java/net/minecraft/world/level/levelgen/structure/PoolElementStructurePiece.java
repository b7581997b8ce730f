// Stand-in for Minecraft's PoolElementStructurePiece: a structure piece made of one pool element at a position.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public class PoolElementStructurePiece extends StructurePiece {
    private final StructureTemplateManager structureTemplateManager;
    private final StructurePoolElement element;
    private final BlockPos position;

    /**
     * groundLevelDelta is ignored in this stub, unlike Minecraft's piece, which keeps it and
     * returns it from getGroundLevelDelta.
     */
    public PoolElementStructurePiece(StructureTemplateManager structureTemplateManager, StructurePoolElement element,
                                     BlockPos position, int groundLevelDelta, Rotation rotation, BoundingBox boundingBox) {
        super(boundingBox, rotation);
        this.structureTemplateManager = structureTemplateManager;
        this.element = element;
        this.position = position;
    }

    /** getPosition: where the element's origin was placed */
    public BlockPos m_72646_() {
        return position;
    }

    @Override
    public void place(ServerLevel level) {
        element.place(structureTemplateManager, level, position, m_6830_());
    }

    @Override
    public String toString() {
        return "PoolElement[" + element + " at " + position + " " + m_6830_() + "]";
    }
}
