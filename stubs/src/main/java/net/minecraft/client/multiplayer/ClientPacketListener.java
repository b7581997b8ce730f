// Stand-in for Minecraft's ClientPacketListener: the client's connection to the server; its tab list is the players in the client's level.
package net.minecraft.client.multiplayer;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

public class ClientPacketListener {
    private final Minecraft minecraft;

    public ClientPacketListener(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** getPlayerInfo */
    @Nullable
    public PlayerInfo m_104949_(UUID id) {
        if (minecraft.f_91073_ != null) {
            for (Player player : minecraft.f_91073_.m_6907_()) {
                if (player.m_20148_().equals(id)) {
                    return new PlayerInfo(player.m_36316_());
                }
            }
        }
        return null;
    }
}
