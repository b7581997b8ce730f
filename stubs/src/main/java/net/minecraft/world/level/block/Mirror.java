// Stand-in for Minecraft's Mirror: a flip of a structure across one horizontal axis.
package net.minecraft.world.level.block;

public enum Mirror {
    NONE, LEFT_RIGHT, FRONT_BACK
}
