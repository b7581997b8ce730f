// Stand-in for Minecraft's EquipmentSlot: where an item is worn or held.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD;

    /** getName */
    public String m_20751_() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}
