package com.example.alexhorror.entity;

/**
 * Расписание «телевизионных помех» деформированной Алекс: короткие всплески статики с
 * промежутками, детерминированные по тику и id сущности.
 */
public final class DeformedAlexGlitch {
    private DeformedAlexGlitch() {}

    /** Базовый период окна, в тиках. */
    private static final int MIN_PERIOD = 80;
    /** Разброс периода по id сущности. */
    private static final int PERIOD_JITTER = 32;
    /** Доля окон, в которых вовсе нет помехи. */
    private static final float QUIET_CHANCE = 0.25f;
    /** Тики всплеска, у которых hash не ниже этого порога, проходят без помехи. */
    private static final float CRACK_CHANCE = 0.7f;

    /**
     * Сила помехи в этом тике: 0 вне помехи, иначе 0.55..1.0, от тика к тику разная.
     */
    public static float strength(long tick, int entityId) {
        int period = period(entityId);
        // floorDiv/floorMod keep tickInWindow within 0..period-1 even for negative ticks.
        long window = Math.floorDiv(tick, (long) period);
        if (!hasBurst(window, entityId)) return 0.0f;

        long tickInWindow = Math.floorMod(tick, (long) period);
        int start = start(window, entityId, period);
        int length = 5 + (int) (hash(window, entityId, 2) * 8); // короткая: 5..12 тиков
        if (tickInWindow < start || tickInWindow >= start + length) return 0.0f;
        // About 30% of burst ticks flicker.
        if (hash(tick, entityId, 5) >= CRACK_CHANCE) return 0.0f; // чистая, помех нет
        return 0.55f + 0.45f * hash(tick, entityId, 6);
    }

    /** {@code true} ровно в тике начала всплеска, для разового звука. */
    public static boolean burstStarts(long tick, int entityId) {
        int period = period(entityId);
        long window = Math.floorDiv(tick, (long) period);
        // May be true on a tick whose strength is 0, because the per-tick skip is not checked
        // here.
        return hasBurst(window, entityId)
                && Math.floorMod(tick, (long) period) == start(window, entityId, period);
    }

    private static int period(int entityId) {
        // The mask relies on PERIOD_JITTER being a power of two. It gives 80..111 ticks, negative
        // ids included.
        return MIN_PERIOD + (entityId & (PERIOD_JITTER - 1));
    }

    private static boolean hasBurst(long window, int entityId) {
        return hash(window, entityId, 4) >= QUIET_CHANCE;
    }

    // Всплеск длиной до 12 тиков целиком помещается в окно.
    private static int start(long window, int entityId, int period) {
        // Scaled by period-13: with period 80, start is 0..66, so a 12-tick burst ends by tick 78.
        return (int) (hash(window, entityId, 1) * (period - 13));
    }

    /** Детерминированная доля в [0,1) от входных данных. */
    public static float hash(long input, int salt, int channel) {
        long h = input * 0x9E3779B97F4A7C15L + salt * 0xC2B2AE3D27D4EB4FL + channel * 0x165667B19E3779F9L;
        h ^= h >>> 29;
        h *= 0xBF58476D1CE4E5B9L;
        h ^= h >>> 32;
        // The top 24 bits over 2^24 fit a float mantissa exactly, so the result is always below
        // 1.0.
        return (h >>> 40) / 16_777_216f;
    }
}
