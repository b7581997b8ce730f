// Stand-in for Minecraft's KeyboardHandler: the client's keyboard and the system clipboard it writes to.
package net.minecraft.client;

public class KeyboardHandler {
    private String clipboard = "";

    /** setClipboard */
    public void m_90911_(String text) {
        clipboard = text;
    }
}
