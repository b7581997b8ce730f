// Stand-in for Minecraft's ServerChunkCache: a server level's chunk source, with its generator.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkGenerator;

public class ServerChunkCache {
    private final ChunkGenerator generator = new ChunkGenerator();

    /** getGenerator */
    public ChunkGenerator m_8481_() {
        return generator;
    }
}
