// Stand-in for Minecraft's DamageSource: a kind of damage, and who dealt it.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Holder<DamageType> type;
    private final Entity causingEntity;

    public DamageSource(Holder<DamageType> type, Entity entity) {
        this.type = type;
        this.causingEntity = entity;
    }

    /** is: the type is in the tag */
    public boolean m_269533_(TagKey<DamageType> tag) {
        return type.m_203656_(tag);
    }

    /** getEntity: who caused it */
    public Entity m_7639_() {
        return causingEntity;
    }

    /** getMsgId */
    public String m_19385_() {
        return type.m_203334_().msgId();
    }
}
