// Stand-in for Minecraft's StatType: a kind of statistic, with one Stat per value.
package net.minecraft.stats;

import java.util.HashMap;
import java.util.Map;

public class StatType<T> {
    private final Map<T, Stat<T>> stats = new HashMap<>();

    /** get: the statistic for this value */
    public Stat<T> m_12902_(T value) {
        return stats.computeIfAbsent(value, ignored -> new Stat<>());
    }
}
