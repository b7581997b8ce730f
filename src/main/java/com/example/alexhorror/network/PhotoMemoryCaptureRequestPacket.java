/*
 * Asks the client to capture from an observer, named by its network entity id, and carries a
 * request id that PhotoMemoryClient.requestCapture keeps for the reply.
 */
package com.example.alexhorror.network;

import com.example.alexhorror.client.PhotoMemoryClient;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** Server to client: take a picture from this observer's eyes and send it back under this capture request. */
public record PhotoMemoryCaptureRequestPacket(int observerEntityId, UUID captureRequestId) {
    static void encode(PhotoMemoryCaptureRequestPacket packet, FriendlyByteBuf buf) {
        buf.writeInt(packet.observerEntityId);
        // Ids go through PhotoMemoryUploadPacket's helpers, so every photo packet writes ids the
        // same way; decode reads the int first, then the id, matching this order.
        PhotoMemoryUploadPacket.writeId(buf, packet.captureRequestId);
    }

    static PhotoMemoryCaptureRequestPacket decode(FriendlyByteBuf buf) {
        return new PhotoMemoryCaptureRequestPacket(buf.readInt(), PhotoMemoryUploadPacket.readId(buf));
    }

    static void handle(PhotoMemoryCaptureRequestPacket packet, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> PhotoMemoryClient.requestCapture(packet.observerEntityId, packet.captureRequestId));
        context.get().setPacketHandled(true);
    }
}
