// Stand-in for Minecraft's BlockEntity: data attached to one block.
package net.minecraft.world.level.block.entity;

public abstract class BlockEntity {
    private net.minecraft.nbt.CompoundTag persistentData;

    /** Forge: data kept with the block entity for mods */
    public net.minecraft.nbt.CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new net.minecraft.nbt.CompoundTag();
        }
        return persistentData;
    }

    /** setChanged: nothing to do in memory */
    public void m_6596_() {
    }
}
