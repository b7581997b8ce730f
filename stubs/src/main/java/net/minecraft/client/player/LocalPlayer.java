// Stand-in for Minecraft's LocalPlayer: the player the client plays as.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    /** getModelName: "slim" or "default", that of the player's default skin (no skins are downloaded) */
    public String m_108564_() {
        return DefaultPlayerSkin.m_118629_(m_20148_());
    }

    /** displayClientMessage: a line in the client's chat, or above the hotbar */
    public void m_5661_(net.minecraft.network.chat.Component message, boolean actionBar) {
        System.out.println("[" + (actionBar ? "actionbar" : "client") + "→" + m_36316_().getName() + "] " + message.getString());
    }
}
