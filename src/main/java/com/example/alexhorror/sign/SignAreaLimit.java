package com.example.alexhorror.sign;

import com.example.alexhorror.ServerScopedState;
import com.example.alexhorror.config.DiscLootConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps Alex from marking the same piece of ground with signs in rapid succession. A new
 * sign is allowed only once no sign has been placed within {@link #AREA_RADIUS} blocks for the
 * configured minimum gap.
 *
 * <p>State is server-scoped ({@link ServerScopedState}), so it resets on server stop.
 */
final class SignAreaLimit {
    /** How close another recent sign must be to count as marking the same area. */
    static final double AREA_RADIUS = 64.0;

    private record Placed(String dimension, Vec3 pos, long tick) {}

    private static final List<Placed> RECENT = ServerScopedState.clearedOnServerStop(new ArrayList<>());

    private SignAreaLimit() {
    }

    /** True if a sign may be placed at {@code pos} given the most recent signs in its area. */
    static boolean allows(ServerLevel level, Vec3 pos) {
        return allows(level.m_46472_().m_135782_().toString(), pos, level.m_7654_().m_129921_(), gapTicks());
    }

    static void record(ServerLevel level, Vec3 pos) {
        record(level.m_46472_().m_135782_().toString(), pos, level.m_7654_().m_129921_(), gapTicks());
    }

    static boolean allows(String dimension, Vec3 pos, long nowTick, long gapTicks) {
        if (gapTicks <= 0L) {
            return true;
        }
        RECENT.removeIf(placed -> nowTick - placed.tick() >= gapTicks || placed.tick() > nowTick);
        for (Placed placed : RECENT) {
            if (placed.dimension().equals(dimension)
                    && placed.pos().m_82509_(pos, AREA_RADIUS)) {
                return false;
            }
        }
        return true;
    }

    static void record(String dimension, Vec3 pos, long nowTick, long gapTicks) {
        if (gapTicks <= 0L) {
            return;
        }
        RECENT.add(new Placed(dimension, pos, nowTick));
    }

    static void clear() {
        RECENT.clear();
    }

    private static long gapTicks() {
        return DiscLootConfig.minutesBetweenSigns() * 60L * 20L;
    }
}
