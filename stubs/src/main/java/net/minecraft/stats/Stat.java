// Stand-in for Minecraft's Stat: one counted statistic, a stat type with its value (a block, or a custom name).
package net.minecraft.stats;

public class Stat<T> {
    Stat() {
    }
}
