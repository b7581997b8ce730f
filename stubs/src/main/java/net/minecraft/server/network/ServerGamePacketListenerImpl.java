// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection; a packet sent is printed as "[packet→NAME] packet".
package net.minecraft.server.network;

import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    /** send */
    public void m_9829_(Object packet) {
        // Only prints; nothing is sent.
        System.out.println("[packet→" + player.m_36316_().getName() + "] " + packet);
    }
}
