package com.example.alexhorror;

import com.example.alexhorror.entity.AlexEntity;
import com.example.alexhorror.registry.ModEntities;
import com.example.alexhorror.registry.ModSounds;
import com.example.alexhorror.sign.CaveEntranceSigns;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The home replica: the blocks round the player's home (their respawn point, as the burning base finds it) are copied
 * high in the sky above it, with Alex standing still inside by the bed and a sign; the player hears her laugh echo, and
 * after two minutes, or when the server stops before then, the copy is gone.
 */
@Mod.EventBusSubscriber(modid = "alexhorror", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class HomeReplicaController {
    /**
     * The copied box is 13 × 8 × 13 blocks: 6 to each side of home, 1 below it and 6 above it.
     */
    private static final int RADIUS = 6;
    private static final int BELOW = 1;
    private static final int ABOVE = 6;
    /**
     * The copy sits 64 blocks above the original, so its lowest layer is at home y + 63.
     */
    private static final int HEIGHT = 64;
    /**
     * 2400 ticks is two minutes at 20 ticks a second.
     */
    private static final long DURATION_TICKS = 2400L;
    /** The player sees it: within this distance of their home, under open sky. */
    private static final double NEAR_HOME = 48.0;
    private static final String SIGN_LINE = "welcome home";

    private record Replica(String playerName, ServerLevel level, BlockPos min, BlockPos max, AlexEntity alex, long endTick) {
    }

    private static final Map<UUID, Replica> ACTIVE = ServerScopedState.clearedOnServerStop(new HashMap<>());

    private HomeReplicaController() {
    }

    public static boolean canTrigger(ServerPlayer player) {
        // The player must be in their respawn dimension and have open sky above the block over
        // their feet.
        BlockPos home = player.m_8961_();
        return !ACTIVE.containsKey(player.m_20148_()) && AlexWorldContext.isOverworldSurvivalPlayer(player) && home != null
                && player.m_8963_().equals(player.m_9236_().m_46472_())
                && player.m_20238_(Vec3.m_82512_(home)) <= NEAR_HOME * NEAR_HOME
                && player.m_9236_().m_45527_(player.m_20183_().m_7494_());
    }

    public static ControllerResult trigger(ServerPlayer player) {
        return canTrigger(player) ? forceTrigger(player) : ControllerResult.failure("INVALID_TARGET");
    }

    /** Without the event toggle and the survival-near-home-under-open-sky rule. */
    public static ControllerResult forceTrigger(ServerPlayer player) {
        if (ACTIVE.containsKey(player.m_20148_())) {
            return ControllerResult.failure("ALREADY_ACTIVE");
        }
        // This uses the respawn dimension's level, so forceTrigger works even when the player
        // stands elsewhere.
        ServerLevel level = player.m_20194_().m_129880_(player.m_8963_());
        BlockPos home = player.m_8961_();
        if (level == null || home == null) {
            return ControllerResult.failure("NO_HOME (the player has no bed or respawn point)");
        }
        BlockPos min = home.m_7918_(-RADIUS, -BELOW + HEIGHT, -RADIUS);
        BlockPos max = home.m_7918_(RADIUS, ABOVE + HEIGHT, RADIUS);
        // max y is home y + 70 and must stay below the level's height limit.
        if (max.m_123342_() >= level.m_151558_()) {
            return ControllerResult.failure("NO_ROOM_ABOVE (the copy would reach past the build limit)");
        }
        // Every position is checked before any block is placed, so a blocked sky changes nothing.
        // Alex is also created before the copy, for the same reason.
        for (BlockPos pos : BlockPos.m_121940_(min, max)) {
            if (!level.m_46859_(pos)) {
                return ControllerResult.failure("SKY_NOT_CLEAR (something is in the sky where the copy would go)");
            }
        }
        AlexEntity alex = ModEntities.ALEX.get().m_20615_(level);
        if (alex == null) {
            return ControllerResult.failure("CREATE_FAILED");
        }
        for (BlockPos pos : BlockPos.m_121940_(min, max)) {
            level.m_7731_(pos, level.m_8055_(pos.m_6625_(HEIGHT)), 3);
        }

        // The first side of the bed with standing room takes Alex, the next free one the sign.
        BlockPos bed = home.m_6630_(HEIGHT);
        Vec3 spot = null;
        // Sides are tried in a fixed order. If no side has ground for Alex, no sign is placed and
        // she stands on top of the bed.
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos beside = bed.m_121945_(direction);
            if (spot == null) {
                spot = AlexSpawnController.groundSpot(level, Vec3.m_82539_(beside), ModEntities.ALEX.get());
            } else if (level.m_46859_(beside) && CaveEntranceSigns.placeStandingSign(level, beside, Vec3.m_82512_(bed), SIGN_LINE)) {
                break;
            }
        }
        AlexSpawnController.face(alex, spot != null ? spot : Vec3.m_82539_(bed.m_7494_()), Vec3.m_82512_(bed));
        alex.m_21557_(true);
        alex.m_20331_(true);
        alex.m_20225_(true);
        alex.getPersistentData().m_128379_("suppress_laugh", true);
        level.m_7967_(alex);
        player.m_6330_(ModSounds.ALEX_ECHO_LAUGH.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
        // endTick is measured in the replica level's time, the same clock onServerTick compares
        // against.
        ACTIVE.put(player.m_20148_(), new Replica(player.m_6302_(), level, min, max, alex, level.m_46467_() + DURATION_TICKS));
        AlexHorrorMod.LOGGER.info("[HomeReplica] player={} home={} copy={} to {}", player.m_6302_(), home.m_123344_(),
                min.m_123344_(), max.m_123344_());
        return ControllerResult.success();
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || ACTIVE.isEmpty()) return;
        ACTIVE.entrySet().removeIf(entry -> {
            Replica replica = entry.getValue();
            if (replica.level().m_46467_() < replica.endTick()) {
                return false;
            }
            replica.alex().m_146870_();
            clear(replica.level(), replica.min(), replica.max());
            AlexHorrorMod.LOGGER.info("[HomeReplica] player={} the copy is gone", replica.playerName());
            return true;
        });
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // The entries stay in the map here; the map itself is cleared on server stop.
        for (Replica replica : ACTIVE.values()) {
            replica.alex().m_146870_();
            clear(replica.level(), replica.min(), replica.max());
        }
    }

    /**
     * Every non-air block in the box becomes air. This includes anything the player built in the
     * box, since the box was all air before the copy.
     */
    private static void clear(ServerLevel level, BlockPos min, BlockPos max) {
        for (BlockPos pos : BlockPos.m_121940_(min, max)) {
            if (!level.m_46859_(pos)) {
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
            }
        }
    }
}
