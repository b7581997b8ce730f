// Stand-in for Minecraft's MobCategory: what spawn group an entity type belongs to.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER, CREATURE, AMBIENT, MISC
}
