// Stand-in for Minecraft's FriendlyByteBuf: the bytes of a packet, written then read in the same order.
package net.minecraft.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

public class FriendlyByteBuf {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);
    private DataInputStream in;

    public FriendlyByteBuf writeInt(int value) {
        try {
            out.writeInt(value);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        try {
            out.writeBoolean(value);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    public int readInt() {
        try {
            return input().readInt();
        } catch (IOException e) {
            throw new IndexOutOfBoundsException("Packet too short: " + e);
        }
    }

    public boolean readBoolean() {
        try {
            return input().readBoolean();
        } catch (IOException e) {
            throw new IndexOutOfBoundsException("Packet too short: " + e);
        }
    }

    private DataInputStream input() {
        // The first read copies what has been written so far. Bytes written after that are never
        // read, unlike Minecraft's buffer, which reads them.
        if (in == null) {
            in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        }
        return in;
    }

    public FriendlyByteBuf writeLong(long value) {
        try {
            out.writeLong(value);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    public long readLong() {
        try {
            return input().readLong();
        } catch (IOException e) {
            throw new IndexOutOfBoundsException("Packet too short: " + e);
        }
    }

    public FriendlyByteBuf writeBytes(byte[] value) {
        try {
            out.write(value);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    public int readableBytes() {
        try {
            return input().available();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public FriendlyByteBuf readBytes(byte[] into) {
        try {
            input().readFully(into);
        } catch (IOException e) {
            throw new IndexOutOfBoundsException("Packet too short: " + e);
        }
        return this;
    }
}
