// Stand-in for Minecraft's DamageTypes: the vanilla damage type keys this stand-in uses, and its tag of those that bypass invulnerability.
package net.minecraft.world.damagesource;

import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface DamageTypes {
    ResourceKey<?> REGISTRY = ResourceKey.m_135788_(new ResourceLocation("damage_type"));
    /** PLAYER_ATTACK, MOB_ATTACK, FELL_OUT_OF_WORLD, GENERIC_KILL */
    ResourceKey<DamageType> f_268464_ = key("player_attack");
    ResourceKey<DamageType> f_268566_ = key("mob_attack");
    ResourceKey<DamageType> f_268724_ = key("fell_out_of_world");
    ResourceKey<DamageType> f_286979_ = key("generic_kill");
    ResourceKey<DamageType> GENERIC = key("generic");

    TagKey<DamageType> BYPASSES_INVULNERABILITY = TagKey.of(REGISTRY, new ResourceLocation("bypasses_invulnerability"),
            Set.of(f_268724_.m_135782_(), f_286979_.m_135782_()));

    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.m_135785_(REGISTRY, new ResourceLocation(name));
    }
}
