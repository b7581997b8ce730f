/*
 * Captures an entity's point of view on the client and shares photo memories as textures. A
 * capture request is stored as a PendingCapture, and the END client tick waits one tick. It then
 * points the camera at the observer, renders and screenshots a frame, and shrinks it to 320x180. A
 * single daemon thread encodes it to PNG and hands the upload back to the client thread. Received
 * images become dynamic textures that textureFor serves, requesting each missing id once. All
 * state is static and is cleared on logout.
 */
package com.example.alexhorror.client;

import com.example.alexhorror.AlexHorrorMod;
import com.example.alexhorror.network.ModNetwork;
import com.example.alexhorror.network.PhotoMemoryImageRequestPacket;
import com.example.alexhorror.network.PhotoMemoryUploadPacket;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "alexhorror", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PhotoMemoryClient {
    private static final net.minecraft.resources.ResourceLocation FALLBACK_TEXTURE =
            new net.minecraft.resources.ResourceLocation("textures/block/black_concrete.png");
    /**
     * Every shared capture is resampled to this fixed size before encoding. An encoded PNG larger
     * than MAX_SHARED_CAPTURE_BYTES is logged and not sent.
     */
    private static final int SHARED_CAPTURE_WIDTH = 320;
    private static final int SHARED_CAPTURE_HEIGHT = 180;
    private static final int MAX_SHARED_CAPTURE_BYTES = 256 * 1024;
    /**
     * One worker thread runs the PNG encodes one after another, off the client thread. Being a
     * daemon, it does not keep the JVM alive at exit.
     */
    private static final java.util.concurrent.ExecutorService SAVE_EXECUTOR =
            java.util.concurrent.Executors.newSingleThreadExecutor(task -> {
                Thread thread = new Thread(task, "AlexHorror-PhotoMemorySave");
                thread.setDaemon(true);
                return thread;
            });
    /**
     * Only one capture can be pending; a later requestCapture replaces the stored one.
     */
    private static @Nullable PendingCapture pendingCapture;
    private static final java.util.Map<UUID, net.minecraft.resources.ResourceLocation> memoryTextures = new java.util.HashMap<>();
    /**
     * Ids asked of the server whose image has not loaded yet, so each id is requested once. An id
     * whose image fails to decode stays here and is not asked for again until logout.
     */
    private static final java.util.Set<UUID> requestedMemories = new java.util.HashSet<>();

    private PhotoMemoryClient() {
    }

    /**
     * Without a loaded world and player the request is dropped silently. The camera entity, camera
     * type and GUI flag are saved here so restoreCamera can put them back afterwards.
     */
    public static void requestCapture(int observerEntityId, UUID captureRequestId) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
            return;
        }

        Entity observer = minecraft.f_91073_.m_6815_(observerEntityId);
        if (observer == null) {
            minecraft.f_91074_.m_5661_(Component.m_237113_("[PhotoMemory] Observer entity is not visible on client yet."), false);
            return;
        }

        // A delay of 1 means the first END tick only decrements, and the capture runs on the next
        // END tick.
        pendingCapture = new PendingCapture(
                observerEntityId,
                captureRequestId,
                minecraft.m_91288_(),
                minecraft.f_91066_.m_92176_(),
                minecraft.f_91066_.f_92062_,
                1
        );
    }

    /**
     * Returns FALLBACK_TEXTURE for a null id and while an image is still on its way, so callers
     * always get a usable location.
     */
    public static net.minecraft.resources.ResourceLocation textureFor(@Nullable UUID memoryId) {
        if (memoryId == null) {
            return FALLBACK_TEXTURE;
        }

        net.minecraft.resources.ResourceLocation texture = memoryTextures.get(memoryId);
        if (texture != null) {
            return texture;
        }

        // Set.add returns true only for an id not already present, which prevents repeat requests
        // for the same memory.
        if (requestedMemories.add(memoryId)) {
            ModNetwork.CHANNEL.sendToServer(new PhotoMemoryImageRequestPacket(memoryId));
        }

        return FALLBACK_TEXTURE;
    }

    /**
     * The texture path comes from the id with hyphens stripped, so ids cannot collide. A repeat
     * image for the same id registers under the same location again.
     */
    public static void receiveMemoryImage(UUID memoryId, byte[] pngBytes) {
        Minecraft minecraft = Minecraft.m_91087_();

        try {
            NativeImage image = NativeImage.m_85058_(new ByteArrayInputStream(pngBytes));
            net.minecraft.resources.ResourceLocation location = new net.minecraft.resources.ResourceLocation(
                    "alexhorror",
                    "dynamic/photo_memory/shared_" + memoryId.toString().replace("-", "")
            );
            minecraft.m_91097_().m_118495_(location, new DynamicTexture(image));
            memoryTextures.put(memoryId, location);
            // Removing the id only after a successful load means a failed decode leaves it marked
            // as requested.
            requestedMemories.remove(memoryId);
        } catch (IOException ex) {
            AlexHorrorMod.LOGGER.warn("[PhotoMemory] failed to load shared memory image id={}", memoryId, ex);
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is used, and only while a capture is pending.
        if (event.phase != TickEvent.Phase.END || pendingCapture == null) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
            // The camera is restored before the pending state is cleared because restoreCamera
            // reads the saved values from pendingCapture.
            restoreCamera(minecraft);
            pendingCapture = null;
            return;
        }

        Entity observer = minecraft.f_91073_.m_6815_(pendingCapture.observerEntityId);
        // Here the camera has not been switched yet, so dropping the capture needs no restore.
        if (observer == null) {
            pendingCapture = null;
            return;
        }

        if (pendingCapture.delayTicks > 0) {
            pendingCapture.delayTicks--;
            return;
        }

        captureObserverView(minecraft, observer);
        // Cleared only after captureObserverView returns, since its finally block calls
        // restoreCamera, which needs pendingCapture.
        pendingCapture = null;
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        pendingCapture = null;
        // Releases every registered memory texture before the map is emptied, so nothing stays
        // registered across worlds.
        memoryTextures.values().forEach(Minecraft.m_91087_().m_91097_()::m_118513_);
        memoryTextures.clear();
        requestedMemories.clear();
    }

    /**
     * Hides the GUI, forces first person and views from the observer, then renders one frame into
     * the main target and screenshots it. The full-size screenshot is closed here. The resized
     * copy is owned by the upload task, which closes it.
     */
    private static void captureObserverView(Minecraft minecraft, Entity observer) {
        try {
            minecraft.f_91066_.f_92062_ = true;
            minecraft.f_91066_.m_92157_(CameraType.FIRST_PERSON);
            minecraft.m_91118_(observer);

            minecraft.m_91385_().m_83947_(true);
            RenderSystem.clear(16384 | 256, Minecraft.f_91002_);
            minecraft.f_91063_.m_109089_(minecraft.m_91296_(), System.nanoTime(), new PoseStack());
            NativeImage image = Screenshot.m_92279_(minecraft.m_91385_());
            NativeImage sharedImage = resizeCapture(image);
            image.close();

            // The id is copied out now because onClientTick sets pendingCapture to null right
            // after this method returns, before the worker runs.
            UUID captureRequestId = pendingCapture.captureRequestId;
            SAVE_EXECUTOR.execute(() -> uploadCaptureAsync(minecraft, sharedImage, captureRequestId));
        } catch (Exception ex) {
            AlexHorrorMod.LOGGER.warn("[PhotoMemory] capture failed", ex);
            if (minecraft.f_91074_ != null) {
                minecraft.f_91074_.m_5661_(Component.m_237113_("[PhotoMemory] Capture failed: " + ex.getClass().getSimpleName()), false);
            }
        } finally {
            // Runs on success and on failure, so the player's view is always put back.
            restoreCamera(minecraft);
        }
    }

    /**
     * PNG encoding happens on the worker thread. The size check and packet send are posted back to
     * the client thread. The image is closed in finally whether encoding succeeds or fails.
     */
    private static void uploadCaptureAsync(Minecraft minecraft, NativeImage sharedImage, UUID captureRequestId) {
        try {
            byte[] sharedBytes = encodePngBytes(sharedImage);
            minecraft.execute(() -> {
                if (sharedBytes.length <= MAX_SHARED_CAPTURE_BYTES) {
                    PhotoMemoryUploadPacket.sendToServer(captureRequestId, sharedBytes);
                } else {
                    AlexHorrorMod.LOGGER.warn("[PhotoMemory] shared capture too large id={} bytes={}", captureRequestId, sharedBytes.length);
                }
            });
        } catch (Exception ex) {
            AlexHorrorMod.LOGGER.warn("[PhotoMemory] async upload encode failed id={}", captureRequestId, ex);
            minecraft.execute(() -> {
                if (minecraft.f_91074_ != null) {
                    minecraft.f_91074_.m_5661_(Component.m_237113_("[PhotoMemory] Upload failed: " + ex.getClass().getSimpleName()), false);
                }
            });
        } finally {
            sharedImage.close();
        }
    }

    /**
     * Nearest-neighbour resampling. For a 1920x1080 source, output x=319 reads 319*1920/320 = 1914
     * and y=179 reads 179*1080/180 = 1074. Math.min keeps indices in range, and a smaller source
     * has its pixels repeated.
     */
    private static NativeImage resizeCapture(NativeImage source) {
        NativeImage resized = new NativeImage(SHARED_CAPTURE_WIDTH, SHARED_CAPTURE_HEIGHT, false);
        int sourceWidth = source.m_84982_();
        int sourceHeight = source.m_85084_();
        for (int y = 0; y < SHARED_CAPTURE_HEIGHT; y++) {
            int sourceY = Math.min(sourceHeight - 1, y * sourceHeight / SHARED_CAPTURE_HEIGHT);
            for (int x = 0; x < SHARED_CAPTURE_WIDTH; x++) {
                int sourceX = Math.min(sourceWidth - 1, x * sourceWidth / SHARED_CAPTURE_WIDTH);
                resized.m_84988_(x, y, source.m_84985_(sourceX, sourceY));
            }
        }
        return resized;
    }

    /**
     * The image is written to a temporary file and read back as bytes. The file is deleted in
     * finally, and a failed delete is ignored so it cannot hide the result.
     */
    private static byte[] encodePngBytes(NativeImage image) throws IOException {
        Path temp = Files.createTempFile("alexhorror-photo-memory-", ".png");
        try {
            image.m_85066_(temp);
            return Files.readAllBytes(temp);
        } finally {
            try {
                Files.deleteIfExists(temp);
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Does nothing without a pending capture. When no previous camera entity was saved, the local
     * player becomes the camera.
     */
    private static void restoreCamera(Minecraft minecraft) {
        if (pendingCapture == null) {
            return;
        }

        minecraft.m_91118_(pendingCapture.previousCamera != null ? pendingCapture.previousCamera : minecraft.f_91074_);
        minecraft.f_91066_.m_92157_(pendingCapture.previousCameraType);
        minecraft.f_91066_.f_92062_ = pendingCapture.previousHideGui;
    }

    /**
     * Holds what requestCapture saved for restoring the view; delayTicks is its only mutable
     * field, counted down by onClientTick.
     */
    private static final class PendingCapture {
        private final int observerEntityId;
        private final UUID captureRequestId;
        private final @Nullable Entity previousCamera;
        private final CameraType previousCameraType;
        private final boolean previousHideGui;
        private int delayTicks;

        private PendingCapture(
                int observerEntityId,
                UUID captureRequestId,
                @Nullable Entity previousCamera,
                CameraType previousCameraType,
                boolean previousHideGui,
                int delayTicks
        ) {
            this.observerEntityId = observerEntityId;
            this.captureRequestId = captureRequestId;
            this.previousCamera = previousCamera;
            this.previousCameraType = previousCameraType;
            this.previousHideGui = previousHideGui;
            this.delayTicks = delayTicks;
        }
    }
}
