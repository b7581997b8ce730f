/*
 * Places Alex near a player for test commands, and runs a stalking Alex who follows from behind.
 * spawn and spawnCompare go through place, which takes a point from ahead, finds feet room there
 * with groundSpot, turns her toward the player's eyes with face, and adds her to the level.
 * forceStalker does the same 20 blocks behind and records her in STALKERS. At the end of each
 * server tick, onServerTick walks STALKERS, steering each stalk or ending it. hasLineOfSight is
 * also used by the window peek controller.
 */
package com.example.alexhorror;

import com.example.alexhorror.entity.AlexEntity;
import com.example.alexhorror.registry.ModEntities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Alex as the test commands place her in front of a player (plain, holding a poppy, the dark variant, or plain and dark
 * side by side to compare them), and Alex stalking a player from behind until they look at her. Also where the
 * creature events find standing room.
 */
@Mod.EventBusSubscriber(modid = "alexhorror", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AlexSpawnController {
    private static final double SPAWN_DISTANCE = 3.0;
    private static final double STALK_DISTANCE = 20.0;
    /**
     * STALK_KEEP is below STALK_DISTANCE, so a fresh stalker starts 20 blocks off, walks in until
     * within 12, then stops.
     */
    private static final double STALK_KEEP = 12.0;
    /**
     * Half-angle of the cone around the player's view. isLookedAt compares it as a cosine: 15
     * degrees gives about 0.966.
     */
    private static final double SEEN_DEGREES = 15.0;
    /**
     * 2400 ticks is about two minutes at 20 ticks a second. forceStalker adds it to game time to
     * get an absolute end tick.
     */
    private static final long STALK_MAX_TICKS = 2400L;
    /**
     * groundSpot tries these in order, so the column's own level wins. After that, each one-block
     * step up comes before the same step down, out to 4.
     */
    private static final int[] HEIGHT_OFFSETS = {0, 1, -1, 2, -2, 3, -3, 4, -4};

    /** How she looks when placed. */
    public enum Look { PLAIN, POPPY, DARK }

    /**
     * One per player. endTick is the level game time at which the stalk ends even if nothing else
     * ends it.
     */
    private record Stalk(AlexEntity alex, long endTick) {
    }

    /**
     * Keyed by player UUID, so each player has at most one stalk; forceStalker refuses a second.
     */
    private static final Map<UUID, Stalk> STALKERS = ServerScopedState.clearedOnServerStop(new HashMap<>());

    private AlexSpawnController() {
    }

    /**
     * aside 0 puts her straight ahead. The fresh list is thrown away because a single placement
     * has nothing to undo.
     */
    public static ControllerResult spawn(ServerPlayer player, Look look) {
        return place(player, 0.0, look, new ArrayList<>());
    }

    /** A plain Alex on the player's left and a dark one on their right. */
    public static ControllerResult spawnCompare(ServerPlayer player) {
        List<AlexEntity> placed = new ArrayList<>();
        ControllerResult result = place(player, -1.0, Look.PLAIN, placed);
        // The dark one is only tried once the plain one is placed.
        if (result.success) {
            result = place(player, 1.0, Look.DARK, placed);
        }
        // On any failure, whatever already went into placed gets m_146870_. If only the dark one
        // failed, that is the plain Alex, so the pair shows up whole or not at all.
        if (!result.success) {
            placed.forEach(Entity::m_146870_);
        }
        return result;
    }

    /**
     * She joins placed only after the level accepted her, so spawnCompare never calls m_146870_ on
     * an entity that was never added.
     */
    private static ControllerResult place(ServerPlayer player, double aside, Look look, List<AlexEntity> placed) {
        ServerLevel level = player.m_284548_();
        // ahead with turn 0 and aside -1 or 1 shifts one block left or right of the point 3 blocks
        // in front.
        Vec3 spot = groundSpot(level, ahead(player, 0.0F, SPAWN_DISTANCE, aside), ModEntities.ALEX.get());
        if (spot == null) {
            return ControllerResult.failure("NO_ROOM_IN_FRONT (needs standing room on solid ground " + (int) SPAWN_DISTANCE
                    + " blocks in front of you)");
        }
        AlexEntity alex = ModEntities.ALEX.get().m_20615_(level);
        if (alex == null) {
            return ControllerResult.failure("CREATE_FAILED");
        }
        face(alex, spot, player.m_146892_());
        if (look == Look.POPPY) {
            alex.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_41940_, 1));
        }
        // This is set for every look, so PLAIN and POPPY both pass false.
        alex.setDarkVariant(look == Look.DARK);
        if (!level.m_7967_(alex)) {
            return ControllerResult.failure("SPAWN_REFUSED (a Strip-Mining Trap scene allows no other Alex)");
        }
        placed.add(alex);
        AlexHorrorMod.LOGGER.info("[AlexSpawn] player={} look={} at {}", player.m_6302_(), look, BlockPos.m_274446_(spot).m_123344_());
        return ControllerResult.success();
    }

    /** Alex appears 20 blocks behind the player and follows them, keeping 12 blocks off, until they look at her. */
    public static ControllerResult forceStalker(ServerPlayer player) {
        // A running stalk for this player is refused, not replaced, so the first Alex stays
        // tracked.
        if (STALKERS.containsKey(player.m_20148_())) {
            return ControllerResult.failure("ALREADY_ACTIVE");
        }
        ServerLevel level = player.m_284548_();
        // A turn of 180 flips the facing, so the spot is 20 blocks straight behind.
        Vec3 spot = groundSpot(level, ahead(player, 180.0F, STALK_DISTANCE, 0.0), ModEntities.ALEX.get());
        if (spot == null) {
            return ControllerResult.failure("NO_ROOM_BEHIND (needs standing room on solid ground " + (int) STALK_DISTANCE
                    + " blocks behind you)");
        }
        AlexEntity alex = ModEntities.ALEX.get().m_20615_(level);
        if (alex == null) {
            return ControllerResult.failure("CREATE_FAILED");
        }
        face(alex, spot, player.m_146892_());
        alex.getPersistentData().m_128379_("suppress_laugh", true);
        if (!level.m_7967_(alex)) {
            return ControllerResult.failure("SPAWN_REFUSED (a Strip-Mining Trap scene allows no other Alex)");
        }
        // The end is fixed at spawn time. For example, spawned at game time 1000, she leaves at
        // 3400 unless something ends the stalk first.
        STALKERS.put(player.m_20148_(), new Stalk(alex, level.m_46467_() + STALK_MAX_TICKS));
        AlexHorrorMod.LOGGER.info("[AlexStalker] player={} at {}", player.m_6302_(), BlockPos.m_274446_(spot).m_123344_());
        return ControllerResult.success();
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per tick, in the END phase, and returns at once when there are no stalks.
        if (event.phase != TickEvent.Phase.END || STALKERS.isEmpty()) return;
        MinecraftServer server = event.getServer();
        Iterator<Map.Entry<UUID, Stalk>> stalks = STALKERS.entrySet().iterator();
        while (stalks.hasNext()) {
            Map.Entry<UUID, Stalk> entry = stalks.next();
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            AlexEntity alex = entry.getValue().alex();
            // The checks run in order. First, a player who is offline, fails m_6084_ or is in
            // another level than Alex, or an Alex failing m_6084_, ends it. Next comes being
            // looked at, then the time limit. The first check must come first because the later
            // ones dereference player.
            String end = player == null || !player.m_6084_() || player.m_9236_() != alex.m_9236_() || !alex.m_6084_() ? "player or Alex gone"
                    : isLookedAt(player, alex.m_146892_(), SEEN_DEGREES) ? "seen"
                    : alex.m_9236_().m_46467_() >= entry.getValue().endTick() ? "ended" : null;
            if (end != null) {
                alex.m_146870_();
                // The entry is removed through the iterator so the loop can keep walking the map.
                stalks.remove();
                AlexHorrorMod.LOGGER.info("[AlexStalker] player={} gone ({})", player == null ? entry.getKey() : player.m_6302_(), end);
                continue;
            }
            // She is re-aimed at the player's eyes every tick from where she stands now.
            face(alex, alex.m_20182_(), player.m_146892_());
            // Beyond 12 blocks she paths toward the player at speed 1.0. Within 12, navigation is
            // stopped so she holds her distance.
            if (alex.m_20270_(player) > STALK_KEEP) {
                alex.m_21573_().m_5624_(player, 1.0);
            } else {
                alex.m_21573_().m_26573_();
            }
        }
    }

    /** The point {@code distance} blocks from the player along their facing turned by {@code turn} degrees, {@code aside} to its right. */
    static Vec3 ahead(ServerPlayer player, float turn, double distance, double aside) {
        // forward has no vertical part. aside shifts along the perpendicular (-fz, 0, fx) times
        // aside. For example, forward (0,0,1) with aside 1 adds (-1,0,0).
        Vec3 forward = Vec3.m_82498_(0.0F, player.m_146908_() + turn);
        return player.m_20182_().m_82549_(forward.m_82490_(distance)).m_82520_(-forward.f_82481_ * aside, 0.0, forward.f_82479_ * aside);
    }

    /** Feet on solid ground in the column of {@code at}, the nearest within 4 blocks up or down with room for the type and no fluid. */
    @Nullable
    static Vec3 groundSpot(Level level, Vec3 at, EntityType<?> type) {
        EntityDimensions size = type.m_20680_();
        // The box is centred on at's x and z with half the type's width, and rises from the
        // block's bottom y by the type's height.
        double half = size.f_20377_ / 2.0;
        BlockPos column = BlockPos.m_274446_(at);
        for (int dy : HEIGHT_OFFSETS) {
            BlockPos feet = column.m_6630_(dy);
            // The first height passing all four checks wins. The result keeps at's fractional x
            // and z, while y snaps to the block bottom.
            if (level.m_46749_(feet) && level.m_8055_(feet.m_7495_()).m_280296_() && level.m_6425_(feet).m_76178_()
                    && level.m_45756_(null, new AABB(at.f_82479_ - half, feet.m_123342_(), at.f_82481_ - half,
                            at.f_82479_ + half, feet.m_123342_() + size.f_20378_, at.f_82481_ + half))) {
                return new Vec3(at.f_82479_, feet.m_123342_(), at.f_82481_);
            }
        }
        // null when none of the nine heights pass; callers turn that into a NO_ROOM failure.
        return null;
    }

    /** Stands the entity at {@code feet} turned, body and head, toward {@code target}. */
    static void face(Entity entity, Vec3 feet, Vec3 target) {
        // Angles are measured from her eye height above feet, so she looks level at eyes at the
        // same height.
        Vec3 eye = feet.m_82520_(0.0, entity.m_20192_(), 0.0);
        Vec3 to = target.m_82546_(eye);
        float yaw = yawToward(eye, target);
        // The angle is negated, so a target above her eyes gives a negative pitch. For example, 1
        // up and 1 across gives -45.
        float pitch = (float) -Math.toDegrees(Math.atan2(to.f_82480_, Math.sqrt(to.f_82479_ * to.f_82479_ + to.f_82481_ * to.f_82481_)));
        entity.m_7678_(feet.f_82479_, feet.f_82480_, feet.f_82481_, yaw, pitch);
        entity.m_5616_(yaw);
        entity.m_5618_(yaw);
    }

    /** The yaw, in degrees, of one looking from {@code from} toward {@code to}. */
    static float yawToward(Vec3 from, Vec3 to) {
        // This is atan2(-dx, dz): a target straight along +z gives 0, and one along -x gives 90.
        return (float) Math.toDegrees(Math.atan2(-(to.f_82479_ - from.f_82479_), to.f_82481_ - from.f_82481_));
    }

    static boolean hasLineOfSight(ServerPlayer player, Vec3 point) {
        // Uses VISUAL block shapes and ignores fluids. Only a MISS, meaning nothing was hit before
        // point, counts as sight.
        return player.m_9236_().m_45547_(new ClipContext(player.m_146892_(), point, ClipContext.Block.VISUAL,
                ClipContext.Fluid.NONE, player)).m_6662_() == HitResult.Type.MISS;
    }

    /** Within {@code degrees} of where the player looks, with nothing in between. */
    static boolean isLookedAt(ServerPlayer player, Vec3 point, double degrees) {
        Vec3 to = point.m_82546_(player.m_146892_()).m_82541_();
        // The dot product is compared with cos(degrees) to test the angle. The && means the ray
        // cast only runs once the angle test has passed.
        return player.m_20154_().m_82526_(to) >= Math.cos(Math.toRadians(degrees)) && hasLineOfSight(player, point);
    }
}
