package com.example.alexhorror.network;

import com.example.alexhorror.PhotoMemoryController;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** Client to server: the PNG taken for a capture request. */
public record PhotoMemoryUploadPacket(UUID captureRequestId, byte[] png) {
    public static void sendToServer(UUID captureRequestId, byte[] png) {
        ModNetwork.CHANNEL.sendToServer(new PhotoMemoryUploadPacket(captureRequestId, png));
    }

    static void encode(PhotoMemoryUploadPacket packet, FriendlyByteBuf buf) {
        writeId(buf, packet.captureRequestId);
        writePng(buf, packet.png);
    }

    static PhotoMemoryUploadPacket decode(FriendlyByteBuf buf) {
        return new PhotoMemoryUploadPacket(readId(buf), readPng(buf));
    }

    static void handle(PhotoMemoryUploadPacket packet, Supplier<NetworkEvent.Context> context) {
        // The work runs on the server thread, with the sender this packet came from.
        context.get().enqueueWork(() -> PhotoMemoryController.receiveUpload(context.get().getSender(), packet.captureRequestId, packet.png));
        context.get().setPacketHandled(true);
    }

    @Override
    public String toString() {
        // Only the size is printed, not the bytes.
        return "PhotoMemoryUploadPacket[captureRequestId=" + captureRequestId + ", png=" + png.length + " bytes]";
    }

    /**
     * The id takes 16 bytes, most significant half first. readId reads in the same order.
     */
    static void writeId(FriendlyByteBuf buf, UUID id) {
        buf.writeLong(id.getMostSignificantBits());
        buf.writeLong(id.getLeastSignificantBits());
    }

    static UUID readId(FriendlyByteBuf buf) {
        return new UUID(buf.readLong(), buf.readLong());
    }

    static void writePng(FriendlyByteBuf buf, byte[] png) {
        // An int length comes first, then the raw bytes. readPng expects this layout.
        buf.writeInt(png.length);
        buf.writeBytes(png);
    }

    static byte[] readPng(FriendlyByteBuf buf) {
        int length = buf.readInt();
        // The length is the sender's word: no more is allocated than the packet holds.
        if (length < 0 || length > buf.readableBytes()) {
            throw new IndexOutOfBoundsException("PNG of " + length + " bytes in a packet with " + buf.readableBytes() + " left");
        }
        // A length of 0 passes and gives an empty array.
        byte[] png = new byte[length];
        buf.readBytes(png);
        return png;
    }
}
