// Stand-in for Minecraft's ChunkGenerator: the heights of the terrain, and the structures generated in the level.
package net.minecraft.world.level.chunk;

import com.mojang.datafixers.util.Pair;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class ChunkGenerator {
    /** The overworld's build limits. */
    private static final int MIN_Y = -64;
    private static final int MAX_Y = 319;

    /** getBaseHeight: the height just above the column's highest block that is not air */
    public int m_214096_(int x, int z, Heightmap.Types type, Level level, RandomState random) {
        for (int y = MAX_Y; y >= MIN_Y; y--) {
            if (!level.m_8055_(new BlockPos(x, y, z)).m_60795_()) {
                return y + 1;
            }
        }
        return MIN_Y;
    }

    /** findNearestMapStructure: the nearest start of one of the structures within radius chunks, null when none */
    @Nullable
    public Pair<BlockPos, Holder<Structure>> m_223037_(ServerLevel level, HolderSet<Structure> structures, BlockPos pos,
                                                         int radius, boolean skipKnownStructures) {
        int centerX = pos.m_123341_() >> 4;
        int centerZ = pos.m_123343_() >> 4;
        for (int ring = 0; ring <= radius; ring++) {
            Pair<BlockPos, Holder<Structure>> nearest = null;
            double nearestDistance = Double.MAX_VALUE;
            for (int x = centerX - ring; x <= centerX + ring; x++) {
                for (int z = centerZ - ring; z <= centerZ + ring; z++) {
                    if (Math.max(Math.abs(x - centerX), Math.abs(z - centerZ)) != ring || !level.m_7232_(x, z)) {
                        continue;
                    }
                    for (Holder<Structure> holder : structures) {
                        StructureStart start = level.m_6325_(x, z).m_213652_(holder.m_203334_());
                        BlockPos at = new BlockPos(x << 4, pos.m_123342_(), z << 4);
                        if (start != null && start.m_73603_() && at.m_123331_(pos) < nearestDistance) {
                            nearest = Pair.of(at, holder);
                            nearestDistance = at.m_123331_(pos);
                        }
                    }
                }
            }
            if (nearest != null) {
                return nearest;
            }
        }
        return null;
    }

    /**
     * Host side: generates the structure starting in that chunk as world generation does: the start is kept in its
     * chunk, every chunk its box reaches into refers to it, and its blocks are placed. INVALID_START when it found no place.
     */
    public StructureStart generate(ServerLevel level, Structure structure, ChunkPos chunk) {
        StructureStart start = structure.generate(level, chunk);
        if (!start.m_73603_()) {
            return start;
        }
        level.m_6325_(chunk.f_45578_, chunk.f_45579_).setStartForStructure(structure, start);
        BoundingBox box = start.boundingBox();
        for (int x = box.minX() >> 4; x <= box.maxX() >> 4; x++) {
            for (int z = box.minZ() >> 4; z <= box.maxZ() >> 4; z++) {
                level.m_6325_(x, z).addReferenceForStructure(structure, chunk.m_45588_());
            }
        }
        start.place(level);
        return start;
    }
}
