// Stand-in for Minecraft's LevelChunk: a 16x16 column of a level; here it keeps the structures started in it and those reaching into it.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class LevelChunk {
    private final Map<Structure, StructureStart> starts = new HashMap<>();
    private final Map<Structure, Set<Long>> references = new HashMap<>();

    /** getStartForStructure: null when that structure did not start here */
    @Nullable
    public StructureStart m_213652_(Structure structure) {
        return starts.get(structure);
    }

    /** Host side: that structure started in this chunk. */
    public void setStartForStructure(Structure structure, StructureStart start) {
        starts.put(structure, start);
    }

    /** Host side: that structure, started in the chunk of that long, reaches into this one. */
    public void addReferenceForStructure(Structure structure, long startChunk) {
        references.computeIfAbsent(structure, s -> new LinkedHashSet<>()).add(startChunk);
    }

    /** Host side: the structures reaching into this chunk, with the chunks they started in. */
    public Map<Structure, Set<Long>> getAllReferences() {
        return references;
    }
}
