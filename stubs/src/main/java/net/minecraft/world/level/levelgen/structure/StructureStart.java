// Stand-in for Minecraft's StructureStart: one generated structure, kept in the chunk it started in.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

public final class StructureStart {
    /** INVALID_START: no structure */
    public static final StructureStart f_73561_ = new StructureStart(null, new ChunkPos(0, 0), List.of());

    private final Structure structure;
    private final ChunkPos chunkPos;
    private final List<StructurePiece> pieces;

    public StructureStart(Structure structure, ChunkPos chunkPos, List<StructurePiece> pieces) {
        this.structure = structure;
        this.chunkPos = chunkPos;
        this.pieces = pieces;
    }

    /** getPieces */
    public List<StructurePiece> m_73602_() {
        return pieces;
    }

    /** isValid: has pieces */
    public boolean m_73603_() {
        return !pieces.isEmpty();
    }

    /** getChunkPos */
    public ChunkPos m_163625_() {
        return chunkPos;
    }

    /** Host side: the box around every piece. */
    public BoundingBox boundingBox() {
        // With no pieces, as on INVALID_START, this throws IndexOutOfBoundsException; Minecraft
        // throws IllegalStateException.
        BoundingBox box = pieces.get(0).m_73547_();
        for (StructurePiece piece : pieces) {
            box = box.encapsulate(piece.m_73547_());
        }
        return box;
    }

    /** Host side: writes every piece's blocks into the level. */
    public void place(ServerLevel level) {
        pieces.forEach(piece -> piece.place(level));
    }
}
