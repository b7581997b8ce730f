/*
 * Carries only a memory id from client to server; the server looks the picture up and answers
 * through PhotoMemoryController.sendImage, addressed to the player who sent the request.
 */
package com.example.alexhorror.network;

import com.example.alexhorror.PhotoMemoryController;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** Client to server: send me the picture of this photo memory. */
public record PhotoMemoryImageRequestPacket(UUID memoryId) {
    static void encode(PhotoMemoryImageRequestPacket packet, FriendlyByteBuf buf) {
        PhotoMemoryUploadPacket.writeId(buf, packet.memoryId);
    }

    static PhotoMemoryImageRequestPacket decode(FriendlyByteBuf buf) {
        return new PhotoMemoryImageRequestPacket(PhotoMemoryUploadPacket.readId(buf));
    }

    static void handle(PhotoMemoryImageRequestPacket packet, Supplier<NetworkEvent.Context> context) {
        // getSender is read inside the queued task, from the same context, and names the player on
        // the sending connection.
        context.get().enqueueWork(() -> PhotoMemoryController.sendImage(context.get().getSender(), packet.memoryId));
        context.get().setPacketHandled(true);
    }
}
