// Stand-in for Minecraft's GoalSelector: runs a mob's goals by priority; a goal holding a control keeps out lower ones.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class GoalSelector {
    private final List<Entry> goals = new ArrayList<>();

    /** addGoal: a lower number is a higher priority */
    public void m_25352_(int priority, Goal goal) {
        goals.add(new Entry(priority, goal));
        goals.sort(Comparator.comparingInt(entry -> entry.priority));
    }

    /** tick */
    public void m_25373_() {
        for (Entry entry : goals) {
            if (entry.running && !entry.goal.m_8045_()) {
                entry.running = false;
                entry.goal.m_8041_();
            }
        }
        for (Entry entry : goals) {
            if (!entry.running && free(entry) && entry.goal.m_8036_()) {
                // Unlike Minecraft, where a running goal gives up its controls only when it
                // reports itself interruptable, this stub stops any lower-priority running goal
                // that shares a control.
                for (Entry other : goals) {
                    if (other.running && other.priority > entry.priority && shares(entry, other)) {
                        other.running = false;
                        other.goal.m_8041_();
                    }
                }
                entry.running = true;
                entry.goal.m_8056_();
            }
        }
        for (Entry entry : goals) {
            if (entry.running) {
                entry.goal.m_8037_();
            }
        }
    }

    private boolean free(Entry candidate) {
        for (Entry other : goals) {
            if (other.running && other.priority <= candidate.priority && shares(candidate, other)) {
                return false;
            }
        }
        return true;
    }

    private static boolean shares(Entry a, Entry b) {
        return a.goal.m_7684_().stream().anyMatch(b.goal.m_7684_()::contains);
    }

    private static final class Entry {
        final int priority;
        final Goal goal;
        boolean running;

        Entry(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }
}
