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

    /** translatable with arguments: the game's own text for the keys sent with arguments here, else the key as Minecraft shows a missing one */
    static MutableComponent m_237110_(String key, Object... args) {
        String format = switch (key) {
            case "multiplayer.player.joined" -> "%s joined the game";
            case "multiplayer.player.left" -> "%s left the game";
            default -> key;
        };
        Object[] texts = java.util.Arrays.stream(args).map(arg -> arg instanceof Component text ? text.getString() : String.valueOf(arg)).toArray();
        return new MutableComponent(String.format(format, texts));
    }
}
