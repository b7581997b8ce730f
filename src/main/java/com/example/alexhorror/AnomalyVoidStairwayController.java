package com.example.alexhorror;

import com.example.alexhorror.integration.AnomalyBridge;
import com.example.alexhorror.registry.ModSounds;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * ANOMALY_VOID_STAIRWAY: a staircase opens in front of the player and leads down toward the void, where corrupted Alex
 * calls from the bottom. It is gone again, the ground as it was, once the player walks away from it.
 */
@Mod.EventBusSubscriber(modid = "alexhorror", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AnomalyVoidStairwayController {
    /**
     * The stairs begin two blocks ahead of the player's feet, in the direction they face.
     */
    private static final int AHEAD = 2;
    private static final int STEPS = 16;
    private static final double LEAVE_DISTANCE = 32.0;

    private static final Map<UUID, Stairway> ACTIVE = ServerScopedState.clearedOnServerStop(new HashMap<>());

    private AnomalyVoidStairwayController() {
    }

    /**
     * Both the bridge and plan have to report no reason. forceTriggerDebug checks the same two, in
     * the same order.
     */
    public static boolean canTrigger(ServerPlayer player) {
        return AnomalyBridge.unavailable(ACTIVE, player) == null && plan(player) == null;
    }

    public static ControllerResult forceTriggerDebug(ServerPlayer player) {
        String why = AnomalyBridge.unavailable(ACTIVE, player);
        if (why == null) {
            why = plan(player);
        }
        if (why != null) {
            return ControllerResult.failure(why);
        }
        ServerLevel level = player.m_284548_();
        Direction down = player.m_6350_();
        BlockPos top = player.m_20183_().m_5484_(down, AHEAD);
        Stairway stairway = new Stairway(level, top);
        // Step n lies n blocks ahead of top and n + 1 blocks down. Step 0 is one below top; step
        // 15 is 15 ahead and 16 down.
        for (int step = 0; step < STEPS; step++) {
            BlockPos tread = top.m_5484_(down, step).m_6625_(step + 1);
            stairway.set(tread, Blocks.f_152550_.m_49966_());
            // Three blocks of air above each tread give room to walk down.
            for (int up = 1; up <= 3; up++) {
                stairway.set(tread.m_6630_(up), Blocks.f_50016_.m_49966_());
            }
        }
        // This is 15 ahead and 15 down, the air block just above the last tread, which is where
        // the sound plays.
        BlockPos bottom = top.m_5484_(down, STEPS - 1).m_6625_(STEPS - 1);
        // A volume of 4 makes the sound carry farther than the default of 1.
        level.m_6263_(null, bottom.m_123341_() + 0.5, bottom.m_123342_() + 0.5, bottom.m_123343_() + 0.5,
                ModSounds.ANOMALY_ALEX_CORRUPTED.get(), SoundSource.HOSTILE, 4.0F, 1.0F);
        ACTIVE.put(player.m_20148_(), stairway);
        AlexHorrorMod.LOGGER.info("[AnomalyVoidStairway] player={} top={} bottom={}", player.m_6302_(),
                top.m_123344_(), bottom.m_123344_());
        return ControllerResult.success();
    }

    public static String debugStatus(MinecraftServer server) {
        return "[AnomalyVoidStairway] installed=" + (AnomalyBridge.unavailable() == null) + " active=" + ACTIVE.size()
                + " players=" + ACTIVE.keySet().stream().map(id -> server.m_6846_().m_11259_(id))
                        .map(player -> player == null ? "?" : player.m_6302_()).collect(Collectors.joining(",", "[", "]"));
    }

    public static ControllerResult stopAll(MinecraftServer server) {
        return AnomalyBridge.stopAll(ACTIVE, Stairway::restore);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || ACTIVE.isEmpty()) return;
        Iterator<Map.Entry<UUID, Stairway>> stairways = ACTIVE.entrySet().iterator();
        while (stairways.hasNext()) {
            Map.Entry<UUID, Stairway> entry = stairways.next();
            ServerPlayer player = event.getServer().m_6846_().m_11259_(entry.getKey());
            Stairway stairway = entry.getValue();
            // The stairway is restored once the player is offline, in another level, or more than
            // 32 blocks from the top.
            if (player == null || player.m_284548_() != stairway.level
                    || Math.sqrt(player.m_20183_().m_123331_(stairway.top)) > LEAVE_DISTANCE) {
                stairway.restore();
                stairways.remove();
            }
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // On logout the blocks are restored at once rather than on the next server tick.
        Stairway stairway = ACTIVE.remove(event.getEntity().m_20148_());
        if (stairway != null) {
            stairway.restore();
        }
    }

    /** Why no stairway fits ahead of the player, or null. */
    @Nullable
    private static String plan(ServerPlayer player) {
        BlockPos feet = player.m_20183_();
        // The last tread lies 16 below the feet. With the bottom of the world at 0, the feet need
        // y 18 or more.
        if (feet.m_123342_() - STEPS - 1 <= player.m_284548_().m_141937_()) {
            return "NO_ROOM_BELOW (the stairs need " + STEPS + " blocks above the bottom of the world)";
        }
        // Ground is checked only at the feet, not along the path of the stairs.
        return AnomalyBridge.standable(player.m_284548_(), feet) ? null : "NOT_ON_GROUND";
    }

    /** The blocks the stairway changed, with what was there before. */
    private static final class Stairway {
        private final ServerLevel level;
        private final BlockPos top;
        /**
         * Insertion order is kept, so restore writes blocks back in the order they were changed.
         * putIfAbsent keeps the first, original state if a position is set twice.
         */
        private final Map<BlockPos, BlockState> before = new LinkedHashMap<>();

        private Stairway(ServerLevel level, BlockPos top) {
            this.level = level;
            this.top = top;
        }

        /** A block with a block entity (a chest, a spawner) is passed by, so its contents stay as they are. */
        private void set(BlockPos pos, BlockState state) {
            // Positions with a block entity are never recorded, so restore leaves them alone as
            // well.
            if (level.m_7702_(pos) != null) return;
            before.putIfAbsent(pos, level.m_8055_(pos));
            // Flag 3 updates neighbours and sends the change to clients.
            level.m_7731_(pos, state, 3);
        }

        private void restore() {
            // Every recorded state is written back, even if the player changed those blocks in the
            // meantime.
            before.forEach((pos, state) -> level.m_7731_(pos, state, 3));
        }
    }
}
