/*
 * Two scenes share one per-player map: BEHIND_YOU needs one turn and RIGHT_BEHIND_YOU needs two,
 * with a sound behind the player first. trigger and triggerRightBehind check the day-long cooldown
 * and pass to the force methods, which skip it; all four paths meet in start. start records a
 * Scene and spends the cooldown. The server tick then watches each Scene for turns, spawns Alex
 * through appear, and discards her after a second. spot picks where she may stand, both when
 * checking for room behind and when placing her in front of the new facing.
 */
package com.example.alexhorror;

import com.example.alexhorror.entity.AlexEntity;
import com.example.alexhorror.integration.AnomalyBridge;
import com.example.alexhorror.registry.ModEntities;
import com.example.alexhorror.registry.ModSounds;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Alex behind the player. BEHIND_YOU: in a cave, once the player turns round she is there. RIGHT_BEHIND_YOU: they hear
 * her right behind them; the first turn finds nothing, the second finds her. Either way she stands a moment and is gone.
 * After either, the player's chance of her is spent for a day (kept with the player); /resetchance gives it back.
 */
@Mod.EventBusSubscriber(modid = "alexhorror", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BehindYouController {
    private static final String LAST_TAG = "alexhorror_behind_you_last";
    /**
     * One in-game day of ticks; the last-trigger time is kept under LAST_TAG with the player, so
     * it lasts past a restart.
     */
    private static final long COOLDOWN_TICKS = 24000L;
    private static final int MIN_DISTANCE = 2;
    private static final int MAX_DISTANCE = 4;
    /**
     * 600 ticks, 30 s from the scene's start, counting the wait for both turns of RIGHT_BEHIND_YOU
     * together.
     */
    private static final int MAX_WAIT_TICKS = 600;
    /**
     * 20 ticks, one second, that Alex stays once she has appeared.
     */
    private static final int SEEN_TICKS = 20;

    /**
     * One running scene: the facing a turn is measured from, the turns still owed, a tick counter
     * that is set back to 0 when she appears, and Alex herself, null until she stands there.
     */
    private static final class Scene {
        private float yaw;
        private int turnsLeft;
        private int ticks;
        private AlexEntity alex;

        private Scene(float yaw, int turns) {
            this.yaw = yaw;
            this.turnsLeft = turns;
        }
    }

    private static final Map<UUID, Scene> ACTIVE = ServerScopedState.clearedOnServerStop(new HashMap<>());

    private BehindYouController() {
    }

    public static boolean canTrigger(ServerPlayer player) {
        return ready(player) && inCave(player) && spot(player, player.m_146908_() + 180.0F) != null;
    }

    /**
     * Same as canTrigger except no cave is needed for the heard-behind-you scene.
     */
    public static boolean canTriggerRightBehind(ServerPlayer player) {
        return ready(player) && spot(player, player.m_146908_() + 180.0F) != null;
    }

    public static ControllerResult trigger(ServerPlayer player) {
        return cooledDown(player) ? forceTrigger(player) : ControllerResult.failure("COOLDOWN");
    }

    public static ControllerResult triggerRightBehind(ServerPlayer player) {
        return cooledDown(player) ? forceTriggerRightBehind(player) : ControllerResult.failure("COOLDOWN");
    }

    /**
     * Skips the cooldown but not the cave test; unlike canTrigger, nothing here checks for an
     * overworld survival player.
     */
    public static ControllerResult forceTrigger(ServerPlayer player) {
        if (!inCave(player)) {
            return ControllerResult.failure("NOT_IN_CAVE (she only appears behind a player under rock)");
        }
        return start(player, 1);
    }

    public static ControllerResult forceTriggerRightBehind(ServerPlayer player) {
        return start(player, 2);
    }

    /** Gives the player their chance of Alex behind them back at once. */
    public static ControllerResult resetChance(ServerPlayer player) {
        EventCooldown.clear(player, LAST_TAG);
        return ControllerResult.success();
    }

    private static boolean ready(ServerPlayer player) {
        return AlexWorldContext.isOverworldSurvivalPlayer(player) && !ACTIVE.containsKey(player.m_20148_()) && cooledDown(player);
    }

    private static boolean cooledDown(ServerPlayer player) {
        return EventCooldown.over(player, LAST_TAG, COOLDOWN_TICKS);
    }

    private static boolean inCave(ServerPlayer player) {
        return CaveSilhouetteController.isCaveLike(player.m_284548_(), player.m_20183_());
    }

    /**
     * Shared by both scenes; turns is 1 for BEHIND_YOU and 2 for RIGHT_BEHIND_YOU.
     */
    private static ControllerResult start(ServerPlayer player, int turns) {
        if (ACTIVE.containsKey(player.m_20148_())) {
            return ControllerResult.failure("ALREADY_ACTIVE");
        }
        // Room is checked behind the player at the moment of the trigger; where she actually
        // appears is chosen again by appear after the turn.
        if (spot(player, player.m_146908_() + 180.0F) == null) {
            return ControllerResult.failure("NO_ROOM_BEHIND (no open floor " + MIN_DISTANCE + "-" + MAX_DISTANCE + " blocks behind the player)");
        }
        // The chance is spent before anything is seen, so a scene that times out or loses its
        // player still uses up the day.
        EventCooldown.spend(player, LAST_TAG);
        if (turns == 2) {
            // One block behind the player, along the reverse of their facing, so the sound comes
            // from straight behind.
            Vec3 behind = player.m_20182_().m_82549_(Vec3.m_82498_(0.0F, player.m_146908_() + 180.0F));
            player.m_284548_().m_6263_(null, behind.f_82479_, behind.f_82480_, behind.f_82481_, ModSounds.ALEX_BEHIND_YOU.get(),
                    SoundSource.HOSTILE, 1.0F, 1.0F);
        }
        ACTIVE.put(player.m_20148_(), new Scene(player.m_146908_(), turns));
        AlexHorrorMod.LOGGER.info("[BehindYou] started player={} event={}", player.m_6302_(), turns == 2 ? "RIGHT_BEHIND_YOU" : "BEHIND_YOU");
        return ControllerResult.success();
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.getServer() == null) return;
        // Returning true from this lambda ends the scene and takes it out of the map.
        ACTIVE.entrySet().removeIf(entry -> {
            ServerPlayer player = event.getServer().m_6846_().m_11259_(entry.getKey());
            Scene scene = entry.getValue();
            // A player gone from the server or no longer alive ends the scene, and an Alex already
            // standing is discarded with it.
            if (player == null || !player.m_6084_()) {
                if (scene.alex != null) scene.alex.m_146870_();
                return true;
            }
            scene.ticks++;
            // Once she is there, the 600-tick limit no longer applies; she is discarded when ticks
            // reaches 20, one second after appear reset it.
            if (scene.alex != null) {
                if (scene.ticks < SEEN_TICKS) return false;
                scene.alex.m_146870_();
                AlexHorrorMod.LOGGER.info("[BehindYou] player={} Alex is gone", player.m_6302_());
                return true;
            }
            if (scene.ticks > MAX_WAIT_TICKS) {
                AlexHorrorMod.LOGGER.info("[BehindYou] player={} never turned round", player.m_6302_());
                return true;
            }
            if (scene.turnsLeft > 0) {
                // Nothing happens until the player turns away from the stored facing; turnedRound
                // decides what counts as a turn.
                if (!AlexBoltController.turnedRound(scene.yaw, player.m_146908_())) return false;
                // The next turn is measured from this new facing, so for RIGHT_BEHIND_YOU the
                // second turn means turning back again: turnsLeft goes 2 to 1 (nothing there),
                // then 1 to 0.
                scene.yaw = player.m_146908_();
                if (--scene.turnsLeft > 0) {
                    AlexHorrorMod.LOGGER.info("[BehindYou] player={} turned round: nothing there", player.m_6302_());
                    return false;
                }
            }
            // Reached with turnsLeft at 0; if appear fails, ticks is not reset and appear is tried
            // again each tick until the 600-tick limit ends the scene.
            scene.alex = appear(player);
            if (scene.alex != null) scene.ticks = 0;
            return false;
        });
    }

    /** Alex right in front of the player's new facing, looking at them. */
    private static AlexEntity appear(ServerPlayer player) {
        // Uses the player's current facing, i.e. the direction they turned to, not the stored yaw.
        BlockPos spot = spot(player, player.m_146908_());
        ServerLevel level = player.m_284548_();
        AlexEntity alex = spot == null ? null : ModEntities.ALEX.get().m_20615_(level);
        if (alex == null) return null;
        alex.m_21557_(true);
        alex.m_20331_(true);
        alex.m_20225_(true);
        // Flag read through persistent data, kept with the entity, so this Alex stays quiet.
        alex.getPersistentData().m_128379_("suppress_laugh", true);
        AlexSpawnController.face(alex, Vec3.m_82539_(spot), player.m_146892_());
        // If the level refuses her, null is returned and the scene keeps waiting.
        if (!level.m_7967_(alex)) return null;
        AlexHorrorMod.LOGGER.info("[BehindYou] player={} turned round: Alex is there at {}", player.m_6302_(), spot.m_123344_());
        return alex;
    }

    /** The nearest open floor 2 to 4 blocks off along the yaw, in the player's sight. */
    private static BlockPos spot(ServerPlayer player, float yaw) {
        // A horizontal unit step along the yaw (pitch 0); the loop scales it to 2, 3 and 4 blocks,
        // so the nearest usable block wins.
        Vec3 along = Vec3.m_82498_(0.0F, yaw);
        for (int distance = MIN_DISTANCE; distance <= MAX_DISTANCE; distance++) {
            BlockPos feet = BlockPos.m_274446_(player.m_20182_().m_82549_(along.m_82490_(distance)));
            if (AnomalyBridge.standable(player.m_284548_(), feet)
                    && AlexSpawnController.hasLineOfSight(player, Vec3.m_82539_(feet).m_82520_(0.0D, 1.5D, 0.0D))) {
                return feet;
            }
        }
        return null;
    }
}
