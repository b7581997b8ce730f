package com.example.alexhorror;

import com.example.alexhorror.entity.DeformedAlexEntity;
import com.example.alexhorror.registry.ModEntities;
import com.example.alexhorror.sign.SignController;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Deformed Alex appearances:
 *
 * <ul>
 *   <li><b>Sighting</b> — in caves, or on the overworld surface at
 *       night, she is placed on dark, floored air 22-48 blocks away
 *       with a clear line of sight to the player.</li>
 *   <li><b>Reach</b> — once the player has sighted her, she can be
 *       placed 3.5-5 blocks behind the player to reach for them.</li>
 *   <li>After she has been seen, a warning sign is placed behind the
 *       player after a short delay, with a cooldown between warnings.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "alexhorror", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DeformedAlexController {

    public static final List<String> WARNING_LINES = List.of(
            "she wont stay idle for long",
            "she wont just watch forever");

    /** Warning delay after she is seen — ~40-90 seconds. */
    private static final long WARNING_MIN_DELAY_TICKS = 800L;
    private static final int WARNING_DELAY_SPREAD_TICKS = 1000;
    /** At most one warning per this interval per player. */
    private static final long WARNING_COOLDOWN_TICKS = 36000L;

    private static final Map<UUID, Long> WARNING_DUE = ServerScopedState.clearedOnServerStop(new HashMap<>());
    private static final Map<UUID, Long> LAST_WARNING = ServerScopedState.clearedOnServerStop(new HashMap<>());

    /** Reach Scare behind-player teleport distance. */
    private static final double REACH_DISTANCE = 4.5;
    /** Persistent tag: the player has already sighted her. */
    private static final String SIGHTED_TAG = "alexhorror_deformed_alex_sighted";

    /** Sighting teleport band and vertical tolerance. */
    private static final int MIN_DISTANCE = 22;
    private static final int MAX_DISTANCE = 48;
    private static final int MAX_HEIGHT_DIFFERENCE = 10;
    /** Candidate bearings (degrees) out from the player's yaw. */
    private static final int[] YAW_OFFSETS =
            {60, 75, 90, 105, 120, 140, 45};

    /** Near in-view fallback — still dark air with a clear line back
     *  to the player. */
    private static final int[] IN_VIEW_YAW_OFFSETS = {30, 15, 0};

    /** Dark-air limit: block (and, outside the night surface, sky)
     *  light at/below this on the cells of her body. */
    public static final int MAX_DARK_LIGHT = 3;

    /** Space checks trim this much off the top of her box, so a
     *  slightly low ceiling still counts as room. */
    private static final double HEADROOM_SLACK = 0.6;

    private DeformedAlexController() {
    }

    /** Observation hook: a player just saw her. Schedules at most one
     *  diary-style warning for later; the last warning's cooldown must
     *  have elapsed and no warning may already be pending. */
    public static void seenBy(ServerPlayer player) {
        if (player.getServer() == null) {
            return;
        }
        long now = player.getServer().getTickCount();
        Long last = LAST_WARNING.get(player.getUUID());
        if ((last != null && now - last < WARNING_COOLDOWN_TICKS)
                || WARNING_DUE.containsKey(player.getUUID())) {
            return;
        }
        WARNING_DUE.put(player.getUUID(), now + WARNING_MIN_DELAY_TICKS
                + player.getRandom().nextInt(WARNING_DELAY_SPREAD_TICKS));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || WARNING_DUE.isEmpty()) {
            return;
        }
        long now = event.getServer().getTickCount();
        WARNING_DUE.entrySet().removeIf(entry -> {
            if (now < entry.getValue()) {
                return false;
            }
            ServerPlayer player = event.getServer().getPlayerList().getPlayer(entry.getKey());
            if (player == null || !player.isAlive()) {
                return true;
            }
            String line = WARNING_LINES.get(player.getRandom().nextInt(WARNING_LINES.size()));
            boolean placed = SignController.spawnFixedSignBehind(player.serverLevel(), player, line);
            if (placed) {
                LAST_WARNING.put(player.getUUID(), now);
            }
            AlexHorrorMod.LOGGER.info("[DeformedAlexWarning] player={} line='{}' placed={}",
                    player.getScoreboardName(), line, placed);
            return true;
        });
    }

    // -- Sighting and reach ------------------------------------------

    /** Stability + findable dark spot. */
    public static boolean canTriggerSighting(ServerPlayer player) {
        return CaveSilhouetteController.isStableTarget(player)
                && scanSighting(player).spot() != null;
    }

    public static boolean canTriggerReach(ServerPlayer player) {
        return hasSighted(player)
                && CaveSilhouetteController.isStableTarget(player)
                && findReachSpot(player) != null;
    }

    public static void markSighted(ServerPlayer player) {
        CompoundTag persisted = player.getPersistentData()
                .getCompound("PlayerPersisted");
        persisted.putBoolean(SIGHTED_TAG, true);
        player.getPersistentData().put("PlayerPersisted", persisted);
    }

    static boolean hasSighted(ServerPlayer player) {
        return player.getPersistentData().getCompound("PlayerPersisted").getBoolean(SIGHTED_TAG);
    }

    /** Her reach scare, only for a steady player. */
    public static ControllerResult triggerReach(ServerPlayer player) {
        if (!CaveSilhouetteController.isStableTarget(player)) {
            return ControllerResult.failure("PLAYER_NOT_STEADY (in the air, swimming, riding, or hit in the last 10 s)");
        }
        return spawnReach(player);
    }

    public static ControllerResult forceReach(ServerPlayer player) {
        return spawnReach(player);
    }

    private static ControllerResult spawnReach(ServerPlayer player) {
        BlockPos spot = findReachSpot(player);
        if (spot == null) {
            return ControllerResult.failure("NO_ROOM_BEHIND (needs solid floor 3.5-5 blocks behind you and 4 blocks of headroom)");
        }
        DeformedAlexEntity alex = ModEntities.DEFORMED_ALEX.get().create(player.serverLevel());
        if (alex == null) {
            return ControllerResult.failure("CREATE_FAILED");
        }
        alex.moveTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, 0.0F, 0.0F);
        alex.reachFor(player);
        if (!player.serverLevel().addFreshEntity(alex)) {
            return ControllerResult.failure("SPAWN_REFUSED (a Strip-Mining Trap scene allows no other Alex)");
        }
        AlexHorrorMod.LOGGER.info("[DeformedAlexReach] player={} spot={}",
                player.getScoreboardName(), spot);
        return ControllerResult.success();
    }

    /** Floored spot 3.5-5 blocks behind the player (up to one block to
     *  either side, up to three blocks up or down) for her reach, or
     *  null when none has room. */
    private static BlockPos findReachSpot(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level)) {
            return null;
        }
        Vec3 look = player.getLookAngle();
        Vec3 back = new Vec3(-look.x, 0.0, -look.z);
        if (back.lengthSqr() < 1.0E-4) {
            back = Vec3.directionFromRotation(0.0F, player.getYRot() + 180.0F);
        }
        back = back.normalize();
        Vec3 side = new Vec3(-back.z, 0.0, back.x);
        for (double distance : new double[] {
                REACH_DISTANCE, REACH_DISTANCE - 0.5, REACH_DISTANCE + 0.5, REACH_DISTANCE - 1.0}) {
            for (double lateral : new double[] {0.0, 1.0, -1.0}) {
                BlockPos column = BlockPos.containing(player.position()
                        .add(back.scale(distance)).add(side.scale(lateral)));
                for (int dy : new int[] {0, 1, -1, 2, -2, 3, -3}) {
                    BlockPos spot = column.above(dy);
                    if (level.hasChunkAt(spot) && fits(level, spot)) {
                        return spot;
                    }
                }
            }
        }
        return null;
    }

    /** A cave sighting, only for a steady player. */
    public static ControllerResult triggerSighting(ServerPlayer player) {
        if (!CaveSilhouetteController.isStableTarget(player)) {
            return ControllerResult.failure("PLAYER_NOT_STEADY (in the air, swimming, riding, or hit in the last 10 s)");
        }
        return spawnSighting(player);
    }

    public static ControllerResult forceSighting(ServerPlayer player) {
        return spawnSighting(player);
    }

    private static ControllerResult spawnSighting(ServerPlayer player) {
        SightingScan scan = scanSighting(player);
        if (scan.spot() == null) {
            return ControllerResult.failure(scan.reason());
        }
        BlockPos spot = scan.spot();
        DeformedAlexEntity alex = ModEntities.DEFORMED_ALEX.get().create(player.serverLevel());
        if (alex == null) {
            return ControllerResult.failure("CREATE_FAILED");
        }
        alex.moveTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, 0.0F, 0.0F);
        alex.watchFrom(player);
        if (!player.serverLevel().addFreshEntity(alex)) {
            return ControllerResult.failure("SPAWN_REFUSED (a Strip-Mining Trap scene allows no other Alex)");
        }
        AlexHorrorMod.LOGGER.info("[DeformedAlexSighting] player={} spot={} distance={}",
                player.getScoreboardName(), spot,
                Math.round(Math.sqrt(player.blockPosition().distSqr(spot))));
        return ControllerResult.success();
    }

    /** Outcome of the dark-spot search; the reason string makes a
     *  failed forced trigger diagnosable instead of a silent no-op. */
    record SightingScan(BlockPos spot, String reason) {
    }

    /** Dark floored spot 22-48 blocks from the player: first off-view
     *  angles only, then a near in-view fallback (still 22+ blocks,
     *  dark, and with a clear line of sight back). */
    private static SightingScan scanSighting(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level) || level.dimension() != Level.OVERWORLD) {
            return new SightingScan(null, "NOT_OVERWORLD");
        }
        // Surface appearances are night-only: outside caves the player
        // must stand under open sky at night.
        boolean nightOutside = !level.isDay()
                && level.canSeeSky(player.blockPosition().above());
        if (!nightOutside && !CaveSilhouetteController.isCaveLike(level, player.blockPosition())) {
            return new SightingScan(null, "NOT_CAVE_OR_NIGHT (she appears in caves, or on the surface only at night)");
        }
        Vec3 eye = player.getEyePosition();
        int side = level.random.nextBoolean() ? 1 : -1;
        int open = 0;
        int lit = 0;
        int hidden = 0;
        for (int[] offsets : new int[][] {YAW_OFFSETS, IN_VIEW_YAW_OFFSETS}) {
            for (int distance = MAX_DISTANCE; distance >= MIN_DISTANCE; distance -= 2) {
                for (int offset : offsets) {
                    for (int sign : new int[] {side, -side}) {
                        double radians = Math.toRadians(player.getYRot() + sign * offset);
                        Vec3 horizontal = player.position()
                                .add(-Math.sin(radians) * distance, 0.0, Math.cos(radians) * distance);
                        BlockPos column = BlockPos.containing(horizontal);
                        // dy runs 0, 1, -1, 2, -2, ... within the height tolerance
                        for (int dy = 0; dy <= MAX_HEIGHT_DIFFERENCE; dy = dy <= 0 ? 1 - dy : -dy) {
                            BlockPos spot = column.above(dy);
                            if (level.hasChunkAt(spot) && fits(level, spot)) {
                                open++;
                                if (isDark(level, spot, nightOutside)) {
                                    if (canSee(level, player, eye, spot)) {
                                        return new SightingScan(spot, "");
                                    }
                                    hidden++;
                                } else {
                                    lit++;
                                }
                            }
                        }
                    }
                }
            }
        }
        return new SightingScan(null, String.format(Locale.ROOT,
                "NO_DARK_SPOT (open spots 22-48 blocks away: %d, too bright: %d, no clear view to you: %d)",
                open, lit, hidden));
    }

    /** Standing room: sturdy floor, no fluid at her feet, and her box,
     *  trimmed at the top by {@link #HEADROOM_SLACK}, free of solids. */
    private static boolean fits(ServerLevel level, BlockPos spot) {
        BlockPos floor = spot.below();
        if (!level.getBlockState(floor).isFaceSturdy(level, floor, Direction.UP)) {
            return false;
        }
        if (!level.getFluidState(spot).isEmpty()) {
            return false;
        }
        AABB body = ModEntities.DEFORMED_ALEX.get()
                .getAABB(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5);
        return level.noCollision(body.contract(0.0, HEADROOM_SLACK, 0.0));
    }

    /** Block and sky light at/below {@link #MAX_DARK_LIGHT} on four
     *  cells from her feet up; the sky check is skipped for the
     *  night-surface case. */
    private static boolean isDark(ServerLevel level, BlockPos spot, boolean nightOutside) {
        for (int y = 0; y <= 3; y++) {
            BlockPos pos = spot.above(y);
            if (level.getBrightness(LightLayer.BLOCK, pos) > MAX_DARK_LIGHT) {
                return false;
            }
            if (!nightOutside
                    && level.getBrightness(LightLayer.SKY, pos) > MAX_DARK_LIGHT) {
                return false;
            }
        }
        return true;
    }

    /** Nearest standing height to {@code baseY} (within three blocks up
     *  or down) with a sturdy floor, no fluid at her feet and room for
     *  her box; null when there is none. */
    public static Double standY(Level level, double x, double baseY, double z) {
        int base = (int) Math.floor(baseY);
        for (int dy : new int[] {0, 1, -1, 2, -2, 3, -3}) {
            int y = base + dy;
            BlockPos floor = BlockPos.containing(x, y - 1, z);
            if (!level.getBlockState(floor).isFaceSturdy(level, floor, Direction.UP)) {
                continue;
            }
            if (!level.getFluidState(BlockPos.containing(x, y, z)).isEmpty()) {
                continue;
            }
            AABB body = ModEntities.DEFORMED_ALEX.get().getAABB(x, y, z);
            if (level.noCollision(body.contract(0.0, HEADROOM_SLACK, 0.0))) {
                return (double) y;
            }
        }
        return null;
    }

    private static boolean canSee(ServerLevel level, ServerPlayer player,
                                  Vec3 eye, BlockPos spot) {
        Vec3 chest = Vec3.atBottomCenterOf(spot)
                .add(0.0, 2.6, 0.0);
        return level.clip(new ClipContext(
                eye, chest, ClipContext.Block.VISUAL,
                ClipContext.Fluid.NONE, player)).getType()
                == HitResult.Type.MISS;
    }
}
