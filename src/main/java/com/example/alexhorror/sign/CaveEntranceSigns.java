/*
 * Places warning signs at cave mouths near players on a server, on a random chance per cave. Every
 * 100 server ticks it checks each player who is off cooldown and passes the state checks. For
 * each, it searches rings around them for an open floor cell that leads into a covered tunnel and
 * that the player can see, then rolls once per cave region. A successful placement writes one of
 * LINES onto a standing sign facing the player and starts that player's cooldown. forcePlace uses
 * the same search and placement but skips the cooldown, area limit and roll.
 */
package com.example.alexhorror.sign;

import com.example.alexhorror.AlexHorrorMod;
import com.example.alexhorror.ServerScopedState;
import com.example.alexhorror.config.DiscLootConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "alexhorror", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CaveEntranceSigns {
	/**
	 * One line is picked per sign with a random index bounded by the list size, then centred by
	 * layout.
	 */
	static final List<String> LINES = List.of("turn back", "do not enter", "dont go in there", "stay out");

	private static final int SCAN_INTERVAL_TICKS = 100;
	private static final long COOLDOWN_TICKS = 24000L; // 20 minutes per player
	private static final double CHANCE_PER_CAVE = 0.35;
	private static final int MIN_DISTANCE = 10;
	private static final int MAX_DISTANCE = 28;
	private static final int MAX_HEIGHT_DIFFERENCE = 12;
	private static final int TUNNEL_DEPTH = 7;
	private static final double OUT_OF_VIEW_DEGREES = 60.0;

	/**
	 * Holds the game time of each player's last successful placement; only a placement that
	 * succeeds writes here.
	 */
	private static final Map<UUID, Long> LAST_SIGN =
		ServerScopedState.clearedOnServerStop(new HashMap<>());
	/**
	 * Holds, per player UUID, the caveKey of every region already rolled for that player, so each
	 * 8-block region gets one roll per player.
	 */
	private static final Map<UUID, Set<Long>> ROLLED_CAVES =
		ServerScopedState.clearedOnServerStop(new HashMap<>());

	/**
	 * Shared by all players and counted only on END phases, so the scan runs once per
	 * SCAN_INTERVAL_TICKS ticks overall, not per player.
	 */
	private static int scanTicks;

	private CaveEntranceSigns() {
	}

	@SubscribeEvent
	public static void onServerTick(TickEvent.ServerTickEvent event) {
		if (event.phase != TickEvent.Phase.END || ++scanTicks < SCAN_INTERVAL_TICKS) {
			return;
		}
		scanTicks = 0;
		long gameTime = event.getServer().m_129921_();
		for (ServerPlayer player : event.getServer().m_6846_().m_11314_()) {
			Long last = LAST_SIGN.get(player.m_20148_());
			if (last != null && gameTime - last < COOLDOWN_TICKS) {
				continue;
			}
			if (!player.m_6084_() || player.m_5833_() || player.m_20072_()
				|| !(player.m_9236_() instanceof ServerLevel level)
				|| level.m_46472_() != Level.f_46428_
				|| !level.m_45527_(player.m_20183_().m_7494_())) {
				continue;
			}
			// A player who fails any check above is skipped before ROLLED_CAVES is touched, so no
			// cave is used up for them.
			Mouth mouth = findMouth(level, player, false);
			// The area limit is checked before the cave is marked, so a cave refused here can
			// still be rolled on a later scan.
			if (mouth == null || !SignAreaLimit.allows(level, Vec3.m_82512_(mouth.signPos()))) {
				continue;
			}

			Set<Long> rolled = ROLLED_CAVES.computeIfAbsent(player.m_20148_(), key -> new HashSet<>());
			// The region is marked before the roll, so a failed roll is final for that player and
			// region.
			if (!rolled.add(caveKey(mouth.signPos()))) {
				continue;
			}
			// With a scale of 1 the threshold is 0.35, so about 35% of new regions get a sign. A
			// scale of about 2.86 or more pushes the threshold past every possible roll.
			if (player.m_217043_().m_188500_() >= CHANCE_PER_CAVE * DiscLootConfig.signRateScale()) {
				continue;
			}
			if (place(level, player, mouth)) {
				LAST_SIGN.put(player.m_20148_(), gameTime);
			}
		}
	}

	/**
	 * Searches every direction and bypasses the cooldown, area limit, region marking and roll. It
	 * returns false if no mouth is found or placement fails.
	 */
	public static boolean forcePlace(ServerPlayer player) {
		if (!(player.m_9236_() instanceof ServerLevel level)) {
			return false;
		}
		Mouth mouth = findMouth(level, player, true);
		return mouth != null && place(level, player, mouth);
	}

	static Mouth findMouth(ServerLevel level, ServerPlayer player, boolean anyDirection) {
		Vec3 eye = player.m_146892_();
		Vec3 look = player.m_20154_();

		// Searches nearest first: 10 rings from 10 to 28 blocks, each sampled at 36 angles. The
		// first column that qualifies is returned.
		for (int distance = MIN_DISTANCE; distance <= MAX_DISTANCE; distance += 2) {
			for (int degrees = 0; degrees < 360; degrees += 10) {
				double radians = Math.toRadians(degrees);
				BlockPos column = BlockPos.m_274561_(
					player.m_20185_() + Math.cos(radians) * distance,
					player.m_20186_(),
					player.m_20189_() + Math.sin(radians) * distance
				);
				if (!level.m_46749_(column)) {
					continue;
				}
				BlockPos spot = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, column);
				if (Math.abs(spot.m_123342_() - player.m_146904_()) > MAX_HEIGHT_DIFFERENCE) {
					continue;
				}
				Vec3 signCenter = Vec3.m_82539_(spot).m_82520_(0.0, 0.8, 0.0);
				// Unless anyDirection is set, the sign spot must be at least 60 degrees off the
				// player's horizontal look direction.
				if (!anyDirection && horizontalAngle(look, signCenter.m_82546_(eye)) < OUT_OF_VIEW_DEGREES) {
					continue;
				}
				for (Direction inward : Direction.Plane.HORIZONTAL) {
					if (isEntrance(level, spot, inward) && canSee(level, player, eye, signCenter)) {
						return new Mouth(spot, inward);
					}
				}
			}
		}
		return null;
	}

	static boolean isEntrance(ServerLevel level, BlockPos spot, Direction inward) {
		// The spot and the cell above it must both be open, and the floor must pass the
		// upward-face check, so a standing sign has room and support.
		if (!passable(level, spot) || !passable(level, spot.m_7494_())) {
			return false;
		}
		BlockPos floor = spot.m_7495_();
		if (!level.m_8055_(floor).m_60783_(level, floor, Direction.UP)) {
			return false;
		}

		// Walk inward up to TUNNEL_DEPTH cells; past the first, each must be out of the sky under natural rock.
		BlockPos cell = spot;
		for (int depth = 1; depth <= TUNNEL_DEPTH; depth++) {
			BlockPos next = null;
			// Each step prefers a level cell, then one down, one up, then two down. This lets the
			// walk follow a tunnel that slopes.
			for (int dy : new int[] {0, -1, 1, -2}) {
				BlockPos candidate = cell.m_121945_(inward).m_6630_(dy);
				if (passable(level, candidate) && passable(level, candidate.m_7494_())) {
					next = candidate;
					break;
				}
			}
			if (next == null || !level.m_46749_(next)) {
				return false;
			}
			cell = next;
			if (depth >= 2) {
				if (level.m_45527_(cell)) {
					return false;
				}
				if (!isNaturalRoof(level, cell)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Needs both an empty fluid result and the block-state test. isNaturalRoof uses the same
	 * block-state test but without the fluid check.
	 */
	private static boolean passable(ServerLevel level, BlockPos pos) {
		BlockState state = level.m_8055_(pos);
		return level.m_6425_(pos).m_76178_()
			&& (state.m_60795_() || state.m_247087_());
	}

	private static boolean isNaturalRoof(ServerLevel level, BlockPos cell) {
		// Only the first non-open block from 2 to 5 above the cell decides the result. If all four
		// are open, the roof does not count.
		for (int y = 2; y <= 5; y++) {
			BlockState state = level.m_8055_(cell.m_6630_(y));
			if (state.m_60795_() || state.m_247087_()) {
				continue;
			}
			// Natural cave rock/ore, not a constructed ceiling (planks, brick, stairs, ...).
			return state.m_204336_(BlockTags.f_13061_)
				|| state.m_204336_(BlockTags.f_144274_)
				|| state.m_60713_(Blocks.f_49994_)
				|| state.m_204336_(BlockTags.f_13029_)
				|| state.m_204336_(BlockTags.f_198156_)
				|| state.m_60713_(Blocks.f_50062_)
				|| state.m_204336_(BlockTags.f_144262_)
				|| state.m_204336_(BlockTags.f_144258_)
				|| state.m_204336_(BlockTags.f_144264_);
		}
		return false;
	}

	private static boolean canSee(ServerLevel level, ServerPlayer player, Vec3 eye, Vec3 target) {
		var clip = level.m_45547_(new ClipContext(
			eye, target, ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, player
		));
		// Any block hit along the visual ray, with fluids ignored, counts as blocked.
		return clip.m_6662_() == HitResult.Type.MISS;
	}

	private static boolean place(ServerLevel level, ServerPlayer player, Mouth mouth) {
		BlockPos pos = mouth.signPos();
		String line = LINES.get(player.m_217043_().m_188503_(LINES.size()));
		if (!placeStandingSign(level, pos, player.m_20182_(), line)) {
			return false;
		}
		SignAreaLimit.record(level, Vec3.m_82512_(pos));
		AlexHorrorMod.LOGGER.info(
			"[CaveEntranceSign] player={} pos={} inward={} line='{}'",
			player.m_6302_(), pos, mouth.inward(), line
		);
		return true;
	}

	public static boolean placeStandingSign(ServerLevel level, BlockPos pos, Vec3 faceToward, String text) {
		// Uses the named block if it is registered and is a StandingSignBlock; otherwise it falls
		// back to the default sign block.
		Block block = level.m_9598_().m_175515_(Registries.f_256747_)
			.m_6612_(ResourceLocation.fromNamespaceAndPath("ecologics", "flowering_azalea_sign"))
			.filter(StandingSignBlock.class::isInstance)
			.orElse(Blocks.f_50095_);
		BlockState state = block.m_49966_()
			.m_61124_(StandingSignBlock.f_56987_, rotationToward(Vec3.m_82539_(pos), faceToward));
		// If the state fails the placement check at pos, nothing is placed and false is returned.
		if (!state.m_60710_(level, pos)) {
			return false;
		}
		level.m_7731_(pos, state, 3);
		if (!(level.m_7702_(pos) instanceof SignBlockEntity sign)) {
			return false;
		}
		SignTextWriter.setLinesAndSync(level, pos, state, sign,
			layout(text).stream().map(Component::m_237113_).toArray(Component[]::new));
		return true;
	}

	/** Sign rotation that points its front toward {@code viewer}. */
	static int rotationToward(Vec3 sign, Vec3 viewer) {
		double degrees = Math.toDegrees(Mth.m_14136_(-(viewer.f_82479_ - sign.f_82479_), viewer.f_82481_ - sign.f_82481_));
		// There are 16 rotation steps of 22.5 degrees, rounded to the nearest step. For example,
		// 90 degrees gives floor(4.5) = 4, and -90 gives floor(-3.5) = -4, which the &15 wraps to
		// 12.
		return Mth.m_14107_(degrees / 22.5 + 0.5) & 15;
	}

	static List<String> layout(String text) {
		List<String> lines = SignTextLayout.wrapLines(text, 15, 4);
		List<String> padded = new ArrayList<>();
		// Centres the wrapped text in four rows. One line gives top 1, placing it in row 1. Two
		// lines fill rows 1 and 2, and three lines start at row 0.
		int top = (4 - lines.size()) / 2;
		for (int i = 0; i < 4; i++) {
			padded.add(i >= top && i - top < lines.size() ? lines.get(i - top) : "");
		}
		return padded;
	}

	private static double horizontalAngle(Vec3 a, Vec3 b) {
		Vec3 flatA = new Vec3(a.f_82479_, 0.0, a.f_82481_).m_82541_();
		Vec3 flatB = new Vec3(b.f_82479_, 0.0, b.f_82481_).m_82541_();
		// The dot product is clamped because rounding can push it slightly outside [-1, 1], which
		// would make acos return NaN.
		return Math.toDegrees(Math.acos(Mth.m_14008_(flatA.m_82526_(flatB), -1.0, 1.0)));
	}

	private static long caveKey(BlockPos pos) {
		// Shifting by 3 groups positions into 8-block cubes. For example, (17, 64, -3) becomes (2,
		// 8, -1), because the shift rounds negatives down.
		return BlockPos.m_121882_(pos.m_123341_() >> 3, pos.m_123342_() >> 3, pos.m_123343_() >> 3);
	}

	/**
	 * signPos is the open cell at the mouth where the sign stands. inward is the horizontal
	 * direction the tunnel walk took.
	 */
	record Mouth(BlockPos signPos, Direction inward) {
	}
}
