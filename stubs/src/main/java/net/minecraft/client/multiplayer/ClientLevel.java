// Stand-in for Minecraft's ClientLevel: the client's copy of the level it is in.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final ServerLevel server;
    private final List<Player> players = new ArrayList<>();

    /** A client view of the server's level: the blocks are read through it, entities are the client's own copies. */
    public ClientLevel(ServerLevel server) {
        super(server.m_46472_(), server::m_8055_, true);
        this.server = server;
    }

    @Override
    public List<Player> m_6907_() {
        return players;
    }

    /** The registries the server sent. */
    @Override
    public net.minecraft.core.RegistryAccess m_9598_() {
        return server.m_9598_();
    }

    /** The client has no server of its own. */
    @Override
    public MinecraftServer m_7654_() {
        return null;
    }
}
