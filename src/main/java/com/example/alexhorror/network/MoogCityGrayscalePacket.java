/*
 * Sends one tick count from server to client, where it starts the grayscale screen effect on the
 * client's main thread.
 */
package com.example.alexhorror.network;

import com.example.alexhorror.client.MoogCityGrayscale;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** Server to client: Moog City's rewind, the screen gray for this many ticks. */
public record MoogCityGrayscalePacket(int ticks) {
    static void encode(MoogCityGrayscalePacket packet, FriendlyByteBuf buf) {
        buf.writeInt(packet.ticks);
    }

    static MoogCityGrayscalePacket decode(FriendlyByteBuf buf) {
        return new MoogCityGrayscalePacket(buf.readInt());
    }

    /**
     * The start call is queued instead of run on the network thread; the packet is marked handled
     * right away.
     */
    static void handle(MoogCityGrayscalePacket packet, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> MoogCityGrayscale.start(packet.ticks));
        context.get().setPacketHandled(true);
    }
}
