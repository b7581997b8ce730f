// Stand-in for Minecraft's NBT Tag: one typed value of the binary NBT format.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    /** getId: the tag's type byte in the NBT format. */
    byte m_7060_();

    /** write: the payload, without type or name. */
    void m_6434_(DataOutput output) throws IOException;
}
