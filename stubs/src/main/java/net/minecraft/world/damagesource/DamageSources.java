// Stand-in for Minecraft's DamageSources: the level's factory of common damage sources.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private static Holder<DamageType> holder(ResourceKey<DamageType> key) {
        return new Holder.Reference<>(key, new DamageType(key.m_135782_().m_135815_()));
    }

    /** playerAttack */
    public DamageSource m_269075_(Player player) {
        return new DamageSource(holder(DamageTypes.f_268464_), player);
    }

    /** mobAttack */
    public DamageSource m_269333_(LivingEntity mob) {
        return new DamageSource(holder(DamageTypes.f_268566_), mob);
    }

    /** generic: harm with no cause, as the host's /damage deals */
    public DamageSource generic() {
        return new DamageSource(holder(DamageTypes.GENERIC), null);
    }

    /** genericKill: what /kill deals */
    public DamageSource genericKill() {
        return new DamageSource(holder(DamageTypes.f_286979_), null);
    }

    /** generic (SRG name of {@link #generic}) */
    public DamageSource m_269264_() {
        return generic();
    }
}
