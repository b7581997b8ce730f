// Stand-in for Minecraft's FloatTag: a 32-bit float NBT value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class FloatTag implements Tag {
    static final byte ID = 5;
    private final float value;

    private FloatTag(float value) {
        this.value = value;
    }

    /** valueOf */
    public static FloatTag m_128566_(float value) {
        return new FloatTag(value);
    }

    /** getAsFloat */
    public float m_7057_() {
        return value;
    }

    @Override
    public byte m_7060_() {
        return ID;
    }

    @Override
    public void m_6434_(DataOutput output) throws IOException {
        output.writeFloat(value);
    }
}
