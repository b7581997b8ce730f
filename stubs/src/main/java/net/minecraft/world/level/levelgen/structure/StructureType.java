// Stand-in for Minecraft's StructureType: a kind of structure, known by the codec that reads it.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.Codec;

@FunctionalInterface
public interface StructureType<S extends Structure> {
    /** codec */
    Codec<S> codec();
}
