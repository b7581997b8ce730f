package com.example.alexhorror.skyteleport;

import com.example.alexhorror.AlexHorrorMod;
import com.example.alexhorror.AlexWorldContext;
import com.example.alexhorror.ControllerResult;
import com.example.alexhorror.ServerScopedState;
import com.example.alexhorror.entity.AlexEntity;
import com.example.alexhorror.registry.ModEntities;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * SKY_TELEPORT: the player is taken high into the sky, Alex beside them; after a few seconds they are put back where
 * they stood, with no fall to pay for, and Alex is gone.
 */
@Mod.EventBusSubscriber(modid = "alexhorror", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SkyTeleportController {
    /** Blocks above the column's top; falling for the whole stay takes about 100 blocks. */
    private static final int SKY_HEIGHT = 160;
    /**
     * Alex is set this many blocks to the player's right at sky height, facing back toward them.
     */
    private static final double ALEX_ASIDE = 2.0;
    /**
     * 60 ticks is about three seconds at 20 ticks a second. The scene is checked once per server
     * tick.
     */
    private static final long SKY_TICKS = 60L;

    private record Scene(ServerLevel level, Vec3 from, float yaw, float pitch, AlexEntity alex, long startTick) {
    }

    /**
     * Holds at most one scene per player. An entry is removed when the player comes back down, is
     * dead or offline, or logs out.
     */
    private static final Map<UUID, Scene> ACTIVE = ServerScopedState.clearedOnServerStop(new HashMap<>());

    private SkyTeleportController() {
    }

    public static boolean canTrigger(ServerPlayer player) {
        return !ACTIVE.containsKey(player.m_20148_()) && AlexWorldContext.isOverworldSurvivalPlayer(player)
                && player.m_9236_().m_45527_(player.m_20183_());
    }

    public static ControllerResult trigger(ServerPlayer player) {
        return canTrigger(player) ? forceTrigger(player) : ControllerResult.failure("INVALID_TARGET");
    }

    public static ControllerResult forceTrigger(ServerPlayer player) {
        // A second scene would overwrite the stored return point with a spot in the sky, so it is
        // refused even when forced.
        if (ACTIVE.containsKey(player.m_20148_())) {
            return ControllerResult.failure("ALREADY_ACTIVE (already up in the sky)");
        }
        ServerLevel level = player.m_284548_();
        AlexEntity alex = ModEntities.ALEX.get().m_20615_(level);
        if (alex == null) {
            return ControllerResult.failure("CREATE_FAILED");
        }
        Vec3 from = player.m_20182_();
        // The height is taken above the tallest motion-blocking block, with leaves not counted, so
        // the player ends up 160 blocks over the column's top.
        double skyY = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, player.m_20183_()).m_123342_() + SKY_HEIGHT;
        // Adding 90 to the yaw turns the player's facing a quarter turn to the right. A pitch of 0
        // keeps the offset level, and it is scaled to 2 blocks.
        Vec3 right = Vec3.m_82498_(0.0F, player.m_146908_() + 90.0F).m_82490_(ALEX_ASIDE);
        alex.m_7678_(from.f_82479_ + right.f_82479_, skyY, from.f_82481_ + right.f_82481_, player.m_146908_() - 90.0F, 0.0F);
        alex.setCinematicControlledMode(true);
        // Alex is fully set up before she is added to the level. If the level refuses her, nothing
        // is recorded and the player is not moved.
        if (!level.m_7967_(alex)) {
            return ControllerResult.failure("SPAWN_REFUSED (a Strip-Mining Trap scene allows no other Alex)");
        }
        // The scene is recorded before the teleport, with the start tick taken from this level's
        // game time.
        ACTIVE.put(player.m_20148_(), new Scene(level, from, player.m_146908_(), player.m_146909_(), alex, level.m_46467_()));
        // Only the height changes; the player keeps their x, z, yaw and pitch.
        player.m_8999_(level, from.f_82479_, skyY, from.f_82481_, player.m_146908_(), player.m_146909_());
        AlexHorrorMod.LOGGER.info("[SkyTeleport] player={} up to y={} with Alex", player.m_6302_(), (int) skyY);
        return ControllerResult.success();
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Work is done only at the END phase, and not at all when no scene is running.
        if (event.phase != TickEvent.Phase.END || ACTIVE.isEmpty()) return;
        MinecraftServer server = event.getServer();
        // An explicit iterator is used so finished scenes can be removed while looping.
        Iterator<Map.Entry<UUID, Scene>> scenes = ACTIVE.entrySet().iterator();
        while (scenes.hasNext()) {
            Map.Entry<UUID, Scene> entry = scenes.next();
            Scene scene = entry.getValue();
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            // For a missing or dead player, Alex is still removed, but no teleport back is tried.
            boolean gone = player == null || !player.m_6084_();
            // Elapsed time is counted on the scene's level. The player comes down at startTick +
            // 60.
            if (!gone && scene.level().m_46467_() - scene.startTick() < SKY_TICKS) continue;
            scene.alex().m_146870_();
            scenes.remove();
            if (gone) continue;
            player.m_8999_(scene.level(), scene.from().f_82479_, scene.from().f_82480_, scene.from().f_82481_, scene.yaw(), scene.pitch());
            // Clearing the fall distance after the drop back means the player takes no fall
            // damage.
            player.f_19789_ = 0.0F;
            AlexHorrorMod.LOGGER.info("[SkyTeleport] player={} back down at {}", player.m_6302_(), scene.from());
        }
    }

    /** One who logs out up in the sky is put back first, so that they are saved, and come back, where they stood. */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // The scene is removed first, so the tick handler never sees it again.
        Scene scene = ACTIVE.remove(event.getEntity().m_20148_());
        if (scene != null && event.getEntity() instanceof ServerPlayer player) {
            scene.alex().m_146870_();
            player.m_8999_(scene.level(), scene.from().f_82479_, scene.from().f_82480_, scene.from().f_82481_, scene.yaw(), scene.pitch());
            player.f_19789_ = 0.0F;
        }
    }
}
