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

    /** gameRenderer; ON_OSX */
    public final net.minecraft.client.renderer.GameRenderer f_91063_ = new net.minecraft.client.renderer.GameRenderer();
    public static final boolean f_91002_ = System.getProperty("os.name", "").toLowerCase(java.util.Locale.ROOT).contains("mac");
    private net.minecraft.world.entity.Entity cameraEntity;
    private final com.mojang.blaze3d.pipeline.RenderTarget mainRenderTarget = new com.mojang.blaze3d.pipeline.RenderTarget(854, 480);
    private final net.minecraft.client.renderer.texture.TextureManager textureManager = new net.minecraft.client.renderer.texture.TextureManager();
    private final java.util.Queue<Runnable> tasks = new java.util.concurrent.ConcurrentLinkedQueue<>();
    private net.minecraft.server.MinecraftServer singleplayerServer;

    /** Host side: the client the launcher starts, playing on that server. */
    public static Minecraft start(net.minecraft.server.MinecraftServer server) {
        start().singleplayerServer = server;
        return instance;
    }

    /** getSingleplayerServer */
    public net.minecraft.server.MinecraftServer m_91092_() {
        return singleplayerServer;
    }

    /** getCameraEntity: the player until another is set */
    public net.minecraft.world.entity.Entity m_91288_() {
        return cameraEntity != null ? cameraEntity : f_91074_;
    }

    /** setCameraEntity */
    public void m_91118_(net.minecraft.world.entity.Entity entity) {
        cameraEntity = entity;
    }

    /** getMainRenderTarget: the window's framebuffer (854x480) */
    public com.mojang.blaze3d.pipeline.RenderTarget m_91385_() {
        return mainRenderTarget;
    }

    /** getFrameTime: the partial tick; frames are drawn on whole ticks here */
    public float m_91296_() {
        return 0.0F;
    }

    private final net.minecraft.client.resources.SkinManager skinManager = new net.minecraft.client.resources.SkinManager();

    /** getSkinManager */
    public net.minecraft.client.resources.SkinManager m_91109_() {
        return skinManager;
    }

    /** getTextureManager */
    public net.minecraft.client.renderer.texture.TextureManager m_91097_() {
        return textureManager;
    }

    /** execute: from any thread, the task runs on the client's next tick */
    public void execute(Runnable task) {
        // Always queued in this stub, even when called on the client thread. Minecraft's own
        // execute runs the task at once when it is called on that thread outside another task.
        tasks.add(task);
    }

    /** Host side: runs the tasks handed to {@link #execute} so far. */
    public void runTasks() {
        for (Runnable task = tasks.poll(); task != null; task = tasks.poll()) {
            task.run();
        }
    }

    /** font, keyboardHandler (the clipboard), gameDirectory */
    public final net.minecraft.client.gui.Font f_91062_ = new net.minecraft.client.gui.Font();
    public final KeyboardHandler f_91068_ = new KeyboardHandler();
    public java.io.File f_91069_;
    private User user;

    /** Host side: who is signed in. */
    public void setUser(User user) {
        this.user = user;
    }

    /** getUser */
    public User m_91094_() {
        return user;
    }

    /**
     * setScreen: opens the screen (null: back to the game) at the window's size in GUI units (854x480 at GUI scale 2),
     * printing [screen] and its title.
     */
    public void m_91152_(Screen screen) {
        // In this stub a null screen stays null, and the old screen gets no removed() call.
        // Minecraft calls removed() on the screen it replaces, and opens the title screen when
        // given null with no level.
        f_91080_ = screen;
        System.out.println("[screen] " + (screen == null ? "(none)" : screen.m_96636_().getString()));
        if (screen != null) {
            screen.m_6575_(this, 427, 240);
        }
    }

    /** gui: the HUD and its chat */
    public final net.minecraft.client.gui.Gui f_91065_ = new net.minecraft.client.gui.Gui();

    private final net.minecraft.server.packs.resources.ResourceManager resourceManager = new net.minecraft.server.packs.resources.ResourceManager();

    /** getResourceManager */
    public net.minecraft.server.packs.resources.ResourceManager m_91098_() {
        return resourceManager;
    }

    private final net.minecraft.client.renderer.entity.EntityRenderDispatcher entityRenderDispatcher = new net.minecraft.client.renderer.entity.EntityRenderDispatcher();
    private int renderFailures;

    /** getEntityRenderDispatcher */
    public net.minecraft.client.renderer.entity.EntityRenderDispatcher m_91290_() {
        return entityRenderDispatcher;
    }

    /** Host side: something the game could not draw (a missing resource, a renderer that fails) is printed as "[render] FAILED …" and counted. */
    public void renderFailure(String what) {
        renderFailures++;
        System.out.println("[render] FAILED " + what);
    }

    /** Host side: how many drawing failures this client has had. */
    public int renderFailures() {
        return renderFailures;
    }
}
