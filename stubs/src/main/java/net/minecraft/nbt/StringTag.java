// Stand-in for Minecraft's StringTag: a text NBT value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class StringTag implements Tag {
    static final byte ID = 8;
    private final String value;

    private StringTag(String value) {
        this.value = value;
    }

    /** valueOf */
    public static StringTag m_129297_(String value) {
        // Always a new tag; Minecraft shares one tag for the empty string.
        return new StringTag(value);
    }

    /** getAsString */
    public String m_7916_() {
        return value;
    }

    @Override
    public byte m_7060_() {
        return ID;
    }

    @Override
    public void m_6434_(DataOutput output) throws IOException {
        output.writeUTF(value);
    }
}
