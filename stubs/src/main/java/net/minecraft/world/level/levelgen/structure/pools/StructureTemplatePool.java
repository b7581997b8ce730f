// Stand-in for Minecraft's StructureTemplatePool: here only how its elements meet the ground.
package net.minecraft.world.level.levelgen.structure.pools;

public class StructureTemplatePool {
    public enum Projection {
        /** Placed as saved, whatever the ground does. */
        RIGID
    }
}
