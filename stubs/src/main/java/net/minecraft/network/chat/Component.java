// Stand-in for Minecraft's Component: chat text.
package net.minecraft.network.chat;

public interface Component {
    /** literal */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text);
    }

    /** translatable: no language is loaded here, so the text is the key, as Minecraft shows a missing one */
    static MutableComponent m_237115_(String key) {
        return new MutableComponent(key);
    }

    /** empty */
    static MutableComponent m_237119_() {
        return new MutableComponent("");
    }

    /** The plain text, siblings included. */
    String getString();
}
