// Stand-in for Minecraft's StructureManager: a level's generated structures, found through the chunks they reach into.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    private final Level level;

    public StructureManager(Level level) {
        this.level = level;
    }

    /** startsForStructure: the starts of the matching structures that reach into that chunk */
    public List<StructureStart> m_220477_(ChunkPos chunkPos, Predicate<Structure> predicate) {
        List<StructureStart> found = new ArrayList<>();
        level.m_6325_(chunkPos.f_45578_, chunkPos.f_45579_).getAllReferences().forEach((structure, startChunks) -> {
            if (predicate.test(structure)) {
                for (long startChunk : startChunks) {
                    StructureStart start = level.m_6325_((int) startChunk, (int) (startChunk >> 32)).m_213652_(structure);
                    if (start != null && start.m_73603_()) {
                        found.add(start);
                    }
                }
            }
        });
        return found;
    }

    /** getStructureWithPieceAt: the start of that structure with a piece whose box holds the block, else INVALID_START */
    public StructureStart m_220524_(BlockPos pos, Structure structure) {
        for (StructureStart start : m_220477_(new ChunkPos(pos), s -> s == structure)) {
            for (StructurePiece piece : start.m_73602_()) {
                if (piece.m_73547_().isInside(pos)) {
                    return start;
                }
            }
        }
        return StructureStart.f_73561_;
    }
}
