// Stand-in for Minecraft's NbtUtils: NBT forms of common values.
package net.minecraft.nbt;

import net.minecraft.core.BlockPos;

public class NbtUtils {
    /** writeBlockPos */
    public static CompoundTag m_129224_(BlockPos pos) {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("X", pos.m_123341_());
        tag.m_128405_("Y", pos.m_123342_());
        tag.m_128405_("Z", pos.m_123343_());
        return tag;
    }

    /** readBlockPos */
    public static BlockPos m_129239_(CompoundTag tag) {
        return new BlockPos(tag.m_128451_("X"), tag.m_128451_("Y"), tag.m_128451_("Z"));
    }

    /** loadUUID: from the four ints of an int array */
    public static java.util.UUID m_129233_(Tag tag) {
        int[] v = ((IntArrayTag) tag).m_128648_();
        return new java.util.UUID((long) v[0] << 32 | v[1] & 0xFFFFFFFFL, (long) v[2] << 32 | v[3] & 0xFFFFFFFFL);
    }
}
