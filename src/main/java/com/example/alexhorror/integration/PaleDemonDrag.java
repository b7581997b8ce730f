/*
 * Stages a pale demon under a server player and sinks both one block at a time down a shaft it
 * digs, recording each block it removes so the column can be rebuilt afterwards. A call to start
 * spawns the frozen demon and registers a Drag under the player's UUID. The end-of-tick handler
 * then pins the player each tick, sinks every few ticks, and once sinking stops, removes the demon
 * and schedules the rebuild. Server shutdown rebuilds every pending shaft straight away.
 */
package com.example.alexhorror.integration;

import com.example.alexhorror.AlexHorrorMod;
import com.example.alexhorror.ControllerResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Drags a player straight down beside a staged pale demon, then puts the broken blocks back. */
@Mod.EventBusSubscriber(modid = "alexhorror", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PaleDemonDrag {
    /**
     * The player drops one block every 4 ticks, so a drag from y=64 to a target of 40 takes 24
     * steps, or 96 ticks.
     */
    private static final int STEP_TICKS = 4;
    /**
     * Once sinking stops, the demon is removed at once but the blocks come back 40 ticks later.
     */
    private static final int RESTORE_DELAY_TICKS = 40;
    /**
     * Active drags keyed by player UUID, which allows at most one drag per player; start fills it
     * and the tick and shutdown handlers drain it.
     */
    private static final Map<UUID, Drag> ACTIVE = new HashMap<>();

    private static final class Drag {
        private final ResourceKey<Level> dimension;
        private final UUID demonId;
        private final int targetY;
        private final double x;
        private final double z;
        /**
         * Original states of broken blocks in the order they were broken, so finish can put each
         * one back.
         */
        private final Map<BlockPos, BlockState> broken = new LinkedHashMap<>();
        private int ticks;
        /**
         * Stays -1 while the drag is still sinking; once set, the tick handler only counts down to
         * the rebuild.
         */
        private int restoreAtTick = -1;

        private Drag(ResourceKey<Level> dimension, UUID demonId, int targetY, double x, double z) {
            this.dimension = dimension;
            this.demonId = demonId;
            this.targetY = targetY;
            this.x = x;
            this.z = z;
        }
    }

    private PaleDemonDrag() {
    }

    static boolean isDragging(ServerPlayer player) {
        return ACTIVE.containsKey(player.m_20148_());
    }

    /**
     * All failures return before the map is touched, so a failed start leaves no drag behind.
     */
    static ControllerResult start(ServerPlayer player, EntityType<?> demonType, int targetY) {
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return ControllerResult.failure("NOT_SERVER_LEVEL");
        }
        if (ACTIVE.containsKey(player.m_20148_())) {
            return ControllerResult.failure("ALREADY_DRAGGING");
        }

        Entity demon = demonType.m_20615_(level);
        if (demon == null) {
            return ControllerResult.failure("PALE_DEMON_MISSING");
        }
        // The player and demon are centred on the block column, and the demon faces opposite to
        // the player's yaw.
        BlockPos feet = player.m_20183_();
        double x = feet.m_123341_() + 0.5D;
        double z = feet.m_123343_() + 0.5D;
        player.m_5796_();
        player.m_6021_(x, feet.m_123342_(), z);
        demon.m_7678_(x, feet.m_123342_(), z, player.m_146908_() + 180.0F, 0.0F);
        // Gravity, damage and AI are turned off so the demon stays where hold and sinkOneBlock put
        // it.
        demon.m_20242_(true);
        demon.m_20331_(true);
        if (demon instanceof Mob mob) {
            mob.m_21557_(true);
        }
        // The staged flag lets PaleDemonMemory tell this drag from a natural grab.
        demon.getPersistentData().m_128379_(FromTheCavesBillySleepController.STAGED_BY_ALEX, true);
        // Marks the demon as grabbing so the grab is recognized elsewhere.
        demon.getPersistentData().m_128379_("deepdark_grabbing", true);
        // The drag is registered only after the demon is in the world.
        if (!level.m_7967_(demon)) {
            return ControllerResult.failure("ADD_ENTITY_FAILED");
        }
        ACTIVE.put(player.m_20148_(), new Drag(level.m_46472_(), demon.m_20148_(), targetY, x, z));
        AlexHorrorMod.LOGGER.info("[PaleDemonDrag] started player={} fromY={} targetY={}",
                player.m_6302_(), feet.m_123342_(), targetY);
        return ControllerResult.success();
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs only in the END phase and does nothing while no drag is active.
        if (event.phase != TickEvent.Phase.END || ACTIVE.isEmpty()) {
            return;
        }
        MinecraftServer server = event.getServer();
        Iterator<Map.Entry<UUID, Drag>> iterator = ACTIVE.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Drag> entry = iterator.next();
            Drag drag = entry.getValue();
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            ServerLevel level = server.m_129880_(drag.dimension);
            // Without the level there is nothing to restore into, so the entry is simply dropped.
            if (level == null) {
                iterator.remove();
                continue;
            }
            // If the player has left, died or changed dimension, the blocks are restored at once;
            // a null player means no block is skipped for overlapping them.
            if (player == null || !player.m_6084_() || player.m_9236_() != level) {
                finish(level, drag, null);
                iterator.remove();
                continue;
            }

            drag.ticks++;
            if (drag.restoreAtTick >= 0) {
                if (drag.ticks >= drag.restoreAtTick) {
                    finish(level, drag, player);
                    iterator.remove();
                }
                continue;
            }
            hold(level, player, drag);
            // A false return from sinkOneBlock ends the descent; with ticks at 96, the restore is
            // due at tick 136.
            if (drag.ticks % STEP_TICKS == 0 && !sinkOneBlock(level, player, drag)) {
                removeDemon(level, drag);
                drag.restoreAtTick = drag.ticks + RESTORE_DELAY_TICKS;
                AlexHorrorMod.LOGGER.info("[PaleDemonDrag] reached player={} y={} blocks={}",
                        player.m_6302_(), player.m_146904_(), drag.broken.size());
            }
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        for (Drag drag : ACTIVE.values()) {
            ServerLevel level = event.getServer().m_129880_(drag.dimension);
            if (level != null) {
                finish(level, drag, null);
            }
        }
        ACTIVE.clear();
    }

    /**
     * Zeroes motion and fall distance every tick so the player cannot climb out or take fall
     * damage, and snaps them back if they drift more than 0.05 from the column centre.
     */
    private static void hold(ServerLevel level, ServerPlayer player, Drag drag) {
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0.0F;
        if (Math.abs(player.m_20185_() - drag.x) > 0.05D || Math.abs(player.m_20189_() - drag.z) > 0.05D) {
            player.m_6021_(drag.x, player.m_20186_(), drag.z);
        }
        Entity demon = level.m_8791_(drag.demonId);
        if (demon != null) {
            demon.m_6034_(drag.x, player.m_20186_(), drag.z);
        }
    }

    /**
     * Returns false without moving when the block below is above targetY's limit or an unbreakable
     * block is hit. With target 40, the player stops at y=40, and the block below must also lie
     * more than one block above the world's minimum build height.
     */
    private static boolean sinkOneBlock(ServerLevel level, ServerPlayer player, Drag drag) {
        BlockPos next = BlockPos.m_274561_(drag.x, player.m_20186_(), drag.z).m_7495_();
        if (next.m_123342_() < drag.targetY || next.m_123342_() <= level.m_141937_() + 1) {
            return false;
        }
        BlockState state = level.m_8055_(next);
        if (!state.m_60795_()) {
            if (!canBreak(level, next, state)) {
                return false;
            }
            // The key is stored as an immutable copy so it stays the same after the position
            // object is gone.
            drag.broken.put(next.m_7949_(), state);
            // Broken without drops; the block is restored later.
            level.m_46961_(next, false);
        }
        // The demon follows the player down to the same block height.
        player.m_6021_(drag.x, next.m_123342_(), drag.z);
        Entity demon = level.m_8791_(drag.demonId);
        if (demon != null) {
            demon.m_6034_(drag.x, next.m_123342_(), drag.z);
        }
        return true;
    }

    /**
     * Refuses blocks holding fluid, blocks with a block entity, and blocks with negative hardness,
     * which cannot be broken.
     */
    private static boolean canBreak(ServerLevel level, BlockPos pos, BlockState state) {
        if (!state.m_60819_().m_76178_() || level.m_7702_(pos) != null) {
            return false;
        }
        float hardness = state.m_60800_(level, pos);
        return hardness >= 0.0F;
    }

    /**
     * Rebuilds each recorded block only where the spot is air now, so blocks placed in the shaft
     * since are kept. When a player is given, positions overlapping their bounding box are skipped
     * so they are not sealed in.
     */
    private static void finish(ServerLevel level, Drag drag, ServerPlayer player) {
        removeDemon(level, drag);
        AABB playerBox = player == null ? null : player.m_20191_();
        List<Map.Entry<BlockPos, BlockState>> blocks = new ArrayList<>(drag.broken.entrySet());
        for (Map.Entry<BlockPos, BlockState> block : blocks) {
            BlockPos pos = block.getKey();
            // Never restore a block inside the player.
            if (playerBox != null && playerBox.m_82381_(new AABB(pos))) {
                continue;
            }
            if (level.m_8055_(pos).m_60795_()) {
                level.m_7731_(pos, block.getValue(), 3);
            }
        }
        // Clearing the record means a second finish on the same drag restores nothing.
        drag.broken.clear();
    }

    private static void removeDemon(ServerLevel level, Drag drag) {
        Entity demon = level.m_8791_(drag.demonId);
        if (demon != null) {
            demon.m_146870_();
        }
    }
}
