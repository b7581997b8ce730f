package com.example.alexhorror.integration;

import com.example.alexhorror.AlexHorrorMod;
import com.example.alexhorror.ControllerResult;
import com.example.alexhorror.registry.ModSounds;
import com.example.alexhorror.sign.SignController;

import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

/** The Anomaly (anomaly_rephased): whether it is there, its creature for Alex's scenes, and its dark scene. */
public final class AnomalyBridge {
    private static final String MOD_ID = "anomaly_rephased";
    /** The Anomaly's creature the scenes stage (the strip-mining trap's roadblock uses it too). */
    private static final ResourceLocation ANOMALY_ID = new ResourceLocation(MOD_ID, "a_happy");
    private static final int DARKNESS_TICKS = 200;

    private AnomalyBridge() {
    }

    /** Why an Anomaly can't be staged now, or null when it can. */
    @Nullable
    public static String unavailable() {
        if (!ModList.get().isLoaded(MOD_ID)) {
            return "ANOMALY_NOT_INSTALLED (needs The Anomaly)";
        }
        return ForgeRegistries.ENTITY_TYPES.getValue(ANOMALY_ID) == null ? "ANOMALY_ENTITY_MISSING" : null;
    }

    /** Why a scene of {@code active} can't start for the player now (as above, or theirs is running), or null when it can. */
    @Nullable
    public static String unavailable(Map<UUID, ?> active, ServerPlayer player) {
        String why = unavailable();
        return why == null && active.containsKey(player.m_20148_()) ? "ALREADY_ACTIVE" : why;
    }

    /** Ends every scene of {@code active} with {@code end}. */
    public static <S> ControllerResult stopAll(Map<UUID, S> active, Consumer<S> end) {
        if (active.isEmpty()) {
            return ControllerResult.failure("NOTHING_ACTIVE");
        }
        active.values().forEach(end);
        active.clear();
        return ControllerResult.success();
    }

    /** A new Anomaly standing at {@code feet}, turned to the player; null when it could not join the level. */
    @Nullable
    public static Mob spawn(ServerLevel level, Vec3 feet, ServerPlayer player) {
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(ANOMALY_ID);
        if (type == null || !(type.m_20615_(level) instanceof Mob anomaly)) {
            return null;
        }
        Vec3 to = player.m_20182_().m_82546_(feet);
        anomaly.m_7678_(feet.f_82479_, feet.f_82480_, feet.f_82481_,
                (float) Math.toDegrees(Math.atan2(-to.f_82479_, to.f_82481_)), 0.0F);
        return level.m_7967_(anomaly) ? anomaly : null;
    }

    /** Feet and head room on a solid floor. */
    public static boolean standable(ServerLevel level, BlockPos feet) {
        return !level.m_8055_(feet.m_7495_()).m_60812_(level, feet.m_7495_()).m_83281_()
                && level.m_8055_(feet).m_60812_(level, feet).m_83281_()
                && level.m_8055_(feet.m_7494_()).m_60812_(level, feet.m_7494_()).m_83281_();
    }

    /**
     * The dark scene: an Anomaly comes for the player from up to {@code radius} blocks away, darkness falls on them and
     * a sign says it is here. Natural: only from a dark spot (no sky above, or night); force: from any spot.
     */
    public static ControllerResult debugTriggerNearPlayer(ServerPlayer player, int radius, boolean force) {
        String why = unavailable();
        if (why != null) {
            return ControllerResult.failure(why);
        }
        ServerLevel level = player.m_284548_();
        BlockPos spot = findSpot(level, player, radius, force);
        if (spot == null) {
            return ControllerResult.failure("NO_SPOT_WITHIN_" + radius + (force ? "" : " (natural needs a dark spot)"));
        }
        Mob anomaly = spawn(level, Vec3.m_82539_(spot), player);
        if (anomaly == null) {
            return ControllerResult.failure("ADD_ENTITY_FAILED");
        }
        anomaly.m_6710_(player);
        player.m_7292_(new MobEffectInstance(MobEffects.f_216964_, DARKNESS_TICKS, 0, false, false));
        player.m_6330_(ModSounds.ANOMALIES_WHISPERING.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
        SignController.spawnFixedSignBehind(level, player, "The anomaly is here.");
        AlexHorrorMod.LOGGER.info("[AnomalyBridge] dark scene player={} force={} anomaly={}",
                player.m_6302_(), force, spot.m_123344_());
        return ControllerResult.success();
    }

    /** The farthest standable spot, radius down to half of it, round the player from behind. */
    @Nullable
    private static BlockPos findSpot(ServerLevel level, ServerPlayer player, int radius, boolean force) {
        BlockPos feet = player.m_20183_();
        for (int distance = radius; distance >= radius / 2; distance--) {
            for (int turn = 0; turn < 8; turn++) {
                double angle = Math.toRadians(player.m_146908_() + 180.0 + turn * 45.0);
                int x = feet.m_123341_() + (int) Math.round(-Math.sin(angle) * distance);
                int z = feet.m_123343_() + (int) Math.round(Math.cos(angle) * distance);
                for (int dy = 4; dy >= -8; dy--) {
                    BlockPos spot = new BlockPos(x, feet.m_123342_() + dy, z);
                    if (standable(level, spot) && (force || level.m_46462_() || !level.m_45527_(spot))) {
                        return spot;
                    }
                }
            }
        }
        return null;
    }
}
