// Stand-in for Minecraft's StructurePiece: one part of a generated structure, with its box and rotation.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Rotation;

public abstract class StructurePiece {
    private final BoundingBox boundingBox;
    private final Rotation rotation;

    protected StructurePiece(BoundingBox boundingBox, Rotation rotation) {
        this.boundingBox = boundingBox;
        this.rotation = rotation;
    }

    /** getBoundingBox */
    public BoundingBox m_73547_() {
        return boundingBox;
    }

    /** getRotation */
    public Rotation m_6830_() {
        return rotation;
    }

    /** Host side: writes the piece's blocks into the level. */
    public abstract void place(ServerLevel level);
}
