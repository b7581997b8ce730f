/*
 * Tells the client to set or clear the returned-pet mark on one entity, named by its network id,
 * through ReturnedPetsClient.mark on the main thread.
 */
package com.example.alexhorror.network;

import com.example.alexhorror.client.ReturnedPetsClient;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** Server to client: this entity is (or is no longer) a returned pet. */
public record ReturnedPetPacket(int entityId, boolean returned) {
    static void encode(ReturnedPetPacket packet, FriendlyByteBuf buf) {
        buf.writeInt(packet.entityId);
        // The boolean follows the int; decode reads them back in that same order.
        buf.writeBoolean(packet.returned);
    }

    static ReturnedPetPacket decode(FriendlyByteBuf buf) {
        return new ReturnedPetPacket(buf.readInt(), buf.readBoolean());
    }

    static void handle(ReturnedPetPacket packet, Supplier<NetworkEvent.Context> context) {
        // The same packet both sets and clears a mark, so no second packet type is needed to undo
        // one.
        context.get().enqueueWork(() -> ReturnedPetsClient.mark(packet.entityId, packet.returned));
        context.get().setPacketHandled(true);
    }
}
