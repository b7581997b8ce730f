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

    /** writeCompressed */
    public static void m_128944_(CompoundTag tag, File file) throws IOException {
        try (DataOutputStream output = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(new FileOutputStream(file))))) {
            output.writeByte(CompoundTag.ID);
            output.writeUTF("");
            tag.m_6434_(output);
        }
    }

    static Tag readPayload(byte type, DataInput input) throws IOException {
        return switch (type) {
            case IntTag.ID -> IntTag.m_128679_(input.readInt());
            case CompoundTag.ID -> CompoundTag.read(input);
            default -> throw new IOException("Unknown NBT tag type " + type);
        };
    }
}
