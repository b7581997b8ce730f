// Stand-in for Minecraft's StructurePiecesBuilder: collects the pieces a structure generates.
package net.minecraft.world.level.levelgen.structure.pieces;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.levelgen.structure.StructurePiece;

public class StructurePiecesBuilder {
    private final List<StructurePiece> pieces = new ArrayList<>();

    /** addPiece */
    public void m_142679_(StructurePiece piece) {
        pieces.add(piece);
    }

    /** Host side: the pieces, in the order added. */
    public List<StructurePiece> pieces() {
        return List.copyOf(pieces);
    }
}
