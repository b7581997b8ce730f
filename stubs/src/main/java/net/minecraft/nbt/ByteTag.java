// Stand-in for Minecraft's ByteTag: a byte NBT value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class ByteTag implements Tag {
    static final byte ID = 1;
    private final byte value;

    private ByteTag(byte value) {
        this.value = value;
    }

    /** valueOf */
    public static ByteTag m_128266_(byte value) {
        // This is always a new tag, where Minecraft's hands out shared cached ones.
        return new ByteTag(value);
    }

    /** getAsByte */
    public byte m_7063_() {
        return value;
    }

    @Override
    public byte m_7060_() {
        return ID;
    }

    @Override
    public void m_6434_(DataOutput output) throws IOException {
        output.writeByte(value);
    }
}
