// Stand-in for Minecraft's CommandSourceStack: who runs a command, with what permission, and where replies go.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final MinecraftServer server;
    @Nullable
    private final ServerPlayer player;
    private final int permissionLevel;

    /** A player's source, or the console's when {@code player} is null. */
    public CommandSourceStack(MinecraftServer server, @Nullable ServerPlayer player, int permissionLevel) {
        this.server = server;
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    /** getServer */
    public MinecraftServer m_81377_() {
        return server;
    }

    /** hasPermission */
    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    /** getPlayer: null when not run by a player */
    @Nullable
    public ServerPlayer m_230896_() {
        return player;
    }

    /** getPlayerOrException */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    /** sendSuccess: to the source; with broadcastToAdmins also "[NAME: text]" to the other operators online */
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) {
        Component text = message.get();
        tell(text);
        if (broadcastToAdmins) {
            String from = player == null ? "Server" : player.m_36316_().getName();
            for (ServerPlayer op : server.m_6846_().m_11314_()) {
                if (op != player && server.m_129944_(op.m_36316_()) >= 2) {
                    op.m_213846_(Component.m_237113_("[" + from + ": " + text.getString() + "]"));
                }
            }
        }
    }

    /** sendFailure */
    public void m_81352_(Component message) {
        tell(message);
    }

    private void tell(Component message) {
        if (player != null) {
            player.m_213846_(message);
        } else {
            System.out.println("[console] " + message.getString());
        }
    }

    /** getLevel: the player's level, the overworld for the console */
    public net.minecraft.server.level.ServerLevel m_81372_() {
        return player != null ? player.m_284548_() : server.m_129783_();
    }

    /** getPosition: where the player stands, the world spawn for the console */
    public net.minecraft.world.phys.Vec3 m_81371_() {
        return player != null ? player.m_20182_() : net.minecraft.world.phys.Vec3.m_82512_(server.m_129783_().m_220360_());
    }
}
