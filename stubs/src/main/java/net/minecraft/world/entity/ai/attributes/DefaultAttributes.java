// Stand-in for Minecraft's DefaultAttributes: the attributes each living entity type was given at load.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;

public class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    static {
        SUPPLIERS.put(EntityType.f_20532_, net.minecraft.world.entity.LivingEntity.m_21183_()
                .m_22268_(Attributes.f_22281_, 1.0).m_22268_(Attributes.f_22279_, 0.1).m_22265_());
        SUPPLIERS.put(EntityType.f_20499_, net.minecraft.world.entity.Mob.m_21552_().m_22268_(Attributes.f_22276_, 8.0)
                .m_22268_(Attributes.f_22279_, 0.3).m_22268_(Attributes.f_22281_, 2.0).m_22265_());
        SUPPLIERS.put(EntityType.f_20553_, net.minecraft.world.entity.Mob.m_21552_().m_22268_(Attributes.f_22276_, 10.0)
                .m_22268_(Attributes.f_22279_, 0.3).m_22268_(Attributes.f_22281_, 3.0).m_22265_());
        SUPPLIERS.put(EntityType.f_20460_, net.minecraft.world.entity.Mob.m_21552_().m_22268_(Attributes.f_22276_, 100.0)
                .m_22268_(Attributes.f_22279_, 0.25).m_22265_());
        SUPPLIERS.put(EntityType.f_20557_, net.minecraft.world.entity.animal.Cow.m_28307_().m_22265_());
        SUPPLIERS.put(EntityType.f_20555_, net.minecraft.world.entity.Mob.m_21552_().m_22268_(Attributes.f_22276_, 4.0)
                .m_22268_(Attributes.f_22279_, 0.25).m_22265_());
    }

    /** getSupplier: a living type nobody gave attributes has none, as in Minecraft */
    public static AttributeSupplier m_22297_(EntityType<?> type) {
        AttributeSupplier supplier = SUPPLIERS.get(type);
        if (supplier == null) {
            throw new IllegalStateException("No attributes were registered for " + type);
        }
        return supplier;
    }

    /** Host side: what EntityAttributeCreationEvent was given. */
    public static void put(EntityType<?> type, AttributeSupplier supplier) {
        SUPPLIERS.put(type, supplier);
    }

    static {
        SUPPLIERS.put(EntityType.f_20501_, net.minecraft.world.entity.Mob.m_21552_().m_22268_(Attributes.f_22276_, 20.0)
                .m_22268_(Attributes.f_22279_, 0.23).m_22268_(Attributes.f_22281_, 3.0).m_22265_());
    }
}
