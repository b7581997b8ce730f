/*
 * Makes lightning appear at a random point 6 to 14 blocks around an Overworld player. When the
 * player's spot counts as cave-like, it plays thunder to that player alone instead. canTrigger and
 * trigger add the world-context and player checks, while forceTrigger still refuses any level that
 * is not the Overworld. It fails when the level is wrong or the bolt cannot be created or added,
 * and succeeds otherwise.
 */
package com.example.alexhorror;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Lightning strikes a few blocks from a player (it burns and hurts nothing); a player underground, who could not see
 * it, hears the thunder instead.
 */
public final class LightningStrikeController {
    private static final double MIN_DISTANCE = 6.0D;
    private static final double MAX_DISTANCE = 14.0D;

    private LightningStrikeController() {
    }

    public static boolean canTrigger(ServerPlayer player) {
        return AlexWorldContext.isOverworldSurvivalPlayer(player) && player.m_6084_();
    }

    public static ControllerResult trigger(ServerPlayer player) {
        return canTrigger(player) ? forceTrigger(player) : ControllerResult.failure("INVALID_TARGET");
    }

    public static ControllerResult forceTrigger(ServerPlayer player) {
        if (!(player.m_9236_() instanceof ServerLevel level) || !level.m_46472_().equals(Level.f_46428_)) {
            return ControllerResult.failure("NOT_OVERWORLD (lightning only strikes in the overworld)");
        }
        // Underground no bolt is made at all, and the thunder sound alone still counts as success.
        if (CaveSilhouetteController.isCaveLike(level, player.m_20183_())) {
            player.m_6330_(SoundEvents.f_12090_, SoundSource.WEATHER, 1.0F, 1.0F);
            AlexHorrorMod.LOGGER.info("[LightningStrike] player={} underground: thunder", player.m_6302_());
            return ControllerResult.success();
        }

        // Angle and distance are both uniform, so a distance roll of 0.5 gives a point 10 blocks
        // away. The zero y is replaced by the surface height from the heightmap at that x and z.
        double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D;
        double distance = MIN_DISTANCE + level.f_46441_.m_188500_() * (MAX_DISTANCE - MIN_DISTANCE);
        BlockPos strike = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BlockPos.m_274561_(
                player.m_20185_() + Math.cos(angle) * distance, 0.0D, player.m_20189_() + Math.sin(angle) * distance));
        LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
        if (bolt == null) {
            return ControllerResult.failure("CREATE_FAILED");
        }
        Vec3 at = Vec3.m_82539_(strike);
        bolt.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0.0F, 0.0F);
        bolt.m_20874_(true);
        // The strike is logged and reported as a success only once the level accepts the bolt.
        if (!level.m_7967_(bolt)) {
            return ControllerResult.failure("SPAWN_FAILED");
        }
        AlexHorrorMod.LOGGER.info("[LightningStrike] player={} strike={}", player.m_6302_(), strike.m_123344_());
        return ControllerResult.success();
    }
}
