/*
 * Plays a song for one player and applies effects at fixed ages of it, one Scene per player UUID
 * in ACTIVE. forceTrigger records the level and its game time and starts the sound. Each server
 * tick computes the scene's age from that level's clock and acts only on exact ages: darkness at
 * 40, the position and rotation mark at 100, the teleport back to that mark at 160 with a timed
 * effect and a grayscale packet, and another effect at 220. The scene ends at SONG_TICKS, or
 * earlier if the player leaves, dies or changes level.
 */
package com.example.alexhorror;

import com.example.alexhorror.network.ModNetwork;
import com.example.alexhorror.network.MoogCityGrayscalePacket;
import com.example.alexhorror.registry.ModSounds;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * MOOG_CITY: a cursed song plays for the player, with effects at set ticks of it: darkness, then a rewind (they are
 * put back where they stood three seconds before, dizzy), then a moment of blindness. The rewind's grayscale look is
 * the client's to draw.
 */
@Mod.EventBusSubscriber(modid = "alexhorror", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MoogCityController {
    /**
     * Ages in ticks since the song started. MARK_AT to REWIND_AT is 60 ticks, three seconds at 20
     * ticks a second.
     */
    private static final long DARKNESS_AT = 40L;
    private static final long MARK_AT = 100L;
    private static final long REWIND_AT = 160L;
    private static final long BLINDNESS_AT = 220L;
    /**
     * The scene is removed once its age reaches 300.
     */
    private static final long SONG_TICKS = 300L;

    /**
     * level is fixed when the song starts. mark stays null until the MARK_AT tick has run.
     */
    private static final class Scene {
        private final ServerLevel level;
        private final long startTick;
        private Vec3 mark;
        private float markYaw;
        private float markPitch;

        private Scene(ServerLevel level, long startTick) {
            this.level = level;
            this.startTick = startTick;
        }
    }

    private static final Map<UUID, Scene> ACTIVE = ServerScopedState.clearedOnServerStop(new HashMap<>());

    private MoogCityController() {
    }

    public static boolean canTrigger(ServerPlayer player) {
        // Unlike forceTrigger, this also requires a live overworld-survival player.
        return !ACTIVE.containsKey(player.m_20148_()) && AlexWorldContext.isOverworldSurvivalPlayer(player) && player.m_6084_();
    }

    public static ControllerResult trigger(ServerPlayer player) {
        // forceTrigger repeats the duplicate check.
        return canTrigger(player) ? forceTrigger(player) : ControllerResult.failure("INVALID_TARGET");
    }

    public static ControllerResult forceTrigger(ServerPlayer player) {
        if (ACTIVE.containsKey(player.m_20148_())) {
            return ControllerResult.failure("ALREADY_ACTIVE (the song is still playing)");
        }
        ServerLevel level = player.m_284548_();
        ACTIVE.put(player.m_20148_(), new Scene(level, level.m_46467_()));
        player.m_6330_(ModSounds.MOOGCITY_CURSED.get(), SoundSource.RECORDS, 1.0F, 1.0F);
        AlexHorrorMod.LOGGER.info("[MoogCity] player={} song started", player.m_6302_());
        return ControllerResult.success();
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || ACTIVE.isEmpty()) return;
        MinecraftServer server = event.getServer();
        Iterator<Map.Entry<UUID, Scene>> scenes = ACTIVE.entrySet().iterator();
        while (scenes.hasNext()) {
            Map.Entry<UUID, Scene> entry = scenes.next();
            Scene scene = entry.getValue();
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            // Aged by the level captured at the start, not by the player's current level.
            long tick = scene.level.m_46467_() - scene.startTick;
            // Changing level ends the scene, so the rewind never teleports a player from another
            // level.
            if (player == null || !player.m_6084_() || player.m_9236_() != scene.level || tick >= SONG_TICKS) {
                scenes.remove();
                AlexHorrorMod.LOGGER.info("[MoogCity] player={} song over", player == null ? entry.getKey() : player.m_6302_());
                continue;
            }
            // Exact matches in an else-if chain make each effect fire at most once, on a single
            // tick.
            if (tick == DARKNESS_AT) {
                player.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 200, 0, false, false));
            } else if (tick == MARK_AT) {
                scene.mark = player.m_20182_();
                scene.markYaw = player.m_146908_();
                scene.markPitch = player.m_146909_();
            } else if (tick == REWIND_AT && scene.mark != null) {
                player.m_8999_(scene.level, scene.mark.f_82479_, scene.mark.f_82480_, scene.mark.f_82481_, scene.markYaw, scene.markPitch);
                player.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 60, 0, false, false));
                // The duration sent is (int)(220 − 160) = 60 ticks, so the grayscale runs from the
                // rewind up to the blindness.
                ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new MoogCityGrayscalePacket((int) (BLINDNESS_AT - REWIND_AT)));
                AlexHorrorMod.LOGGER.info("[MoogCity] player={} rewound to {}", player.m_6302_(), scene.mark);
            } else if (tick == BLINDNESS_AT) {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 40, 0, false, false));
            }
        }
    }
}
