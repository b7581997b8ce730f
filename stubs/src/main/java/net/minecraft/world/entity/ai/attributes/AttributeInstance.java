// Stand-in for Minecraft's AttributeInstance: one attribute's value on one entity.
package net.minecraft.world.entity.ai.attributes;

public class AttributeInstance {
    private final Attribute attribute;
    private double baseValue;

    public AttributeInstance(Attribute attribute, double baseValue) {
        this.attribute = attribute;
        this.baseValue = baseValue;
    }

    /** getAttribute */
    public Attribute m_22099_() {
        return attribute;
    }

    /** setBaseValue, getBaseValue, getValue */
    public void m_22100_(double value) {
        baseValue = value;
    }

    public double m_22115_() {
        return baseValue;
    }

    public double m_22135_() {
        return baseValue;
    }
}
