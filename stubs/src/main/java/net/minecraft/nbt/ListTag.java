// Stand-in for Minecraft's ListTag: an NBT list of values of one type.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;

public class ListTag extends ArrayList<Tag> implements Tag {
    static final byte ID = 9;

    @Override
    public byte m_7060_() {
        return ID;
    }

    @Override
    public void m_6434_(DataOutput output) throws IOException {
        output.writeByte(isEmpty() ? 0 : get(0).m_7060_());
        output.writeInt(size());
        for (Tag tag : this) {
            tag.m_6434_(output);
        }
    }

    /** copy: a deep copy */
    @Override
    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        forEach(tag -> copy.add(tag.m_6426_()));
        return copy;
    }

    /** getCompound, getInt: a default when the entry is of another type */
    public CompoundTag m_128728_(int index) {
        return get(index) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    public int m_128763_(int index) {
        return get(index) instanceof IntTag tag ? tag.m_7047_() : 0;
    }

    /** getString: empty when the entry is of another type */
    public String m_128778_(int index) {
        return get(index) instanceof StringTag tag ? tag.m_7916_() : "";
    }
}
