/*
 * Runs one golem scene per player. findSpot picks ground behind the player, forceTrigger spawns
 * the golem there and records it in ACTIVE, and each server tick moves every scene through FOLLOW,
 * then STARE, then RUSH by way of tickScene. A scene ends, and its golem is removed, when the rush
 * finishes or when the player logs out, dies or changes level, or the golem dies. The state is per
 * server, because ACTIVE is cleared when the server stops.
 */
package com.example.alexhorror;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * An iron golem comes up from behind and follows the player at a few blocks, stops to stare at them, then suddenly
 * rushes at them and is gone when it reaches them.
 */
@Mod.EventBusSubscriber(modid = "alexhorror", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class HauntedIronGolemController {
    /**
     * Farthest first, so the golem starts 16 blocks back whenever there is room there, and only
     * comes closer when there is not.
     */
    private static final int[] SPAWN_DISTANCES = {16, 14, 12, 10};
    /**
     * Sideways shifts off the straight-back line, alternating sides and moving outward, so the
     * column right behind the player is tried first.
     */
    private static final int[] SIDE_OFFSETS = {0, 2, -2, 4, -4};
    /**
     * During FOLLOW the golem paths toward the player only while it is farther than this. At 10
     * blocks it walks; at 5 it stops and waits.
     */
    private static final double KEEP_DISTANCE = 6.0;
    /**
     * During RUSH, coming within this distance ends the scene.
     */
    private static final double REACHED = 2.0;
    private static final double FOLLOW_SPEED = 0.6;
    private static final double RUSH_SPEED = 2.0;
    /**
     * Phase lengths in server ticks, counted from zero again at each phase change: 200 following,
     * 60 staring, and at most 80 rushing.
     */
    private static final int FOLLOW_TICKS = 200;
    private static final int STARE_TICKS = 60;
    private static final int RUSH_TICKS = 80;

    private enum Phase { FOLLOW, STARE, RUSH }

    /**
     * One golem, the phase it is in, and the ticks it has spent in that phase.
     */
    private static final class Scene {
        private final IronGolem golem;
        private Phase phase = Phase.FOLLOW;
        private int ticks;

        private Scene(IronGolem golem) {
            this.golem = golem;
        }
    }

    /**
     * Keyed by player UUID, so a player has at most one scene; both canTrigger and forceTrigger
     * refuse a second.
     */
    private static final Map<UUID, Scene> ACTIVE = ServerScopedState.clearedOnServerStop(new HashMap<>());

    private HauntedIronGolemController() {
    }

    /**
     * Needs sky visible from the block above the player's feet. findSpot runs here and again in
     * forceTrigger, so the spot used is searched for a second time.
     */
    public static boolean canTrigger(ServerPlayer player) {
        return !ACTIVE.containsKey(player.m_20148_()) && AlexWorldContext.isOverworldSurvivalPlayer(player)
                && player.m_9236_().m_45527_(player.m_20183_().m_7494_()) && findSpot(player) != null;
    }

    public static ControllerResult trigger(ServerPlayer player) {
        return canTrigger(player) ? forceTrigger(player) : ControllerResult.failure("INVALID_TARGET");
    }

    /** Without the event toggle and the survival-under-open-sky rule. */
    public static ControllerResult forceTrigger(ServerPlayer player) {
        if (ACTIVE.containsKey(player.m_20148_())) {
            return ControllerResult.failure("ALREADY_ACTIVE");
        }
        Vec3 spot = findSpot(player);
        if (spot == null) {
            return ControllerResult.failure("NO_ROOM_FOR_GOLEM (no free ground 10-16 blocks behind the player)");
        }
        ServerLevel level = player.m_284548_();
        IronGolem golem = EntityType.f_20460_.m_20615_(level);
        if (golem == null) {
            return ControllerResult.failure("CREATE_FAILED");
        }
        // The golem takes the player's yaw, so it stands behind them facing the way they face,
        // toward their back.
        golem.m_7678_(spot.f_82479_, spot.f_82480_, spot.f_82481_, player.m_146908_(), 0.0F);
        golem.m_21530_();
        // If the level refuses the golem, nothing goes into ACTIVE and no scene runs.
        if (!level.m_7967_(golem)) {
            return ControllerResult.failure("ADD_ENTITY_FAILED");
        }
        ACTIVE.put(player.m_20148_(), new Scene(golem));
        AlexHorrorMod.LOGGER.info("[HauntedIronGolem] player={} golem at {}", player.m_6302_(), BlockPos.m_274446_(spot).m_123344_());
        return ControllerResult.success();
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || ACTIVE.isEmpty()) return;
        MinecraftServer server = event.getServer();
        Iterator<Map.Entry<UUID, Scene>> scenes = ACTIVE.entrySet().iterator();
        while (scenes.hasNext()) {
            Map.Entry<UUID, Scene> entry = scenes.next();
            Scene scene = entry.getValue();
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            // Any of these ends the scene quietly. The golem is removed in each case so that it is
            // never left in the world without a scene to drive it.
            if (player == null || !player.m_6084_() || player.m_9236_() != scene.golem.m_9236_() || !scene.golem.m_6084_()) {
                scene.golem.m_146870_();
                scenes.remove();
                continue;
            }
            // A false result from tickScene means the rush has ended.
            if (!tickScene(player, scene)) {
                scene.golem.m_146870_();
                scenes.remove();
                AlexHorrorMod.LOGGER.info("[HauntedIronGolem] player={} the golem rushed and is gone", player.m_6302_());
            }
        }
    }

    /**
     * Returns whether the scene goes on. The distance is taken before this tick's movement, and
     * the golem's look control turns it toward the player in every phase. Because ticks is raised
     * before the switch, FOLLOW moves on to STARE on its 200th tick.
     */
    private static boolean tickScene(ServerPlayer player, Scene scene) {
        IronGolem golem = scene.golem;
        double distance = golem.m_20182_().m_82554_(player.m_20182_());
        golem.m_21563_().m_24960_(player, 30.0F, 30.0F);
        scene.ticks++;
        switch (scene.phase) {
            case FOLLOW -> {
                if (distance > KEEP_DISTANCE) {
                    golem.m_21573_().m_5624_(player, FOLLOW_SPEED);
                } else {
                    golem.m_21573_().m_26573_();
                }
                if (scene.ticks >= FOLLOW_TICKS) {
                    next(player, scene, Phase.STARE);
                }
            }
            case STARE -> {
                golem.m_21573_().m_26573_();
                if (scene.ticks >= STARE_TICKS) {
                    next(player, scene, Phase.RUSH);
                }
            }
            // RUSH never calls next. It returns false once the golem is within 2 blocks or its
            // tick count reaches 80, so a rush that never arrives still ends.
            case RUSH -> {
                golem.m_21573_().m_5624_(player, RUSH_SPEED);
                return distance > REACHED && scene.ticks < RUSH_TICKS;
            }
        }
        // FOLLOW and STARE always keep the scene going; only RUSH can end it.
        return true;
    }

    private static void next(ServerPlayer player, Scene scene, Phase phase) {
        scene.phase = phase;
        scene.ticks = 0;
        AlexHorrorMod.LOGGER.info("[HauntedIronGolem] player={} phase={}", player.m_6302_(), phase);
    }

    /** Room for the golem (three blocks of air on solid ground) 10-16 blocks behind the player. */
    @Nullable
    private static Vec3 findSpot(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        Vec3 look = player.m_20154_();
        Vec3 back = new Vec3(-look.f_82479_, 0.0, -look.f_82481_);
        // Looking straight up or down leaves almost no horizontal part to the look vector, so +Z
        // is used as "behind" instead.
        if (back.m_82556_() < 1.0E-4) {
            back = new Vec3(0.0, 0.0, 1.0);
        }
        back = back.m_82541_();
        // The back direction turned a quarter turn in the horizontal plane. For back (0, 0, 1)
        // this is (-1, 0, 0), so distance 16 with offset 2 lands at player + (-2, 0, 16).
        Vec3 side = new Vec3(-back.f_82481_, 0.0, back.f_82479_);
        for (int distance : SPAWN_DISTANCES) {
            for (int offset : SIDE_OFFSETS) {
                Vec3 column = player.m_20182_().m_82549_(back.m_82490_(distance)).m_82549_(side.m_82490_(offset));
                // From 3 above the player's height down to 3 below, so within a column the highest
                // free spot wins.
                for (int dy = 3; dy >= -3; dy--) {
                    BlockPos feet = BlockPos.m_274561_(column.f_82479_, player.m_20186_() + dy, column.f_82481_);
                    if (level.m_46859_(feet) && level.m_46859_(feet.m_7494_()) && level.m_46859_(feet.m_6630_(2))
                            && level.m_8055_(feet.m_7495_()).m_280296_()) {
                        return Vec3.m_82539_(feet);
                    }
                }
            }
        }
        // None of the 140 candidates (4 distances, 5 offsets, 7 heights) had the three free blocks
        // on solid ground.
        return null;
    }
}
