// Stand-in for Minecraft's PlayerList: the players online; broadcasts are printed once as "[kind] …".
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    /** getPlayers */
    public List<ServerPlayer> m_11314_() {
        return players;
    }

    /** getPlayer: by UUID, null when not online */
    @Nullable
    /** getPlayerCount */
    public int m_11309_() {
        return m_11314_().size();
    }

    public ServerPlayer m_11259_(java.util.UUID id) {
        return players.stream().filter(p -> p.m_20148_().equals(id)).findFirst().orElse(null);
    }

    /** Official name of {@link #m_11259_} */
    public ServerPlayer getPlayer(java.util.UUID id) {
        return m_11259_(id);
    }

    /** getPlayerByName, ignoring case */
    @Nullable
    public ServerPlayer m_11255_(String name) {
        return players.stream().filter(p -> p.m_36316_().getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    /** broadcastSystemMessage */
    public void m_240416_(Component message, boolean overlay) {
        System.out.println("[system] " + message.getString());
    }

    /** broadcastChatMessage, as "[chat] <NAME> text" */
    public void broadcastChat(ServerPlayer sender, Component message) {
        System.out.println("[chat] <" + sender.m_36316_().getName() + "> " + message.getString());
    }
}
