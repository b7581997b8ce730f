// Stand-in for Minecraft's CompoundTag: named NBT values.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CompoundTag implements Tag {
    static final byte ID = 10;
    private final Map<String, Tag> tags = new HashMap<>();

    /** getAllKeys */
    public Set<String> m_128431_() {
        return tags.keySet();
    }

    /** put */
    public Tag m_128365_(String key, Tag value) {
        return tags.put(key, value);
    }

    /** putInt */
    public void m_128405_(String key, int value) {
        tags.put(key, IntTag.m_128679_(value));
    }

    /** getInt: 0 when absent */
    public int m_128451_(String key) {
        return tags.get(key) instanceof IntTag tag ? tag.m_7047_() : 0;
    }

    /** getCompound: an empty compound when absent */
    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    @Override
    public byte m_7060_() {
        return ID;
    }

    @Override
    public void m_6434_(DataOutput output) throws IOException {
        for (Map.Entry<String, Tag> entry : tags.entrySet()) {
            output.writeByte(entry.getValue().m_7060_());
            output.writeUTF(entry.getKey());
            entry.getValue().m_6434_(output);
        }
        output.writeByte(0);
    }

    static CompoundTag read(DataInput input) throws IOException {
        CompoundTag compound = new CompoundTag();
        for (byte type = input.readByte(); type != 0; type = input.readByte()) {
            String key = input.readUTF();
            compound.tags.put(key, NbtIo.readPayload(type, input));
        }
        return compound;
    }
}
