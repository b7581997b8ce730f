/*
 * Stages one scene per player behind them. plan checks the ground and the depth, and
 * forceTriggerDebug builds the hallway and the lava, spawns Alex and Herobrine, and stores the
 * Scene in ACTIVE by player UUID. Each server tick moves a scene from BUILT to SEEN once the
 * player looks at the pit. LEAVE_TICKS later it goes to OPEN, where the actors are removed and a
 * shaft is cleared into the hallway, and to CHASE once the player stands inside it. Scenes end on
 * timeout, logout, death, a level change, cancel, or when Deformed Alex is gone; the blocks are
 * never restored.
 */
package com.example.alexhorror;

import com.example.alexhorror.entity.AlexEntity;
import com.example.alexhorror.entity.DeformedAlexEntity;
import com.example.alexhorror.entity.HerobrineEntity;
import com.example.alexhorror.registry.ModEntities;
import com.example.alexhorror.registry.ModSounds;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * LAVA_PIT: a lava pit is built behind the player with Alex and Herobrine standing in it. Once the player has seen
 * them they leave, and the hole they leave drops into a hallway dug below, where Deformed Alex chases the player.
 */
@Mod.EventBusSubscriber(modid = "alexhorror", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LavaPitController {
    /**
     * Blocks from the player to the pit's middle, counted opposite the way they face.
     */
    private static final int PIT_DISTANCE = 8;
    /** Blocks from the lava layer down to the hallway's floor. */
    private static final int HALL_DEPTH = 12;
    private static final int HALL_LENGTH = 20;
    /**
     * Half-angle of the look cone, in degrees, passed to isLookingAt.
     */
    private static final double NOTICE_DEGREES = 25.0;
    /** They stand there this long after being seen, then leave. */
    private static final int LEAVE_TICKS = 60;
    /** A scene not seen, or a hole not dropped into, within this time is forgotten. */
    private static final int WAIT_TICKS = 6000;

    /**
     * Stages run only in this order. ticks restarts at zero on entering SEEN and OPEN, but not
     * CHASE.
     */
    private enum Stage { BUILT, SEEN, OPEN, CHASE }

    /**
     * One scene per player UUID, so a second start for the same player is refused until the first
     * ends.
     */
    private static final Map<UUID, Scene> ACTIVE = ServerScopedState.clearedOnServerStop(new HashMap<>());

    private LavaPitController() {
    }

    public static boolean canTrigger(ServerPlayer player) {
        return !ACTIVE.containsKey(player.m_20148_()) && plan(player) instanceof Scene;
    }

    public static ControllerResult forceTriggerDebug(ServerPlayer player) {
        if (ACTIVE.containsKey(player.m_20148_())) {
            return ControllerResult.failure("ALREADY_ACTIVE");
        }
        // plan returns either a Scene or a String reason, so the cast runs only once the Scene
        // test has failed.
        Object plan = plan(player);
        if (!(plan instanceof Scene scene)) {
            return ControllerResult.failure((String) plan);
        }
        ServerLevel level = player.m_284548_();
        build(level, scene);
        AlexEntity alex = ModEntities.ALEX.get().m_20615_(level);
        HerobrineEntity herobrine = ModEntities.HEROBRINE.get().m_20615_(level);
        alex.setCinematicControlledMode(true);
        alex.m_21557_(true);
        alex.m_20331_(true);
        alex.m_20225_(true);
        alex.m_20242_(true);
        alex.getPersistentData().m_128379_("suppress_laugh", true);
        // The actors stand 0.8 blocks either side of the pit's middle, along the axis turned from
        // facing, and both take the yaw the player was facing.
        Direction side = scene.facing.m_122427_();
        Vec3 feet = Vec3.m_82539_(scene.pit.m_7495_());
        alex.m_7678_(feet.f_82479_ - side.m_122429_() * 0.8, feet.f_82480_, feet.f_82481_ - side.m_122431_() * 0.8,
                scene.facing.m_122435_(), 0.0F);
        herobrine.m_7678_(feet.f_82479_ + side.m_122429_() * 0.8, feet.f_82480_, feet.f_82481_ + side.m_122431_() * 0.8,
                scene.facing.m_122435_(), 0.0F);
        level.m_7967_(alex);
        level.m_7967_(herobrine);
        scene.alexId = alex.m_20148_();
        scene.herobrineId = herobrine.m_20148_();
        // The scene joins ACTIVE only after both actors are spawned and their UUIDs stored, so
        // removeActors can find them.
        ACTIVE.put(player.m_20148_(), scene);
        AlexHorrorMod.LOGGER.info("[LavaPit] built player={} pit={} hallway floor y={}",
                player.m_6302_(), scene.pit.m_7495_().m_123344_(), scene.hallFloorY);
        return ControllerResult.success();
    }

    /** As if the player had just seen Alex and Herobrine in the pit. */
    public static ControllerResult forceReveal(ServerPlayer player) {
        Scene scene = ACTIVE.get(player.m_20148_());
        if (scene == null) {
            return ControllerResult.failure("NO_LAVA_PIT (start one first)");
        }
        if (scene.stage != Stage.BUILT) {
            return ControllerResult.failure("ALREADY_REVEALED");
        }
        seen(player, scene);
        return ControllerResult.success();
    }

    /** Forgets the scene: its actors go, the blocks stay. */
    public static ControllerResult cancel(ServerPlayer player) {
        Scene scene = ACTIVE.remove(player.m_20148_());
        if (scene == null) {
            return ControllerResult.failure("NO_LAVA_PIT");
        }
        removeActors(scene);
        return ControllerResult.success();
    }

    public static String status(ServerPlayer player) {
        Scene scene = ACTIVE.get(player.m_20148_());
        return scene == null ? "player=" + player.m_6302_() + " stage=NONE"
                : "player=" + player.m_6302_() + " stage=" + scene.stage + " pit=" + scene.pit.m_7495_().m_123344_()
                        + " ticks=" + scene.ticks;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Work happens once per tick, in the END phase, and not at all while no scene exists.
        if (event.phase != TickEvent.Phase.END || ACTIVE.isEmpty()) return;
        MinecraftServer server = event.getServer();
        Iterator<Map.Entry<UUID, Scene>> scenes = ACTIVE.entrySet().iterator();
        while (scenes.hasNext()) {
            Map.Entry<UUID, Scene> entry = scenes.next();
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            Scene scene = entry.getValue();
            // The short-circuit runs tick only for an online, living player still in the scene's
            // level. Any failed check removes the actors and the entry through the iterator, so
            // the map is never changed behind the loop.
            if (player == null || !player.m_6084_() || player.m_284548_() != scene.level || !tick(player, scene)) {
                removeActors(scene);
                scenes.remove();
            }
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        Scene scene = ACTIVE.remove(event.getEntity().m_20148_());
        if (scene != null) {
            removeActors(scene);
        }
    }

    /** One tick of the scene; false once it is over. */
    private static boolean tick(ServerPlayer player, Scene scene) {
        // ticks counts from the last stage change. In CHASE it keeps growing, but no limit is
        // checked there.
        scene.ticks++;
        switch (scene.stage) {
            case BUILT -> {
                Vec3 chest = Vec3.m_82512_(scene.pit);
                if (isLookingAt(player, chest, NOTICE_DEGREES) && AlexSpawnController.hasLineOfSight(player, chest)) {
                    seen(player, scene);
                }
                // If the check above just moved the scene to SEEN, seen has reset ticks to zero,
                // so this returns true and the scene lives on.
                return scene.ticks <= WAIT_TICKS;
            }
            case SEEN -> {
                // SEEN never times out; it always returns true and moves on after 60 ticks.
                if (scene.ticks >= LEAVE_TICKS) {
                    open(player, scene);
                }
                return true;
            }
            case OPEN -> {
                // The player must stand inside the unexpanded hallway box, which the cleared shaft
                // drops into.
                if (hallway(scene, 0).m_82390_(player.m_20182_())) {
                    chase(player, scene);
                }
                return scene.ticks <= WAIT_TICKS;
            }
            default -> {
                // CHASE lasts while the stored UUID still resolves to a living DeformedAlexEntity
                // in the scene's level.
                return scene.level.m_8791_(scene.deformedId) instanceof DeformedAlexEntity alex && alex.m_6084_();
            }
        }
    }

    private static void seen(ServerPlayer player, Scene scene) {
        scene.stage = Stage.SEEN;
        scene.ticks = 0;
        Vec3 at = Vec3.m_82512_(scene.pit);
        scene.level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, ModSounds.ALEX_WITH_HEROBRINE.get(),
                SoundSource.HOSTILE, 2.0F, 1.0F);
        AlexHorrorMod.LOGGER.info("[LavaPit] seen player={}", player.m_6302_());
    }

    /** Alex and Herobrine leave; the lava and the ground under it go, down into the hallway. */
    private static void open(ServerPlayer player, Scene scene) {
        removeActors(scene);
        // Example: a pit at y 64 with hallFloorY 51 clears from y 63, the lava layer, down to 55,
        // the hallway's ceiling layer. The 3x3 shaft then meets the hallway air at 54.
        for (int y = scene.pit.m_123342_() - 1; y > scene.hallFloorY + 3; y--) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    scene.level.m_7731_(new BlockPos(scene.pit.m_123341_() + dx, y, scene.pit.m_123343_() + dz),
                            Blocks.f_50016_.m_49966_(), 3);
                }
            }
        }
        scene.stage = Stage.OPEN;
        scene.ticks = 0;
        AlexHorrorMod.LOGGER.info("[LavaPit] open player={}", player.m_6302_());
    }

    /** Deformed Alex comes from the far end of the hallway. */
    private static void chase(ServerPlayer player, Scene scene) {
        DeformedAlexEntity alex = ModEntities.DEFORMED_ALEX.get().m_20615_(scene.level);
        // The chaser starts HALL_LENGTH - 1 blocks along facing from under the pit, one above the
        // floor, turned back toward the pit.
        Vec3 end = Vec3.m_82539_(new BlockPos(scene.pit.m_123341_(), scene.hallFloorY + 1, scene.pit.m_123343_())
                .m_5484_(scene.facing, HALL_LENGTH - 1));
        alex.m_7678_(end.f_82479_, end.f_82480_, end.f_82481_, scene.facing.m_122424_().m_122435_(), 0.0F);
        scene.level.m_7967_(alex);
        alex.hunt(player, true);
        scene.deformedId = alex.m_20148_();
        scene.stage = Stage.CHASE;
        AlexHorrorMod.LOGGER.info("[LavaPit] chase player={} from={}", player.m_6302_(), BlockPos.m_274446_(end).m_123344_());
    }

    /** The scene behind the player, or why there is none. */
    private static Object plan(ServerPlayer player) {
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return "NOT_SERVER_LEVEL";
        }
        Direction facing = player.m_6350_();
        // The pit lies PIT_DISTANCE blocks behind the player. The hallway runs along facing from
        // under it, so it passes beneath the player.
        BlockPos pit = player.m_20183_().m_5484_(facing.m_122424_(), PIT_DISTANCE);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                BlockPos feet = pit.m_7918_(dx, 0, dz);
                // Each of the nine columns needs a solid block under it and no solid block at its
                // own level or the one above.
                if (!isSolid(level, feet.m_7495_()) || isSolid(level, feet) || isSolid(level, feet.m_7494_())) {
                    return "NO_FLAT_GROUND_BEHIND (a clear 3x3 of ground " + PIT_DISTANCE + " blocks behind the player)";
                }
            }
        }
        // With the pit at y 64 the floor is at 64 - 1 - 12 = 51. A floor at or below the level's
        // lowest y is refused.
        int hallFloorY = pit.m_123342_() - 1 - HALL_DEPTH;
        if (hallFloorY <= level.m_141937_()) {
            return "NO_ROOM_BELOW (the hallway would be under the world)";
        }
        return new Scene(level, pit, facing, hallFloorY);
    }

    /** Digs the hallway (its walls fill any gap), then fills the pit with lava. */
    private static void build(ServerLevel level, Scene scene) {
        AABB inside = hallway(scene, 0);
        AABB shell = hallway(scene, 1);
        // The shell box is one block larger on every side. Blocks whose center lies inside the
        // hallway box become air. The one-block layer around it is filled only where it is not
        // already solid, which gives the hallway its walls, floor and ceiling.
        for (int x = (int) shell.f_82288_; x < shell.f_82291_; x++) {
            for (int y = (int) shell.f_82289_; y < shell.f_82292_; y++) {
                for (int z = (int) shell.f_82290_; z < shell.f_82293_; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (inside.m_82390_(Vec3.m_82512_(pos))) {
                        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                    } else if (!isSolid(level, pos)) {
                        level.m_7731_(pos, Blocks.f_50652_.m_49966_(), 3);
                    }
                }
            }
        }
        // The lava goes in after the digging: one block below pit, across the full 3x3.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                level.m_7731_(scene.pit.m_7918_(dx, -1, dz), Blocks.f_49991_.m_49966_(), 3);
            }
        }
    }

    /** The hallway's inside (3 wide, 3 high, from under the pit on along the player's way), grown by {@code grow}. */
    private static AABB hallway(Scene scene, int grow) {
        // start sits one block behind the pit's middle and one above the floor. The box adds one
        // block before start and after end along facing, and one to each side. For example, facing
        // north from pit (0,64,0) gives x -1 to 2, y 52 to 55 and z -20 to 3.
        BlockPos start = new BlockPos(scene.pit.m_123341_(), scene.hallFloorY + 1, scene.pit.m_123343_())
                .m_5484_(scene.facing, -1);
        BlockPos end = start.m_5484_(scene.facing, HALL_LENGTH);
        return new AABB(Math.min(start.m_123341_(), end.m_123341_()) - 1 - grow, start.m_123342_() - grow,
                Math.min(start.m_123343_(), end.m_123343_()) - 1 - grow,
                Math.max(start.m_123341_(), end.m_123341_()) + 2 + grow, start.m_123342_() + 3 + grow,
                Math.max(start.m_123343_(), end.m_123343_()) + 2 + grow);
    }

    private static void removeActors(Scene scene) {
        // Only Alex and Herobrine are discarded. Deformed Alex is told to stop hunting but stays
        // in the world.
        for (UUID id : new UUID[]{scene.alexId, scene.herobrineId}) {
            Entity entity = id == null ? null : scene.level.m_8791_(id);
            if (entity != null) {
                entity.m_146870_();
            }
        }
        if (scene.deformedId != null && scene.level.m_8791_(scene.deformedId) instanceof DeformedAlexEntity alex) {
            alex.stopHunting();
        }
        // Clearing these ids makes later calls do nothing for the two actors; deformedId is kept.
        scene.alexId = null;
        scene.herobrineId = null;
    }

    private static boolean isSolid(ServerLevel level, BlockPos pos) {
        return !level.m_8055_(pos).m_60812_(level, pos).m_83281_();
    }

    /** Within {@code withinDegrees} of where the player looks. */
    static boolean isLookingAt(ServerPlayer player, Vec3 point, double withinDegrees) {
        Vec3 toPoint = point.m_82546_(player.m_146892_()).m_82541_();
        // The dot product of two unit vectors is clamped to [-1, 1] so rounding cannot make acos
        // return NaN. A dot of 0.9 gives about 25.8 degrees, just outside NOTICE_DEGREES.
        double degrees = Math.toDegrees(Math.acos(Mth.m_14008_(player.m_20154_().m_82526_(toPoint), -1.0, 1.0)));
        return degrees <= withinDegrees;
    }

    private static final class Scene {
        private final ServerLevel level;
        /** The block above the pit's middle lava block: where Alex and Herobrine stand. */
        private final BlockPos pit;
        /** The way the player faced when it was built: the hallway runs this way from under the pit. */
        private final Direction facing;
        private final int hallFloorY;
        private Stage stage = Stage.BUILT;
        /**
         * Ticks since the scene last changed stage, advanced once per server tick.
         */
        private int ticks;
        private UUID alexId;
        private UUID herobrineId;
        /**
         * Set only in chase, so it stays null before CHASE.
         */
        private UUID deformedId;

        private Scene(ServerLevel level, BlockPos pit, Direction facing, int hallFloorY) {
            this.level = level;
            this.pit = pit;
            this.facing = facing;
            this.hallFloorY = hallFloorY;
        }
    }
}
