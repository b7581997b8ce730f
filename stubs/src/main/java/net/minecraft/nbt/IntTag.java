// Stand-in for Minecraft's IntTag: a 32-bit integer NBT value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class IntTag implements Tag {
    static final byte ID = 3;
    private final int value;

    private IntTag(int value) {
        this.value = value;
    }

    /** valueOf */
    public static IntTag m_128679_(int value) {
        // A new tag each call; Minecraft's valueOf caches small values.
        return new IntTag(value);
    }

    /** getAsInt */
    public int m_7047_() {
        return value;
    }

    @Override
    public byte m_7060_() {
        return ID;
    }

    @Override
    public void m_6434_(DataOutput output) throws IOException {
        output.writeInt(value);
    }
}
