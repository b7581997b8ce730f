/*
 * Has a hidden Alex photograph a player, keeping one pending Capture per random request id in
 * PENDING. forceTrigger finds a spot behind the player with line of sight, spawns Alex there
 * facing the player, and sets an ask tick 5 ticks later. On each server tick, once the ask tick is
 * reached, the capture request packet goes out once, carrying the observer's entity id and the
 * request id. A capture is given up after ANSWER_TICKS or when the player or observer is gone, and
 * the observer is then discarded. receiveUpload takes the picture by request id, discards the
 * observer, checks the size and writes the PNG in the world folder. sendImage finds a stored PNG
 * by memory id.
 */
package com.example.alexhorror;

import com.example.alexhorror.entity.AlexEntity;
import com.example.alexhorror.integration.ExposureIntegrationCompat;
import com.example.alexhorror.network.ModNetwork;
import com.example.alexhorror.network.PhotoMemoryCaptureRequestPacket;
import com.example.alexhorror.network.PhotoMemoryImagePacket;
import com.example.alexhorror.registry.ModEntities;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * PHOTO_MEMORY: Alex secretly takes a picture of the player. She stands behind them at a distance, where she sees them;
 * the player's client takes the picture from her eyes and sends it back, and the world keeps it
 * ({@code alexhorror_photo_memories/<player uuid>/<memory id>.png}). The photo frames at home that show the pictures
 * are Exposure's, so the event needs Exposure.
 */
@Mod.EventBusSubscriber(modid = "alexhorror", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PhotoMemoryController {
    /** The client's own limit for a shared capture. */
    static final int MAX_PNG_BYTES = 256 * 1024;
    /**
     * Tried farthest first, so Alex stands as far back as line of sight allows.
     */
    private static final double[] WATCH_DISTANCES = {14.0, 11.0, 8.0};
    /** The observer is on the client before it is asked for the picture. */
    private static final long ASK_DELAY_TICKS = 5L;
    /**
     * Counted from the ask tick. Spawned at game time 1000, the request goes out at 1005 and the
     * capture is dropped at 1205 if no picture came.
     */
    private static final long ANSWER_TICKS = 200L;
    /**
     * Resolved under the world's save through the server, so pictures stay with that world.
     */
    private static final LevelResource FOLDER = new LevelResource("alexhorror_photo_memories");

    /**
     * asked flips once, so the capture request is sent to the client only once.
     */
    private static final class Capture {
        final UUID playerId;
        final AlexEntity observer;
        final long askTick;
        boolean asked;

        Capture(UUID playerId, AlexEntity observer, long askTick) {
            this.playerId = playerId;
            this.observer = observer;
            this.askTick = askTick;
        }
    }

    /** By capture request id. */
    private static final Map<UUID, Capture> PENDING = ServerScopedState.clearedOnServerStop(new HashMap<>());

    private PhotoMemoryController() {
    }

    public static boolean canTrigger(ServerPlayer player) {
        // Only the random event needs Exposure's hooks; forceTrigger takes the picture without
        // them.
        return ExposureIntegrationCompat.canUseCameraExtraDataHooks() && AlexWorldContext.isOverworldSurvivalPlayer(player)
                && !isPending(player) && watchSpot(player) != null;
    }

    /** Alex takes a picture of the player (without Exposure too: the picture is kept, only the frames need it). */
    public static ControllerResult forceTrigger(ServerPlayer player) {
        if (isPending(player)) {
            return ControllerResult.failure("ALREADY_ACTIVE (a picture of this player is being taken)");
        }
        Vec3 spot = watchSpot(player);
        if (spot == null) {
            return ControllerResult.failure("NO_HIDING_SPOT (needs standing room on solid ground 8-14 blocks behind you, in sight of you)");
        }
        ServerLevel level = player.m_284548_();
        AlexEntity alex = ModEntities.ALEX.get().m_20615_(level);
        if (alex == null) {
            return ControllerResult.failure("CREATE_FAILED");
        }
        AlexSpawnController.face(alex, spot, player.m_146892_());
        alex.setCinematicControlledMode(true);
        // When the spawn is refused no capture is registered, so nothing waits on a missing
        // observer.
        if (!level.m_7967_(alex)) {
            return ControllerResult.failure("SPAWN_REFUSED (a Strip-Mining Trap scene allows no other Alex)");
        }
        // The upload must carry this id back; an upload with any other id is refused.
        UUID requestId = UUID.randomUUID();
        PENDING.put(requestId, new Capture(player.m_20148_(), alex, level.m_46467_() + ASK_DELAY_TICKS));
        AlexHorrorMod.LOGGER.info("[PhotoMemory] player={} request={} observer at {}", player.m_6302_(), requestId,
                BlockPos.m_274446_(spot).m_123344_());
        return ControllerResult.success();
    }

    /** The photo frames at the player's home are Exposure's. */
    public static ControllerResult placeFrames(ServerPlayer player) {
        return ExposureIntegrationCompat.canUseCameraExtraDataHooks()
                ? ControllerResult.failure("EXPOSURE_FRAMES_UNSUPPORTED (this build has no hooks into Exposure's frames)")
                : ControllerResult.failure("EXPOSURE_NOT_INSTALLED (the photo frames at home need the Exposure mod)");
    }

    public static String debugStatus(ServerPlayer player) {
        // Reading memories lists the player's folder on disk every time this is called.
        return "[PhotoMemory] player=" + player.m_6302_() + " memories=" + memories(player) + " pending=" + isPending(player)
                + " exposure=" + ExposureIntegrationCompat.canUseCameraExtraDataHooks();
    }

    /** The picture came back from the client: kept with the world if it answers a capture request and fits. */
    public static void receiveUpload(ServerPlayer sender, UUID requestId, byte[] png) {
        // Removed first, so a request is answered at most once. A second upload with the same id
        // is refused as unknown.
        Capture capture = PENDING.remove(requestId);
        if (capture == null) {
            AlexHorrorMod.LOGGER.warn("[PhotoMemory] refused upload from {}: unknown request {}", sender.m_6302_(), requestId);
            return;
        }
        // The observer goes away even when the picture is then refused for its size.
        capture.observer.m_146870_();
        // 262144 bytes at most; a file of exactly that size is kept.
        if (png.length > MAX_PNG_BYTES) {
            AlexHorrorMod.LOGGER.warn("[PhotoMemory] refused upload from {}: {} bytes (at most {})", sender.m_6302_(), png.length, MAX_PNG_BYTES);
            return;
        }
        UUID memoryId = UUID.randomUUID();
        // Filed under the photographed player's UUID from the capture, with a fresh random memory
        // id as the file name.
        Path file = folder(sender.m_20194_()).resolve(capture.playerId.toString()).resolve(memoryId + ".png");
        try {
            Files.createDirectories(file.getParent());
            Files.write(file, png);
            AlexHorrorMod.LOGGER.info("[PhotoMemory] stored memory={} of player={} bytes={}", memoryId, sender.m_6302_(), png.length);
        } catch (IOException e) {
            AlexHorrorMod.LOGGER.warn("[PhotoMemory] could not store memory {}", memoryId, e);
        }
    }

    /** A client asks for a memory's picture: it is sent back when the world has it. */
    public static void sendImage(ServerPlayer sender, UUID memoryId) {
        // Searches every player's folder for the id, not only the sender's.
        byte[] png = image(sender.m_20194_(), memoryId);
        if (png == null) {
            AlexHorrorMod.LOGGER.warn("[PhotoMemory] {} asked for unknown memory {}", sender.m_6302_(), memoryId);
            return;
        }
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sender), new PhotoMemoryImagePacket(memoryId, png));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || PENDING.isEmpty()) return;
        MinecraftServer server = event.getServer();
        Iterator<Map.Entry<UUID, Capture>> captures = PENDING.entrySet().iterator();
        while (captures.hasNext()) {
            Map.Entry<UUID, Capture> entry = captures.next();
            Capture capture = entry.getValue();
            ServerPlayer player = server.m_6846_().m_11259_(capture.playerId);
            long now = capture.observer.m_9236_().m_46467_();
            // Ends the capture when the player is offline, the observer is dead or the answer
            // window has passed, whichever is seen first.
            if (player == null || !capture.observer.m_6084_() || now >= capture.askTick + ANSWER_TICKS) {
                AlexHorrorMod.LOGGER.info("[PhotoMemory] no picture came back for request={}", entry.getKey());
                capture.observer.m_146870_();
                captures.remove();
            } else if (!capture.asked && now >= capture.askTick) {
                capture.asked = true;
                ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                        new PhotoMemoryCaptureRequestPacket(capture.observer.m_19879_(), entry.getKey()));
            }
        }
    }

    private static boolean isPending(ServerPlayer player) {
        // PENDING is keyed by request id, so finding a player's capture means scanning every
        // value.
        return PENDING.values().stream().anyMatch(capture -> capture.playerId.equals(player.m_20148_()));
    }

    /** Behind the player, the farthest spot Alex can stand on and see them from. */
    @Nullable
    private static Vec3 watchSpot(ServerPlayer player) {
        for (double distance : WATCH_DISTANCES) {
            Vec3 spot = AlexSpawnController.groundSpot(player.m_9236_(), AlexSpawnController.ahead(player, 180.0F, distance, 0.0),
                    ModEntities.ALEX.get());
            // Sight is tested toward a point 1.6 blocks above the chosen ground spot.
            if (spot != null && AlexSpawnController.hasLineOfSight(player, spot.m_82520_(0.0, 1.6, 0.0))) {
                return spot;
            }
        }
        return null;
    }

    private static Path folder(MinecraftServer server) {
        return server.m_129843_(FOLDER);
    }

    /** The memory ids kept of this player. */
    private static List<UUID> memories(ServerPlayer player) {
        Path dir = folder(player.m_20194_()).resolve(player.m_20148_().toString());
        // A missing folder gives an empty list, and a listing error gives an empty list too.
        try (Stream<Path> files = Files.isDirectory(dir) ? Files.list(dir) : Stream.empty()) {
            // Ids are taken from the file names without ".png" and sorted by UUID order, which is
            // not the order they were taken in.
            return files.map(file -> UUID.fromString(file.getFileName().toString().replace(".png", ""))).sorted().toList();
        } catch (IOException e) {
            return List.of();
        }
    }

    @Nullable
    private static byte[] image(MinecraftServer server, UUID memoryId) {
        try (Stream<Path> players = Files.isDirectory(folder(server)) ? Files.list(folder(server)) : Stream.empty()) {
            // The first regular file with that name in any player folder wins.
            Path file = players.map(dir -> dir.resolve(memoryId + ".png")).filter(Files::isRegularFile).findFirst().orElse(null);
            // null when no folder holds the file, which sendImage reports as an unknown memory.
            return file == null ? null : Files.readAllBytes(file);
        } catch (IOException e) {
            return null;
        }
    }
}
