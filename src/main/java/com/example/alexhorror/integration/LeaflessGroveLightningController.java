/*
 * Strips the leaf blocks from a box round a player in one pass, then strikes lightning on the
 * nearest bare log tops, one every ten server ticks. forceTrigger clears the leaves, finds
 * treetops, and stores a per-player Grove queue in ACTIVE keyed by the player's UUID. onServerTick
 * advances every stored Grove and drops it once its queue is empty. canTrigger and forceTrigger
 * run the same scan, and ACTIVE limits each player to one grove at a time.
 */
package com.example.alexhorror.integration;

import com.example.alexhorror.AlexHorrorMod;
import com.example.alexhorror.ControllerResult;
import com.example.alexhorror.ServerScopedState;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * LEAFLESS_HARD_CUT: every leaf of the forest round the player vanishes at once, and lightning then strikes the bare
 * treetops of the leafless grove one after another.
 */
@Mod.EventBusSubscriber(modid = "alexhorror", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LeaflessGroveLightningController {
    /**
     * Horizontal reach of scan on each side of the player, so the box spans 49 blocks on x and z;
     * the failure message quotes it too.
     */
    private static final int RADIUS = 24;
    /**
     * Cap on treetops kept after sorting by distance, so a grove strikes at most six times.
     */
    private static final int MAX_STRIKES = 6;
    /**
     * Ticks between strikes; the first strike comes on the grove's tenth tick.
     */
    private static final int STRIKE_INTERVAL_TICKS = 10;

    /**
     * While a player's entry exists, both canTrigger and forceTrigger refuse that player; only the
     * tick handler removes entries.
     */
    private static final Map<UUID, Grove> ACTIVE = ServerScopedState.clearedOnServerStop(new HashMap<>());

    private LeaflessGroveLightningController() {
    }

    /**
     * Needs no running grove, a sky check at the player's feet, and at least one leaf in the scan;
     * every call walks the full box.
     */
    public static boolean canTrigger(ServerPlayer player) {
        return !ACTIVE.containsKey(player.m_20148_()) && player.m_284548_().m_45527_(player.m_20183_())
                && !scan(player, BlockTags.f_13035_).isEmpty();
    }

    /**
     * Unlike canTrigger, this makes no sky check, so a forced trigger also works under cover while
     * leaves are in range.
     */
    public static ControllerResult forceTrigger(ServerPlayer player) {
        if (ACTIVE.containsKey(player.m_20148_())) {
            return ControllerResult.failure("ALREADY_ACTIVE");
        }
        List<BlockPos> leaves = scan(player, BlockTags.f_13035_);
        if (leaves.isEmpty()) {
            return ControllerResult.failure("NO_FOREST_NEARBY (no leaves within " + RADIUS + " blocks)");
        }
        ServerLevel level = player.m_284548_();
        leaves.forEach(pos -> level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3));
        List<BlockPos> treetops = new ArrayList<>();
        // A treetop is a log whose next block up is not a log: a five-log trunk yields only its
        // top log, while a tree with several log ends can yield several.
        for (BlockPos log : scan(player, BlockTags.f_13106_)) {
            if (!level.m_8055_(log.m_7494_()).m_204336_(BlockTags.f_13106_)) {
                treetops.add(log);
            }
        }
        // Nearest first by squared distance to the player's feet; if 10 treetops are found, the 6
        // closest are kept and the other 4 are never struck.
        treetops.sort(Comparator.comparingDouble(pos -> pos.m_123331_(player.m_20183_())));
        Grove grove = new Grove(level, treetops.subList(0, Math.min(MAX_STRIKES, treetops.size())));
        // Stored even with no treetops; such a grove strikes nothing and is dropped on its tenth
        // tick.
        ACTIVE.put(player.m_20148_(), grove);
        AlexHorrorMod.LOGGER.info("[LeaflessGrove] player={} leaves={} treetops={}", player.m_6302_(), leaves.size(),
                grove.treetops.size());
        return ControllerResult.success();
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || ACTIVE.isEmpty()) return;
        Iterator<Grove> groves = ACTIVE.values().iterator();
        while (groves.hasNext()) {
            Grove grove = groves.next();
            // Pre-increment: ticks 10, 20, up to 60 fire six strikes, and on tick 70 the empty
            // queue ends the grove.
            if (++grove.ticks % STRIKE_INTERVAL_TICKS != 0) {
                continue;
            }
            // Takes the nearest remaining treetop, so strikes move outward from the player.
            BlockPos top = grove.treetops.poll();
            if (top == null) {
                // Removing through the iterator keeps the loop valid while entries leave ACTIVE.
                groves.remove();
                continue;
            }
            LightningBolt bolt = EntityType.f_20465_.m_20615_(grove.level);
            bolt.m_20874_(true);
            // Centred on the block's x and z and one block up, so the bolt lands on top of the
            // treetop log.
            bolt.m_6034_(top.m_123341_() + 0.5, top.m_123342_() + 1, top.m_123343_() + 0.5);
            grove.level.m_7967_(bolt);
        }
    }

    /** Blocks of the tag round the player: {@link #RADIUS} across, from 8 below to 24 above. */
    private static List<BlockPos> scan(ServerPlayer player, TagKey<Block> tag) {
        // Walks every position of the box, 49 by 33 by 49 = 79,233, and keeps those whose state
        // has the tag.
        List<BlockPos> found = new ArrayList<>();
        BlockPos feet = player.m_20183_();
        for (BlockPos pos : BlockPos.m_121940_(feet.m_7918_(-RADIUS, -8, -RADIUS), feet.m_7918_(RADIUS, 24, RADIUS))) {
            if (player.m_284548_().m_8055_(pos).m_204336_(tag)) {
                found.add(pos.m_7949_());
            }
        }
        return found;
    }

    /**
     * Keeps the level the grove started in, so strikes land there even if the player moves away.
     */
    private static final class Grove {
        private final ServerLevel level;
        private final Deque<BlockPos> treetops;
        private int ticks;

        private Grove(ServerLevel level, List<BlockPos> treetops) {
            this.level = level;
            this.treetops = new ArrayDeque<>(treetops);
        }
    }
}
