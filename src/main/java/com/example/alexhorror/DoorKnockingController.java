/*
 * Picks the closest shut door around a player, plays a knock at it, and then watches that door
 * each server tick. Opening the door (or losing it) ends the scene quietly. At 200 ticks a
 * pounding sound plays, and at 400 ticks a still-shut door ends the scene with the DOOR_NOT_OPENED
 * sign. A started knock records the game time in the player's persisted data, and the natural
 * entry refuses to start again until a day of ticks has passed or resetChance clears it. At most
 * one knock runs per player at a time.
 */
package com.example.alexhorror;

import com.example.alexhorror.registry.ModSounds;
import com.example.alexhorror.sign.EventSigns;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Someone knocks on the shut door nearest the player, and later pounds on it. Whoever opens it finds nobody; a door
 * left shut earns the "OPEN THE DOOR" sign. After a knock, the player's chance of another is spent for a day (kept
 * with the player); /resetdoorchance gives it back.
 */
@Mod.EventBusSubscriber(modid = "alexhorror", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DoorKnockingController {
    /**
     * Key under which EventCooldown stores the game time of the player's last knock.
     */
    private static final String LAST_TAG = "alexhorror_door_knock_last";
    /**
     * One full day of game time (20 minutes at 20 ticks per second).
     */
    private static final long COOLDOWN_TICKS = 24000L;
    private static final int RANGE = 16;
    /**
     * About 10 s after the knock, the pounding sound plays.
     */
    private static final int POUND_AFTER_TICKS = 200;
    /**
     * About 20 s after the knock, a door still shut counts as never opened.
     */
    private static final int GIVE_UP_AFTER_TICKS = 400;

    private static final class Knock {
        private final BlockPos door;
        private int ticks;

        private Knock(BlockPos door) {
            this.door = door;
        }
    }

    /**
     * One knock per player UUID, holding the door position and how many ticks it has waited.
     */
    private static final Map<UUID, Knock> ACTIVE = ServerScopedState.clearedOnServerStop(new HashMap<>());

    private DoorKnockingController() {
    }

    public static boolean canTrigger(ServerPlayer player) {
        // The natural check also requires a free slot, a spent cooldown and a shut door in range,
        // so the director never picks a knock that would fail.
        return AlexWorldContext.isOverworldSurvivalPlayer(player) && !ACTIVE.containsKey(player.m_20148_())
                && cooledDown(player) && nearestShutDoor(player) != null;
    }

    public static ControllerResult trigger(ServerPlayer player) {
        // The natural path honours the cooldown; forceTrigger skips that check but still spends
        // the cooldown when it starts.
        return cooledDown(player) ? forceTrigger(player) : ControllerResult.failure("COOLDOWN");
    }

    public static ControllerResult forceTrigger(ServerPlayer player) {
        if (ACTIVE.containsKey(player.m_20148_())) {
            return ControllerResult.failure("ALREADY_ACTIVE");
        }
        BlockPos door = nearestShutDoor(player);
        if (door == null) {
            return ControllerResult.failure("NO_DOOR_NEARBY (no shut door within " + RANGE + " blocks)");
        }
        // The cooldown is spent only after a door was found, so a failed attempt leaves the chance
        // intact.
        EventCooldown.spend(player, LAST_TAG);
        ACTIVE.put(player.m_20148_(), new Knock(door));
        play(player.m_284548_(), door, ModSounds.ALEX_KNOCKING.get());
        AlexHorrorMod.LOGGER.info("[DoorKnock] knocking player={} door={}", player.m_6302_(), door.m_123344_());
        return ControllerResult.success();
    }

    /** Gives the player their chance of a knock back at once. */
    public static ControllerResult resetChance(ServerPlayer player) {
        EventCooldown.clear(player, LAST_TAG);
        return ControllerResult.success();
    }

    private static boolean cooledDown(ServerPlayer player) {
        return EventCooldown.over(player, LAST_TAG, COOLDOWN_TICKS);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.getServer() == null) return;
        // Each entry returns true to end its scene: the player is offline, the door was opened or
        // is no longer a door, or the give-up time was reached.
        ACTIVE.entrySet().removeIf(entry -> {
            ServerPlayer player = event.getServer().m_6846_().m_11259_(entry.getKey());
            Knock knock = entry.getValue();
            if (player == null) return true;
            ServerLevel level = player.m_284548_();
            BlockState state = level.m_8055_(knock.door);
            // A door that was broken or replaced by another block also fails the doors tag and
            // ends the scene like an opened one.
            if (!state.m_204336_(BlockTags.f_13103_) || state.m_61143_(DoorBlock.f_52727_)) {
                AlexHorrorMod.LOGGER.info("[DoorKnock] player={} door opened: nobody there", player.m_6302_());
                return true;
            }
            knock.ticks++;
            // Equality rather than at-least makes the pounding play exactly once, on tick 200.
            if (knock.ticks == POUND_AFTER_TICKS) {
                play(level, knock.door, ModSounds.ALEX_POUNDING_DOOR.get());
                AlexHorrorMod.LOGGER.info("[DoorKnock] pounding player={} door={}", player.m_6302_(), knock.door.m_123344_());
            }
            if (knock.ticks < GIVE_UP_AFTER_TICKS) return false;
            AlexHorrorMod.LOGGER.info("[DoorKnock] player={} never opened the door", player.m_6302_());
            EventSigns.happened(player, EventSigns.Kind.DOOR_NOT_OPENED);
            return true;
        });
    }

    private static void play(ServerLevel level, BlockPos door, SoundEvent sound) {
        // The sound is centred in the door's block, from the hostile sound source.
        level.m_6263_(null, door.m_123341_() + 0.5D, door.m_123342_() + 0.5D, door.m_123343_() + 0.5D, sound, SoundSource.HOSTILE, 1.0F, 1.0F);
    }

    /** The nearest shut door within 16 blocks of the player (4 up or down). */
    private static BlockPos nearestShutDoor(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        BlockPos feet = player.m_20183_();
        BlockPos nearest = null;
        // The box is 33 by 9 by 33 blocks (9801 positions) around the feet; squared distances are
        // compared, which keeps the same order as real distances.
        for (BlockPos pos : BlockPos.m_121940_(feet.m_7918_(-RANGE, -4, -RANGE), feet.m_7918_(RANGE, 4, RANGE))) {
            BlockState state = level.m_8055_(pos);
            if (state.m_204336_(BlockTags.f_13103_) && !state.m_61143_(DoorBlock.f_52727_)
                    && (nearest == null || pos.m_123331_(feet) < nearest.m_123331_(feet))) {
                // The positions handed out by this iteration can be one reused mutable object, so
                // an immutable copy is kept.
                nearest = pos.m_7949_();
            }
        }
        return nearest;
    }
}
