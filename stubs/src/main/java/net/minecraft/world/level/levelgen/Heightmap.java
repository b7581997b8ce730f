// Stand-in for Minecraft's Heightmap: which blocks count as the surface of a column.
package net.minecraft.world.level.levelgen;

public class Heightmap {
    public enum Types {
        /** The highest block that is not air, as world generation sees it. */
        WORLD_SURFACE_WG,
        /** The highest block that blocks motion, leaves aside. */
        MOTION_BLOCKING_NO_LEAVES
    }
}
