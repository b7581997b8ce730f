// Stand-in for Minecraft's ServerStatsCounter: a player's statistics; the host counts blocks mined, deaths and ticks since death.
package net.minecraft.stats;

import java.util.HashMap;
import java.util.Map;

public class ServerStatsCounter {
    private final Map<Stat<?>, Integer> values = new HashMap<>();

    /** getValue */
    public int m_13015_(Stat<?> stat) {
        return values.getOrDefault(stat, 0);
    }

    public void add(Stat<?> stat, int amount) {
        values.merge(stat, amount, Integer::sum);
    }

    public void set(Stat<?> stat, int value) {
        values.put(stat, value);
    }
}
