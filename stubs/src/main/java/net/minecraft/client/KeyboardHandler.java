// Stand-in for Minecraft's KeyboardHandler: the clipboard, whose text is printed as [clipboard] ….
package net.minecraft.client;

public class KeyboardHandler {
    /** setClipboard */
    public void m_90911_(String text) {
        System.out.println("[clipboard] " + text);
    }
}
