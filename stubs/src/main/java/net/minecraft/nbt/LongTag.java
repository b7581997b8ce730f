// Stand-in for Minecraft's LongTag: a 64-bit integer NBT value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class LongTag implements Tag {
    static final byte ID = 4;
    private final long value;

    private LongTag(long value) {
        this.value = value;
    }

    /** valueOf */
    public static LongTag m_128882_(long value) {
        // A new tag each call; Minecraft's valueOf caches small values.
        return new LongTag(value);
    }

    /** getAsLong */
    public long m_7046_() {
        return value;
    }

    @Override
    public byte m_7060_() {
        return ID;
    }

    @Override
    public void m_6434_(DataOutput output) throws IOException {
        output.writeLong(value);
    }
}
