// Stand-in for Minecraft's ServerPlayer: a connected player; what they are sent is printed as "[kind→NAME] …".
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public ServerPlayer(ServerLevel level, GameProfile profile) {
        super(level, profile);
    }

    /** serverLevel */
    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    /** sendSystemMessage */
    public void m_213846_(Component message) {
        System.out.println("[system→" + m_36316_().getName() + "] " + message.getString());
    }

    @Override
    public void m_6021_(double x, double y, double z) {
        super.m_6021_(x, y, z);
        System.out.println("[teleport] " + m_36316_().getName() + " " + m_20182_());
    }
}
