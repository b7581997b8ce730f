/*
 * Runs one two-entity scare per player, held in ACTIVE by the player's UUID. forceTrigger finds a
 * pair of ground spots ahead of the player and spawns Null and Alex there, turned toward the
 * player. It records the start tick and plays a sound. Each server tick then ages every scene and
 * decides its end. For the first WATCH_TICKS both keep facing the player. After that Null is
 * released and pathed at the player each tick until it is within HIT_RANGE, the time runs out, the
 * player escapes or anyone involved is gone. Either way both entities are discarded.
 */
package com.example.alexhorror;

import com.example.alexhorror.entity.AlexEntity;
import com.example.alexhorror.entity.NullEntity;
import com.example.alexhorror.registry.ModEntities;
import com.example.alexhorror.registry.ModSounds;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * MASSIVE_NULL_EVENT: Null and Alex appear side by side in front of the player and stand watching them; then Null
 * chases the player. Once it reaches them it hits them with a jumpscare; then, or when the chase is over or the player
 * got away, both are gone.
 */
@Mod.EventBusSubscriber(modid = "alexhorror", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MassiveNullController {
    /**
     * Tried in this order and the first with room wins. 16 blocks is preferred, then 14, then 18,
     * then 12.
     */
    private static final int[] DISTANCES = {16, 14, 18, 12};
    private static final double ALEX_ASIDE = 2.0;
    /**
     * Together with CHASE_TICKS this caps a scene at 460 ticks of age. The tick where the age
     * reaches 461 ends it as "chase over".
     */
    private static final long WATCH_TICKS = 60L;
    private static final long CHASE_TICKS = 400L;
    private static final double CHASE_SPEED = 1.2;
    private static final double HIT_RANGE = 2.0;
    /**
     * Only checked once the watch phase is over, so stepping back during the stare does not end
     * the scene.
     */
    private static final double ESCAPE_DISTANCE = 48.0;

    /**
     * startTick comes from the game time of Null's level, and onServerTick reads the same level's
     * clock to age the scene.
     */
    private record Scene(NullEntity nul, AlexEntity alex, long startTick) {
    }

    /**
     * Holds live entity references, at most one scene per player UUID.
     */
    private static final Map<UUID, Scene> ACTIVE = ServerScopedState.clearedOnServerStop(new HashMap<>());

    private MassiveNullController() {
    }

    /**
     * findSpots runs last, so the ground searches are only done for a free, overworld-survival
     * player.
     */
    public static boolean canTrigger(ServerPlayer player) {
        return !ACTIVE.containsKey(player.m_20148_()) && AlexWorldContext.isOverworldSurvivalPlayer(player)
                && findSpots(player) != null;
    }

    public static ControllerResult trigger(ServerPlayer player) {
        // Adds only the overworld-survival check; the duplicate check lives in forceTrigger.
        return AlexWorldContext.isOverworldSurvivalPlayer(player) ? forceTrigger(player)
                : ControllerResult.failure("INVALID_TARGET");
    }

    /** Without the event toggle and the survival-in-the-overworld rule. */
    public static ControllerResult forceTrigger(ServerPlayer player) {
        if (ACTIVE.containsKey(player.m_20148_())) {
            return ControllerResult.failure("ALREADY_ACTIVE");
        }
        Vec3[] spots = findSpots(player);
        // Fails before any entity is created, so a failed search leaves nothing behind.
        if (spots == null) {
            return ControllerResult.failure("NO_ROOM_IN_FRONT (needs standing room for two on solid ground 12-18 blocks in front of you)");
        }
        ServerLevel level = player.m_284548_();
        NullEntity nul = ModEntities.NULL.get().m_20615_(level);
        AlexEntity alex = ModEntities.ALEX.get().m_20615_(level);
        if (nul == null || alex == null) {
            return ControllerResult.failure("CREATE_FAILED");
        }
        // Both are turned toward the player before being added to the level, so they appear
        // already staring.
        AlexSpawnController.face(nul, spots[0], player.m_146892_());
        AlexSpawnController.face(alex, spots[1], player.m_146892_());
        nul.setCinematicControlledMode(true);
        alex.setCinematicControlledMode(true);
        // Set on both before spawning. At WATCH_TICKS only Null gets false again, so Alex keeps
        // this setting for the whole scene.
        nul.m_21557_(true);
        alex.m_21557_(true);
        if (!level.m_7967_(nul)) {
            return ControllerResult.failure("SPAWN_REFUSED (a Strip-Mining Trap scene allows no other Alex)");
        }
        // Null is already in the level at this point, so it is discarded here. Otherwise it would
        // linger with no scene to clean it up.
        if (!level.m_7967_(alex)) {
            nul.m_146870_();
            return ControllerResult.failure("SPAWN_REFUSED (a Strip-Mining Trap scene allows no other Alex)");
        }
        // The scene is registered only after both entities were added, so a scene in ACTIVE always
        // has two spawned entities.
        ACTIVE.put(player.m_20148_(), new Scene(nul, alex, level.m_46467_()));
        player.m_6330_(ModSounds.NULL_MOON.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
        AlexHorrorMod.LOGGER.info("[MassiveNull] player={} null at {}", player.m_6302_(), BlockPos.m_274446_(spots[0]).m_123344_());
        return ControllerResult.success();
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per server tick, at the END phase, and does nothing while no scene is active.
        if (event.phase != TickEvent.Phase.END || ACTIVE.isEmpty()) return;
        MinecraftServer server = event.getServer();
        Iterator<Map.Entry<UUID, Scene>> scenes = ACTIVE.entrySet().iterator();
        while (scenes.hasNext()) {
            Map.Entry<UUID, Scene> entry = scenes.next();
            Scene scene = entry.getValue();
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            long now = scene.nul().m_9236_().m_46467_();
            long ticks = now - scene.startTick();
            // The checks run in order and the first match names the end. Example: at age 300 with
            // Null 50 blocks away the result is "got away". At age 40 the same distance is ignored
            // because the watch is still on, and at age 461 it is "chase over" whatever the
            // distance.
            String end = player == null || !player.m_6084_() || player.m_9236_() != scene.nul().m_9236_() ? "player gone"
                    : !scene.nul().m_6084_() || !scene.alex().m_6084_() ? "Null or Alex gone"
                    : ticks > WATCH_TICKS + CHASE_TICKS ? "chase over"
                    : ticks > WATCH_TICKS && scene.nul().m_20270_(player) > ESCAPE_DISTANCE ? "got away" : null;
            if (end != null) {
                scene.nul().m_146870_();
                scene.alex().m_146870_();
                // Removes through the iterator, which is what allows the map to change while it is
                // being walked.
                scenes.remove();
                // The player may be null here, so the UUID is logged instead of the name.
                AlexHorrorMod.LOGGER.info("[MassiveNull] player={} ended ({})", player == null ? entry.getKey() : player.m_6302_(), end);
                continue;
            }
            // Alex is turned toward the player every tick, through both watch and chase.
            AlexSpawnController.face(scene.alex(), scene.alex().m_20182_(), player.m_146892_());
            if (ticks < WATCH_TICKS) {
                AlexSpawnController.face(scene.nul(), scene.nul().m_20182_(), player.m_146892_());
                continue;
            }
            // Null is released on the single tick whose age equals WATCH_TICKS exactly. After that
            // it is pathed each tick.
            if (ticks == WATCH_TICKS) {
                scene.nul().m_21557_(false);
                AlexHorrorMod.LOGGER.info("[MassiveNull] player={} chase", player.m_6302_());
            }
            // Re-aimed at the player's current position every tick rather than at a fixed point.
            scene.nul().m_21573_().m_5624_(player, CHASE_SPEED);
            // Being caught ends the scene in the same tick. The jumpscare sound plays, Null
            // attacks once, then both are discarded and the scene is removed.
            if (scene.nul().m_20270_(player) <= HIT_RANGE) {
                player.m_6330_(ModSounds.NULL_CHASE_JUMPSCARE.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
                scene.nul().m_7327_(player);
                scene.nul().m_146870_();
                scene.alex().m_146870_();
                scenes.remove();
                AlexHorrorMod.LOGGER.info("[MassiveNull] player={} ended (caught)", player.m_6302_());
            }
        }
    }

    /** Null's feet and Alex's beside it, 12-18 blocks in front of the player; null when there is no room. */
    private static Vec3[] findSpots(ServerPlayer player) {
        // For each distance Null's spot is taken straight ahead. Alex is tried 2 blocks to one
        // side, then the other. Example: at 16 Null fits but neither side spot does, so the search
        // moves on to 14.
        for (int distance : DISTANCES) {
            Vec3 nul = AlexSpawnController.groundSpot(player.m_9236_(), AlexSpawnController.ahead(player, 0.0F, distance, 0.0),
                    ModEntities.NULL.get());
            if (nul == null) continue;
            for (double aside : new double[] {ALEX_ASIDE, -ALEX_ASIDE}) {
                Vec3 alex = AlexSpawnController.groundSpot(player.m_9236_(), AlexSpawnController.ahead(player, 0.0F, distance, aside),
                        ModEntities.ALEX.get());
                if (alex != null) {
                    return new Vec3[] {nul, alex};
                }
            }
        }
        // No distance gave room for both at once.
        return null;
    }
}
