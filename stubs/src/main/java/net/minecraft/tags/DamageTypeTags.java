// Stand-in for Minecraft's DamageTypeTags: the damage type tags the mod tests.
package net.minecraft.tags;

import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;

public interface DamageTypeTags {
    /** BYPASSES_INVULNERABILITY */
    TagKey<DamageType> f_268738_ = DamageTypes.BYPASSES_INVULNERABILITY;
}
