// Stand-in for Minecraft's AttributeInstance: one attribute's value on one entity.
package net.minecraft.world.entity.ai.attributes;

public class AttributeInstance {
    private double baseValue;

    public AttributeInstance(double baseValue) {
        this.baseValue = baseValue;
    }

    /** setBaseValue, getValue */
    public void m_22100_(double value) {
        baseValue = value;
    }

    public double m_22135_() {
        return baseValue;
    }
}
