// Stand-in for Minecraft's NbtIo: gzipped binary NBT files.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class NbtIo {
    /** readCompressed */
    public static CompoundTag m_128937_(File file) throws IOException {
        try (DataInputStream input = new DataInputStream(new BufferedInputStream(new GZIPInputStream(new FileInputStream(file))))) {
            if (input.readByte() != CompoundTag.ID) {
                throw new IOException("Root tag must be a named compound tag");
            }
            input.readUTF();
            return CompoundTag.read(input);
        }
    }

    /** readCompressed: from a gzipped stream */
    public static CompoundTag m_128939_(InputStream stream) throws IOException {
        // The stream is left open here; Minecraft's readCompressed closes it.
        DataInputStream input = new DataInputStream(new BufferedInputStream(new GZIPInputStream(stream)));
        if (input.readByte() != CompoundTag.ID) {
            throw new IOException("Root tag must be a named compound tag");
        }
        input.readUTF();
        return CompoundTag.read(input);
    }

    /** writeCompressed */
    public static void m_128944_(CompoundTag tag, File file) throws IOException {
        try (DataOutputStream output = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(new FileOutputStream(file))))) {
            output.writeByte(CompoundTag.ID);
            output.writeUTF("");
            tag.m_6434_(output);
        }
    }

    /**
     * No depth or size limit is kept here; Minecraft rejects nesting deeper than 512.
     */
    static Tag readPayload(byte type, DataInput input) throws IOException {
        return switch (type) {
            case ByteTag.ID -> ByteTag.m_128266_(input.readByte());
            case IntTag.ID -> IntTag.m_128679_(input.readInt());
            case LongTag.ID -> LongTag.m_128882_(input.readLong());
            case FloatTag.ID -> FloatTag.m_128566_(input.readFloat());
            case DoubleTag.ID -> DoubleTag.m_128500_(input.readDouble());
            case StringTag.ID -> StringTag.m_129297_(input.readUTF());
            case ListTag.ID -> {
                byte elementType = input.readByte();
                ListTag list = new ListTag();
                for (int i = input.readInt(); i > 0; i--) {
                    list.add(readPayload(elementType, input));
                }
                yield list;
            }
            case IntArrayTag.ID -> {
                int[] values = new int[input.readInt()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = input.readInt();
                }
                yield new IntArrayTag(values);
            }
            case CompoundTag.ID -> CompoundTag.read(input);
            // Short, byte array and long array tags land here and throw; Minecraft reads every NBT
            // type.
            default -> throw new IOException("Unknown NBT tag type " + type);
        };
    }
}
