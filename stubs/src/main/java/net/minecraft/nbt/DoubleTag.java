// Stand-in for Minecraft's DoubleTag: a 64-bit float NBT value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class DoubleTag implements Tag {
    static final byte ID = 6;
    private final double value;

    private DoubleTag(double value) {
        this.value = value;
    }

    /** valueOf */
    public static DoubleTag m_128500_(double value) {
        return new DoubleTag(value);
    }

    /** getAsDouble */
    public double m_7061_() {
        return value;
    }

    @Override
    public byte m_7060_() {
        return ID;
    }

    @Override
    public void m_6434_(DataOutput output) throws IOException {
        output.writeDouble(value);
    }
}
