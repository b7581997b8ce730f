/*
 * Drives the timed "Cave noise." sign from the server tick. Every 5 ticks it advances each pending
 * watch, and every 1200 ticks it rolls once for each eligible player to place a new sign.
 * Placement stores the sign in WATCHING, clears READ_AT and stamps LAST_PLACED. watch moves a
 * player from unread to read by setting READ_AT, then plays the sound and ends the watch. All
 * three maps are keyed by player UUID.
 */
package com.example.alexhorror.sign;

import com.example.alexhorror.AlexHorrorMod;
import com.example.alexhorror.ServerScopedState;
import com.example.alexhorror.config.DiscLootConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * A rare sign reading "Cave noise." placed just behind the player. If the player
 * reads it (within 12 blocks, looking within 15 degrees, clear line of sight)
 * before the watch expires, an ambient sound plays about a second later.
 */
@Mod.EventBusSubscriber(modid = "alexhorror", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CaveNoiseSign {
	static final String TEXT = "Cave noise.";

	private static final int ROLL_INTERVAL_TICKS = 1200; // 1 min
	private static final double CHANCE_PER_ROLL = 1.0 / 45.0; // ~1 per 45 min while online
	private static final long COOLDOWN_TICKS = 72000L; // 1 hour per player
	private static final long WATCH_TICKS = 36000L; // 30 min to be read
	private static final long SOUND_DELAY_TICKS = 20L; // 1s after reading

	/**
	 * placedTick is compared with gameTime so the watch expires after WATCH_TICKS.
	 */
	private record Placed(ResourceKey<Level> dimension, BlockPos pos, long placedTick) {
	}

	/** Placed signs awaiting a read, by player. */
	private static final Map<UUID, Placed> WATCHING = ServerScopedState.clearedOnServerStop(new HashMap<>());
	/**
	 * Last placement tick for each player, kept after a watch ends so the one-hour cooldown still
	 * applies to rolled placements.
	 */
	private static final Map<UUID, Long> LAST_PLACED = ServerScopedState.clearedOnServerStop(new HashMap<>());
	/** Reading detected at this tick; the sound fires once SOUND_DELAY_TICKS pass. */
	private static final Map<UUID, Long> READ_AT = ServerScopedState.clearedOnServerStop(new HashMap<>());

	/**
	 * Counts END-phase ticks, and both cadences are taken modulo this counter, not game time.
	 */
	private static int ticks;

	private CaveNoiseSign() {
	}

	/**
	 * Skips the roll, cooldown, area limit and existing-watch checks, and returns whether a sign
	 * was placed; a success replaces any current watch for this player.
	 */
	public static boolean forcePlace(ServerPlayer player) {
		return place(player);
	}

	@SubscribeEvent
	public static void onServerTick(TickEvent.ServerTickEvent event) {
		if (event.phase != TickEvent.Phase.END) {
			return;
		}
		ticks++;
		long gameTime = event.getServer().m_129921_();

		if (ticks % 5 == 0 && !WATCHING.isEmpty()) {
			// removeIf lets watch decide removal directly, and a null player ends the watch.
			WATCHING.entrySet().removeIf(entry -> {
				ServerPlayer player = event.getServer().m_6846_().m_11259_(entry.getKey());
				return watch(player, entry.getValue(), gameTime);
			});
		}

		if (ticks % ROLL_INTERVAL_TICKS != 0) {
			return;
		}
		for (ServerPlayer player : event.getServer().m_6846_().m_11314_()) {
			// Players with a sign still pending are skipped, so each player has at most one watch.
			if (!player.m_6084_() || player.m_5833_() || WATCHING.containsKey(player.m_20148_())) {
				continue;
			}
			Long last = LAST_PLACED.get(player.m_20148_());
			if (last != null && gameTime - last < COOLDOWN_TICKS) {
				continue;
			}
			// The chance is scaled when the roll happens: with a scale of 2 it becomes 2/45 per
			// roll.
			if (player.m_217043_().m_188500_() >= CHANCE_PER_ROLL * DiscLootConfig.signRateScale()) {
				continue;
			}
			// This is the same area limit that place updates through SignAreaLimit.record.
			if (!SignAreaLimit.allows(player.m_284548_(), player.m_20182_())) {
				continue;
			}
			place(player);
		}
	}

	/** Returns true when the watch ends: player gone, expired, sign gone, or sound played. */
	private static boolean watch(ServerPlayer player, Placed placed, long gameTime) {
		// A null player or a watch older than WATCH_TICKS ends it whatever the read state.
		if (player == null || gameTime - placed.placedTick() > WATCH_TICKS) {
			return true;
		}
		Long readAt = READ_AT.get(player.m_20148_());
		if (readAt != null) {
			// Example: read at tick 1000, so the sound plays on the first 5-tick check at or after
			// tick 1020.
			if (gameTime - readAt < SOUND_DELAY_TICKS) {
				return false;
			}
			READ_AT.remove(player.m_20148_());
			// The sound plays only for a living player, but the watch ends either way.
			if (player.m_6084_()) {
				player.m_6330_(SoundEvents.f_11689_.m_203334_(), SoundSource.AMBIENT, 1.0F, 1.0F);
			}
			return true;
		}
		// While the player is dead or in another dimension the watch waits, still subject to
		// expiry.
		if (!player.m_6084_() || player.m_9236_().m_46472_() != placed.dimension()) {
			return false;
		}
		ServerLevel level = player.m_284548_();
		if (!(level.m_7702_(placed.pos()) instanceof SignBlockEntity)) {
			return true; // sign broken or replaced
		}
		if (!SignObservationTracker.reads(player, placed.pos())) {
			return false;
		}
		READ_AT.put(player.m_20148_(), gameTime);
		AlexHorrorMod.LOGGER.info("[CaveNoiseSign] read player={} pos={}", player.m_6302_(), placed.pos());
		return false;
	}

	private static boolean place(ServerPlayer player) {
		if (!(player.m_9236_() instanceof ServerLevel level)) {
			return false;
		}
		// Behind the player, out of view.
		Vec3 look = player.m_20154_();
		// The look vector is flattened and reversed, then normalized, so the distance is measured
		// along the ground.
		Vec3 behind = new Vec3(-look.f_82479_, 0.0, -look.f_82481_).m_82541_();
		// Tries 3, then 2, then 4 blocks back, and at each distance heights 0, +1, -1, +2, -2,
		// taking the first spot that passes the checks and takes a sign.
		for (double distance : new double[] {3.0, 2.0, 4.0}) {
			BlockPos column = BlockPos.m_274446_(player.m_20182_().m_82549_(behind.m_82490_(distance)));
			for (int dy : new int[] {0, 1, -1, 2, -2}) {
				BlockPos pos = column.m_6630_(dy);
				if (!level.m_46859_(pos) || !level.m_46859_(pos.m_7494_())
					|| !level.m_6425_(pos).m_76178_()
					|| !level.m_8055_(pos.m_7495_()).m_60783_(level, pos.m_7495_(), Direction.UP)) {
					continue;
				}
				// A failed placement moves on to the next candidate instead of giving up.
				if (!CaveEntranceSigns.placeStandingSign(level, pos, player.m_20182_(), TEXT)) {
					continue;
				}
				long gameTime = player.m_20194_().m_129921_();
				WATCHING.put(player.m_20148_(), new Placed(level.m_46472_(), pos, gameTime));
				// Clears a read left over from an earlier sign so it cannot set off the sound for
				// this one.
				READ_AT.remove(player.m_20148_());
				LAST_PLACED.put(player.m_20148_(), gameTime);
				SignAreaLimit.record(level, Vec3.m_82512_(pos));
				AlexHorrorMod.LOGGER.info("[CaveNoiseSign] placed player={} pos={}", player.m_6302_(), pos);
				return true;
			}
		}
		// No candidate worked, so no map is changed and the cooldown is not used up.
		return false;
	}
}
