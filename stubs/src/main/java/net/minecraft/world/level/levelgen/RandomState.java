// Stand-in for Minecraft's RandomState: the world's noise; the flat world generates without any.
package net.minecraft.world.level.levelgen;

public final class RandomState {
}
