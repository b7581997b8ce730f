/*
 * Sends a flicker length in ticks to the client, which hands it to MoonEyesScreenFlicker.start on
 * its main thread.
 */
package com.example.alexhorror.network;

import com.example.alexhorror.client.MoonEyesScreenFlicker;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** Server to client: flicker the screen black for this many ticks. */
public record MoonEyesFlickerPacket(int ticks) {
    /**
     * A single int; decode reads it back, so both sides must agree on the layout.
     */
    static void encode(MoonEyesFlickerPacket packet, FriendlyByteBuf buf) {
        buf.writeInt(packet.ticks);
    }

    static MoonEyesFlickerPacket decode(FriendlyByteBuf buf) {
        return new MoonEyesFlickerPacket(buf.readInt());
    }

    static void handle(MoonEyesFlickerPacket packet, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> MoonEyesScreenFlicker.start(packet.ticks));
        context.get().setPacketHandled(true);
    }
}
