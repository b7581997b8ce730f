// Stand-in for Minecraft's ChatComponent: the client's chat box; a line added shows as "[client→NAME] text".
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class ChatComponent {
    /** addMessage */
    public void m_93785_(Component message) {
        System.out.println("[client→" + Minecraft.m_91087_().m_91094_().m_92546_() + "] " + message.getString());
    }
}
