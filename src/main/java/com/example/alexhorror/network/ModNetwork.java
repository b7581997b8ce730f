/*
 * Creates the mod's one network channel and registers its seven packet types on it, each with an
 * encoder, a decoder, a handler and a direction. Five travel from server to client; the photo
 * upload and the image request travel from client to server.
 */
package com.example.alexhorror.network;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/** The mod's network channel and its packets. */
public final class ModNetwork {
    private ModNetwork() {}

    /**
     * Both version checks compare against this same string, so a client and a server can use this
     * channel only when they carry the same value.
     */
    private static final String PROTOCOL = "1";

    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("alexhorror", "main"), () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);

    /**
     * Ids come from call order, 0 through 6; both sides must register the same packets in the same
     * order, and adding one anywhere but the end shifts the id of every packet after it.
     */
    public static void register() {
        int id = 0;
        CHANNEL.registerMessage(id++, MoonEyesFlickerPacket.class, MoonEyesFlickerPacket::encode,
                MoonEyesFlickerPacket::decode, MoonEyesFlickerPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, ReturnedPetPacket.class, ReturnedPetPacket::encode,
                ReturnedPetPacket::decode, ReturnedPetPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, PhotoMemoryCaptureRequestPacket.class, PhotoMemoryCaptureRequestPacket::encode,
                PhotoMemoryCaptureRequestPacket::decode, PhotoMemoryCaptureRequestPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, PhotoMemoryUploadPacket.class, PhotoMemoryUploadPacket::encode,
                PhotoMemoryUploadPacket::decode, PhotoMemoryUploadPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, PhotoMemoryImageRequestPacket.class, PhotoMemoryImageRequestPacket::encode,
                PhotoMemoryImageRequestPacket::decode, PhotoMemoryImageRequestPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, PhotoMemoryImagePacket.class, PhotoMemoryImagePacket::encode,
                PhotoMemoryImagePacket::decode, PhotoMemoryImagePacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, MoogCityGrayscalePacket.class, MoogCityGrayscalePacket::encode,
                MoogCityGrayscalePacket::decode, MoogCityGrayscalePacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }
}
