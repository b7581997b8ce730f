/*
 * Plays a short run of footstep sounds that close in on one player from behind, sent as sound
 * packets only to that player. A trigger call checks the target, picks a gait, fixes a backward
 * direction from the player's horizontal look, plays the first step at once and stores per-player
 * progress in a shared map keyed by UUID. At the end of each server tick every map entry whose
 * time has come plays its next, closer step and is rescheduled with a jittered interval. Entries
 * are dropped when the player is gone, dead or removed, when a step fails, or after the last step,
 * which reports a footsteps sign; logout also clears the entry.
 */
package com.example.alexhorror;

import com.example.alexhorror.sign.AlexEventObservationService;
import com.example.alexhorror.sign.EventSigns;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Plays footsteps approaching from behind a player, heard only by that player; they stop
 * when the target dies or disconnects.
 */
@Mod.EventBusSubscriber(modid = "alexhorror", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class FootstepsBehindController {
    /**
     * Radius handed to the isolation check, which only applies in a multiplayer session.
     */
    private static final double ISOLATION_RADIUS = 24.0D;
    private static final float STEP_VOLUME = 0.45F;
    private static final float PITCH_SPREAD = 0.05F;
    /**
     * Number of blocks probed downward by floorStepSound, counting the start block itself.
     */
    private static final int FLOOR_SEARCH_DEPTH = 3;

    /**
     * Each gait sets its pick weight, the first distance behind the player, the step count, the
     * base ticks between steps and how much closer each step lands; RUSH plays at 5.0, 3.6, 2.2
     * and 0.8 blocks.
     */
    public enum Gait {
        BLIP(50, 3.0D, 3, 5, 1.0D),
        RUSH(25, 5.0D, 4, 6, 1.4D),
        STALK(25, 7.0D, 5, 8, 1.25D);

        final int weight;
        final double firstDistance;
        final int steps;
        final int intervalTicks;
        final double stride;

        Gait(int weight, double firstDistance, int steps, int intervalTicks, double stride) {
            this.weight = weight;
            this.firstDistance = firstDistance;
            this.steps = steps;
            this.intervalTicks = intervalTicks;
            this.stride = stride;
        }

        /**
         * Zero-based step index; no clamping, but with the listed values the last step of each
         * gait stays positive: BLIP 1.0, RUSH 0.8, STALK 2.0.
         */
        double distanceForStep(int stepIndex) {
            return this.firstDistance - (this.stride * stepIndex);
        }

        /**
         * The weights total 100, so a roll of 0 to 49 gives BLIP, 50 to 74 gives RUSH and 75 to 99
         * gives STALK.
         */
        static Gait pick(net.minecraft.util.RandomSource random) {
            int roll = random.m_188503_(BLIP.weight + RUSH.weight + STALK.weight);
            if (roll < BLIP.weight) return BLIP;
            return roll < BLIP.weight + RUSH.weight ? RUSH : STALK;
        }
    }

    /**
     * Holds at most one sequence per player, because trigger refuses a UUID that is already
     * present; the tick loop removes entries only through its iterator.
     */
    private static final Map<UUID, ActiveFootsteps> ACTIVE = ServerScopedState.clearedOnServerStop(new HashMap<>());

    private FootstepsBehindController() {
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Handling a single phase keeps each due step from playing twice in one tick.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = event.getServer();
        if (server == null || ACTIVE.isEmpty()) return;
        long now = server.m_129783_().m_46467_();
        Iterator<Map.Entry<UUID, ActiveFootsteps>> iterator = ACTIVE.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, ActiveFootsteps> entry = iterator.next();
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            ActiveFootsteps active = entry.getValue();
            // A missing, dead or removed target ends the sequence quietly, with no sign reported.
            if (player == null || !player.m_6084_() || player.m_213877_()) {
                iterator.remove();
                continue;
            }
            if (now < active.nextStepTick) continue;
            // playStep refuses only an out-of-range index, so this branch guards against state
            // that has gone wrong.
            if (!playStep(player, active)) {
                iterator.remove();
                continue;
            }
            active.stepIndex++;
            // The sign is reported only once every step of the gait has played.
            if (active.stepIndex >= active.gait.steps) {
                iterator.remove();
                EventSigns.happened(player, EventSigns.Kind.FOOTSTEPS);
            } else {
                active.nextStepTick = now + nextInterval(player, active.gait);
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Drops the entry at once; otherwise the next tick would drop it when the player
            // lookup comes back null.
            ACTIVE.remove(player.m_20148_());
        }
    }

    /**
     * Checks the same target, duplicate and floor rules as a normal trigger without starting
     * anything; the look-direction check happens only in trigger.
     */
    public static boolean canTrigger(ServerPlayer player) {
        if (!isEligibleTarget(player)) return false;
        if (ACTIVE.containsKey(player.m_20148_())) return false;
        return floorStepSound(player.m_284548_(), player.m_20097_()) != null;
    }

    /**
     * Skips the eligibility check only; the level, duplicate, floor and look checks still apply.
     */
    public static ControllerResult forceTrigger(ServerPlayer player) {
        return trigger(player, true, null);
    }

    public static ControllerResult forceTrigger(ServerPlayer player, Gait gait) {
        return trigger(player, true, gait);
    }

    public static ControllerResult trigger(ServerPlayer player) {
        return trigger(player, false, null);
    }

    private static ControllerResult trigger(ServerPlayer player, boolean debugBypass, Gait forcedGait) {
        if (player == null || !(player.m_9236_() instanceof ServerLevel level)) {
            return ControllerResult.failure("NOT_SERVER_LEVEL");
        }
        if (!debugBypass && !isEligibleTarget(player)) {
            return ControllerResult.failure("INVALID_TARGET");
        }
        if (ACTIVE.containsKey(player.m_20148_())) {
            return ControllerResult.failure("ALREADY_ACTIVE");
        }

        SoundEvent sound = floorStepSound(level, player.m_20097_());
        if (sound == null) {
            return ControllerResult.failure("UNSUPPORTED_FLOOR");
        }
        Vec3 look = player.m_20154_();
        // Drops the vertical part so the steps stay level; looking almost straight up or down
        // leaves a near-zero vector and fails.
        Vec3 flatLook = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        if (flatLook.m_82556_() < 0.0001D) return ControllerResult.failure("NO_LOOK_DIRECTION");
        // Unit vector opposite the facing: looking along +Z gives (0, 0, -1), so a STALK first
        // step lands 7 blocks toward -Z.
        Vec3 behindDir = flatLook.m_82541_().m_82490_(-1.0D);

        long now = level.m_46467_();
        Gait gait = forcedGait != null ? forcedGait : Gait.pick(level.f_46441_);
        ActiveFootsteps active = new ActiveFootsteps(gait, behindDir, sound, now);
        // Stored before playStep, which reads this state, and removed again if the first step
        // fails.
        ACTIVE.put(player.m_20148_(), active);

        if (!playStep(player, active)) {
            ACTIVE.remove(player.m_20148_());
            return ControllerResult.failure("PLAY_FAILED");
        }
        AlexEventObservationService.recordFootstepsBehindAudio(player, System.currentTimeMillis());
        // Step 0 has just played, so the tick loop resumes from the second step.
        active.stepIndex = 1;
        active.nextStepTick = now + nextInterval(player, gait);
        return ControllerResult.success();
    }

    private static boolean isEligibleTarget(ServerPlayer player) {
        if (!AlexWorldContext.isOverworldSurvivalPlayer(player)) return false;
        if (!player.m_6084_() || player.m_20159_() || player.m_21255_() || player.m_20072_()) return false;
        // With other players around, the target must also pass the isolation check within
        // ISOLATION_RADIUS.
        if (AlexWorldContext.isMultiplayerSession(player)
            && !AlexWorldContext.isPlayerIsolatedInBox(player.m_284548_(), player, ISOLATION_RADIUS)) {
            return false;
        }
        return true;
    }

    private static boolean playStep(ServerPlayer player, ActiveFootsteps active) {
        if (active.stepIndex < 0 || active.stepIndex >= active.gait.steps) return false;

        // Uses the player's current position each time, so the sound follows the player along the
        // fixed backward direction.
        Vec3 soundPos = player.m_20182_().m_82549_(active.behindDirection.m_82490_(active.gait.distanceForStep(active.stepIndex)));
        // Samples the floor half a block below the player's height at the sound spot; if none is
        // found there, the sound found under the player at trigger time is used.
        SoundEvent sound = floorStepSound(
            player.m_284548_(),
            BlockPos.m_274561_(soundPos.f_82479_, player.m_20186_() - 0.5D, soundPos.f_82481_)
        );
        if (sound == null) sound = active.fallbackSound;
        // Spreads the pitch evenly between 0.95 and 1.05.
        float pitch = 1.0F + ((player.m_217043_().m_188501_() * 2.0F - 1.0F) * PITCH_SPREAD);
        // Height is the player's own, so every step sounds level with the player.
        sendTargetedSound(player, sound, soundPos.f_82479_, player.m_20186_(), soundPos.f_82481_, pitch);
        AlexHorrorMod.LOGGER.debug(
            "[FootstepsBehind] player={} gait={} step={}/{} tick={} distance={} sound={}",
            player.m_36316_().getName(),
            active.gait,
            active.stepIndex + 1,
            active.gait.steps,
            player.m_9236_().m_46467_(),
            String.format(Locale.ROOT, "%.2f", active.gait.distanceForStep(active.stepIndex)),
            sound.m_11660_()
        );
        return true;
    }

    private static int nextInterval(ServerPlayer player, Gait gait) {
        // Adds -1, 0 or +1 tick: BLIP waits 4 to 6 ticks, STALK 7 to 9.
        return gait.intervalTicks + player.m_217043_().m_188503_(3) - 1;
    }

    /**
     * Sent only through this player's connection, so nobody else hears it; the HOSTILE source ties
     * its volume to that sound category.
     */
    private static void sendTargetedSound(ServerPlayer player, SoundEvent sound, double x, double y, double z, float pitch) {
        net.minecraft.core.Holder<SoundEvent> holder = BuiltInRegistries.f_256894_.m_263177_(sound);
        player.f_8906_.m_9829_(new ClientboundSoundPacket(
            holder,
            SoundSource.HOSTILE,
            x,
            y,
            z,
            STEP_VOLUME,
            pitch,
            player.m_9236_().f_46441_.m_188505_()
        ));
    }

    /**
     * Walks down from start through FLOOR_SEARCH_DEPTH blocks and returns the step sound of the
     * first block that is not air, holds no fluid and has a collision shape.
     */
    private static SoundEvent floorStepSound(ServerLevel level, BlockPos start) {
        for (int dy = 0; dy < FLOOR_SEARCH_DEPTH; dy++) {
            BlockPos pos = start.m_6625_(dy);
            // An unloaded position ends the search with no sound rather than loading terrain.
            if (!level.m_46749_(pos)) return null;
            BlockState state = level.m_8055_(pos);
            // First solid, fluid-free block with a collision shape gives the step sound; anything else is skipped.
            if (!state.m_60795_() && state.m_60819_().m_76178_() && !state.m_60812_(level, pos).m_83281_()) {
                return state.getSoundType(level, pos, null).m_56776_();
            }
        }
        return null;
    }

    /**
     * Mutable progress of one player's sequence; the gait, direction and fallback sound are fixed
     * when it starts.
     */
    private static final class ActiveFootsteps {
        private final Gait gait;
        private final Vec3 behindDirection;
        private final SoundEvent fallbackSound;
        /**
         * Zero-based index of the next step to play; equal to gait.steps means the sequence is
         * finished.
         */
        private int stepIndex;
        private long nextStepTick;

        private ActiveFootsteps(Gait gait, Vec3 behindDirection, SoundEvent fallbackSound, long nextStepTick) {
            this.gait = gait;
            this.behindDirection = behindDirection;
            this.fallbackSound = fallbackSound;
            this.nextStepTick = nextStepTick;
        }
    }
}
