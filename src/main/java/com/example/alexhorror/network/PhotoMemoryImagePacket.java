/*
 * Returns a stored photo's PNG bytes with its memory id, reusing PhotoMemoryUploadPacket's id and
 * PNG helpers for the wire format, and hands both to PhotoMemoryClient on the main thread.
 */
package com.example.alexhorror.network;

import com.example.alexhorror.client.PhotoMemoryClient;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** Server to client: the stored picture of a photo memory. */
public record PhotoMemoryImagePacket(UUID memoryId, byte[] png) {
    static void encode(PhotoMemoryImagePacket packet, FriendlyByteBuf buf) {
        // The id comes before the image, the same order decode reads them.
        PhotoMemoryUploadPacket.writeId(buf, packet.memoryId);
        PhotoMemoryUploadPacket.writePng(buf, packet.png);
    }

    static PhotoMemoryImagePacket decode(FriendlyByteBuf buf) {
        return new PhotoMemoryImagePacket(PhotoMemoryUploadPacket.readId(buf), PhotoMemoryUploadPacket.readPng(buf));
    }

    static void handle(PhotoMemoryImagePacket packet, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> PhotoMemoryClient.receiveMemoryImage(packet.memoryId, packet.png));
        context.get().setPacketHandled(true);
    }

    @Override
    public String toString() {
        // Prints the byte count, since a record's default toString would show the array only by
        // its identity.
        return "PhotoMemoryImagePacket[memoryId=" + memoryId + ", png=" + png.length + " bytes]";
    }
}
