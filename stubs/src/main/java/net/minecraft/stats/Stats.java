// Stand-in for Minecraft's Stats: the statistic types and custom statistics the mod reads.
package net.minecraft.stats;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class Stats {
    /** BLOCK_MINED, CUSTOM */
    public static final StatType<Block> f_12949_ = new StatType<>();
    public static final StatType<ResourceLocation> f_12988_ = new StatType<>();
    /** DEATHS, TIME_SINCE_DEATH (ticks) */
    public static final ResourceLocation f_12935_ = new ResourceLocation("deaths");
    public static final ResourceLocation f_12991_ = new ResourceLocation("time_since_death");

    private Stats() {
    }
}
