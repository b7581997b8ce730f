// Stand-in for Minecraft's IntArrayTag: an int array NBT value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class IntArrayTag implements Tag {
    static final byte ID = 11;
    private final int[] value;

    public IntArrayTag(int[] value) {
        this.value = value;
    }

    /** getAsIntArray */
    public int[] m_128648_() {
        return value;
    }

    @Override
    public byte m_7060_() {
        return ID;
    }

    @Override
    public void m_6434_(DataOutput output) throws IOException {
        output.writeInt(value.length); for (int v : value) output.writeInt(v);
    }
}
