// Stand-in for Minecraft's NBT Tag: one typed value of the binary NBT format.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    /** TAG_INT_ARRAY, TAG_COMPOUND: type bytes, as getList asks for them */
    byte TAG_INT_ARRAY = 11;
    byte TAG_COMPOUND = 10;

    /** getId: the tag's type byte in the NBT format. */
    byte m_7060_();

    /** write: the payload, without type or name. */
    void m_6434_(DataOutput output) throws IOException;

    /** copy: values that never change are their own copy */
    default Tag m_6426_() {
        return this;
    }

    /** getAsString */
    default String m_7916_() {
        return toString();
    }
}
