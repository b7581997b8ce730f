package com.example.alexhorror;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Underground, someone else is heard mining, and the blocks really break: a two-high passage is dug toward the player,
 * block by block. In a tunnel it comes through the wall right beside them; in an open cave it breaks out of a wall
 * some blocks away.
 */
@Mod.EventBusSubscriber(modid = "alexhorror", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GhostMiningController {
    /** Columns (two blocks high) the passage is long. */
    private static final int DIG_LENGTH = 5;
    private static final int HITS_PER_BLOCK = 3;
    private static final int HIT_INTERVAL_TICKS = 4;
    /** Around the player (7x3x7 from the feet up): more air than this is an open cave, less a tunnel. */
    private static final int OPEN_CAVE_AIR = 49;
    /** In an open cave the wall it breaks out of is this far away. */
    private static final int CAVE_WALL_MIN = 3;
    private static final int CAVE_WALL_MAX = 14;

    /** The blocks still to break (the one opening onto the player's side last) and the hits on the first. */
    private static final class Dig {
        private final ServerLevel level;
        private final List<BlockPos> blocks;
        private int hits;

        private Dig(ServerLevel level, List<BlockPos> blocks) {
            this.level = level;
            this.blocks = blocks;
        }
    }

    private static final Map<UUID, Dig> ACTIVE = ServerScopedState.clearedOnServerStop(new HashMap<>());

    private GhostMiningController() {
    }

    public static boolean canTrigger(ServerPlayer player) {
        return AlexWorldContext.isOverworldSurvivalPlayer(player) && !ACTIVE.containsKey(player.m_20148_())
                && player.m_9236_() instanceof ServerLevel level && CaveSilhouetteController.isCaveLike(level, player.m_20183_())
                && plan(level, player, openCave(level, player.m_20183_())) != null;
    }

    public static ControllerResult trigger(ServerPlayer player) {
        if (!AlexWorldContext.isOverworldSurvivalPlayer(player)) {
            return ControllerResult.failure("INVALID_TARGET");
        }
        return forceEventForPlayer(player);
    }

    public static ControllerResult forceEventForPlayer(ServerPlayer player) {
        if (player == null || !(player.m_9236_() instanceof ServerLevel level)) {
            return ControllerResult.failure("NOT_SERVER_LEVEL");
        }
        if (ACTIVE.containsKey(player.m_20148_())) {
            return ControllerResult.failure("ALREADY_ACTIVE");
        }
        if (!CaveSilhouetteController.isCaveLike(level, player.m_20183_())) {
            return ControllerResult.failure("NOT_UNDERGROUND (needs rock overhead, 6+ blocks below the surface)");
        }
        boolean open = openCave(level, player.m_20183_());
        List<BlockPos> blocks = plan(level, player, open);
        if (blocks == null) {
            return ControllerResult.failure(open
                    ? "NO_WALL_TO_DIG (open cave: needs a wall 3-14 blocks away with 5 solid blocks, 2 high, behind its face)"
                    : "NO_WALL_TO_DIG (tunnel: needs 5 solid blocks, 2 high, straight out from beside you)");
        }
        ACTIVE.put(player.m_20148_(), new Dig(level, blocks));
        AlexHorrorMod.LOGGER.info("[GhostMining] started player={} mode={} from={} to={}", player.m_6302_(),
                open ? "open_cave" : "tunnel", blocks.get(0), blocks.get(blocks.size() - 1));
        return ControllerResult.success();
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || ACTIVE.isEmpty()) return;
        MinecraftServer server = event.getServer();
        if (server.m_129921_() % HIT_INTERVAL_TICKS != 0) return;
        Iterator<Map.Entry<UUID, Dig>> iterator = ACTIVE.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Dig> entry = iterator.next();
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            Dig dig = entry.getValue();
            if (player == null || !player.m_6084_()) {
                iterator.remove();
                continue;
            }
            ServerLevel level = dig.level;
            BlockPos pos = dig.blocks.get(0);
            BlockState state = level.m_8055_(pos);
            if (!state.m_60795_() && dig.hits++ < HITS_PER_BLOCK) {
                level.m_5594_(null, pos, state.getSoundType(level, pos, null).m_56778_(), SoundSource.BLOCKS, 1.0F, 0.5F);
                continue;
            }
            // Broken for real, with its drops and its breaking sound; a block already gone is passed over.
            level.m_46961_(pos, true);
            dig.blocks.remove(0);
            dig.hits = 0;
            if (dig.blocks.isEmpty()) {
                iterator.remove();
                AlexHorrorMod.LOGGER.info("[GhostMining] done player={}", player.m_6302_());
            }
        }
    }

    private static boolean openCave(ServerLevel level, BlockPos feet) {
        int air = 0;
        for (BlockPos pos : BlockPos.m_121940_(feet.m_7918_(-3, 0, -3), feet.m_7918_(3, 2, 3))) {
            if (level.m_8055_(pos).m_60795_()) air++;
        }
        return air > OPEN_CAVE_AIR;
    }

    /**
     * The passage, from its far end to the block that opens onto the player's side: straight out along the first
     * horizontal direction (the player's right first) whose wall is beside the player in a tunnel, or 3-14 blocks
     * away in an open cave, with every block of it solid and breakable.
     */
    private static List<BlockPos> plan(ServerLevel level, ServerPlayer player, boolean open) {
        BlockPos feet = player.m_20183_();
        Direction direction = player.m_6350_().m_122427_();
        for (int turn = 0; turn < 4; turn++, direction = direction.m_122427_()) {
            int wall = 1;
            while (wall <= CAVE_WALL_MAX && level.m_8055_(feet.m_5484_(direction, wall)).m_60795_()) wall++;
            if (open ? wall < CAVE_WALL_MIN || wall > CAVE_WALL_MAX : wall != 1) continue;
            List<BlockPos> blocks = new ArrayList<>();
            for (int step = wall + DIG_LENGTH - 1; step >= wall; step--) {
                BlockPos column = feet.m_5484_(direction, step);
                if (!solid(level, column)) break;
                blocks.add(column.m_7494_());
                blocks.add(column);
            }
            if (blocks.size() == DIG_LENGTH * 2) return blocks;
        }
        return null;
    }

    /** Both blocks of the two-high column are there and can be broken. */
    private static boolean solid(ServerLevel level, BlockPos column) {
        for (BlockPos pos : new BlockPos[] {column, column.m_7494_()}) {
            BlockState state = level.m_8055_(pos);
            if (!level.m_46749_(pos) || state.m_60795_() || state.m_60800_(level, pos) < 0.0F || !state.m_60819_().m_76178_()) {
                return false;
            }
        }
        return true;
    }
}
