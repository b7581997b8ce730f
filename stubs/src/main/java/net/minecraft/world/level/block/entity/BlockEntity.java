// Stand-in for Minecraft's BlockEntity: data attached to one block.
package net.minecraft.world.level.block.entity;

public abstract class BlockEntity {
    /** setChanged: nothing to do in memory */
    public void m_6596_() {
    }
}
