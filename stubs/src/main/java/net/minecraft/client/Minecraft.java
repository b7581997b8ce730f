// Stand-in for Minecraft's client (Minecraft): the one client the launcher runs with --client, its player and level.
package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.SoundManager;

public class Minecraft {
    private static Minecraft instance;

    /** player, level */
    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    /** screen, options */
    public Screen f_91080_;
    public final Options f_91066_ = new Options();
    private final SoundManager soundManager = new SoundManager();
    private final ClientPacketListener connection = new ClientPacketListener(this);

    /** Host side: the client the launcher starts. */
    public static Minecraft start() {
        instance = new Minecraft();
        return instance;
    }

    /** Host side: the client is gone. */
    public static void stop() {
        instance = null;
    }

    /** getInstance */
    public static Minecraft m_91087_() {
        return instance;
    }

    /** getSoundManager */
    public SoundManager m_91106_() {
        return soundManager;
    }

    /** getConnection: null while the client has no player in a world */
    public ClientPacketListener m_91403_() {
        return f_91074_ == null ? null : connection;
    }

    /** renderNames: unless the GUI is hidden */
    public static boolean m_91404_() {
        return !instance.f_91066_.f_92062_;
    }
}
