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
        // Only an IntTag counts here, so a byte, short or long under the key gives 0; Minecraft's
        // getInt reads any numeric tag.
        return tags.get(key) instanceof IntTag tag ? tag.m_7047_() : 0;
    }

    /** contains */
    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    /** remove */
    public void m_128473_(String key) {
        tags.remove(key);
    }

    /** putBoolean, getBoolean */
    public void m_128379_(String key, boolean value) {
        tags.put(key, ByteTag.m_128266_((byte) (value ? 1 : 0)));
    }

    public boolean m_128471_(String key) {
        // Only a ByteTag counts here; Minecraft's getBoolean goes through getByte and so takes any
        // numeric tag.
        return tags.get(key) instanceof ByteTag tag && tag.m_7063_() != 0;
    }

    /** getByte: 0 when absent */
    public byte m_128445_(String key) {
        // Only byte and int tags are read here, an int cut to its low byte; Minecraft's getByte
        // reads any numeric tag.
        return tags.get(key) instanceof ByteTag tag ? tag.m_7063_() : tags.get(key) instanceof IntTag tag ? (byte) tag.m_7047_() : 0;
    }

    /** putLong, getLong */
    public void m_128356_(String key, long value) {
        tags.put(key, LongTag.m_128882_(value));
    }

    public long m_128454_(String key) {
        // Only a LongTag is read here, not any numeric tag as in Minecraft.
        return tags.get(key) instanceof LongTag tag ? tag.m_7046_() : 0L;
    }

    /** putFloat, getFloat */
    public void m_128350_(String key, float value) {
        tags.put(key, FloatTag.m_128566_(value));
    }

    public float m_128457_(String key) {
        return tags.get(key) instanceof FloatTag tag ? tag.m_7057_() : 0.0F;
    }

    /** putDouble, getDouble */
    public void m_128347_(String key, double value) {
        tags.put(key, DoubleTag.m_128500_(value));
    }

    public double m_128459_(String key) {
        return tags.get(key) instanceof DoubleTag tag ? tag.m_7061_() : 0.0;
    }

    /** putString, getString */
    public void m_128359_(String key, String value) {
        tags.put(key, StringTag.m_129297_(value));
    }

    public String m_128461_(String key) {
        return tags.get(key) instanceof StringTag tag ? tag.m_7916_() : "";
    }

    /** putUUID, hasUUID, getUUID: four ints */
    public void m_128362_(String key, java.util.UUID uuid) {
        long most = uuid.getMostSignificantBits();
        long least = uuid.getLeastSignificantBits();
        tags.put(key, new IntArrayTag(new int[]{(int) (most >> 32), (int) most, (int) (least >> 32), (int) least}));
    }

    public boolean m_128403_(String key) {
        return tags.get(key) instanceof IntArrayTag tag && tag.m_128648_().length == 4;
    }

    public java.util.UUID m_128342_(String key) {
        return NbtUtils.m_129233_(tags.get(key));
    }

    /** getList: the list when its entries have that type */
    public ListTag m_128437_(String key, int type) {
        return tags.get(key) instanceof ListTag list && (list.isEmpty() || list.get(0).m_7060_() == type) ? list : new ListTag();
    }

    /** getCompound: an empty compound when absent */
    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    /** copy: a deep copy */
    @Override
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, value) -> copy.tags.put(key, value.m_6426_()));
        return copy;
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

    /** Official names of {@link #m_128469_}, {@link #m_128365_}, {@link #m_128379_}, {@link #m_128471_} */
    public CompoundTag getCompound(String key) {
        return m_128469_(key);
    }

    public Tag put(String key, Tag value) {
        return m_128365_(key, value);
    }

    public void putBoolean(String key, boolean value) {
        m_128379_(key, value);
    }

    public boolean getBoolean(String key) {
        return m_128471_(key);
    }
}
