package com.example.alexhorror;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Where Alex can stand in a cave for a player to see her, and whether that player is steady enough to see it. */
@Mod.EventBusSubscriber(modid = "alexhorror", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CaveSilhouetteController {
    private static final long RECENT_HIT_TICKS = 200L;
    private static final int CAVE_DEPTH = 6;
    private static final Map<UUID, Long> LAST_HIT = ServerScopedState.clearedOnServerStop(new HashMap<>());

    private CaveSilhouetteController() {
    }

    /** Steady: on the ground, not swimming, not riding, and not hit in the last 10 s. */
    public static boolean isStableTarget(ServerPlayer player) {
        if (player == null || !player.m_6084_() || !player.m_20096_() || player.m_20072_() || player.m_20159_()) {
            return false;
        }
        Long hit = LAST_HIT.get(player.m_20148_());
        return hit == null || player.m_9236_().m_46467_() - hit >= RECENT_HIT_TICKS;
    }

    /** Under rock: no sky above, and at least a few blocks below the ground surface there. */
    public static boolean isCaveLike(ServerLevel level, BlockPos pos) {
        if (level.m_45527_(pos)) {
            return false;
        }
        int surface = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos).m_123342_();
        return pos.m_123342_() <= surface - CAVE_DEPTH;
    }

    @SubscribeEvent
    public static void onDamage(LivingDamageEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            LAST_HIT.put(player.m_20148_(), player.m_9236_().m_46467_());
        }
    }
}
