// Stand-in for Forge's ForgeSpawnEggItem: looks up the spawn egg made for an entity type.
package net.minecraftforge.common;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.SpawnEggItem;

public class ForgeSpawnEggItem extends SpawnEggItem {
    private static final Map<EntityType<?>, SpawnEggItem> EGGS = new HashMap<>();

    public ForgeSpawnEggItem(EntityType<?> type, net.minecraft.resources.ResourceLocation id) {
        super(id);
        EGGS.put(type, this);
    }

    /** The spawn egg made for that type; null when no egg was made for it. */
    @Nullable
    public static SpawnEggItem fromEntityType(@Nullable EntityType<?> type) {
        return EGGS.get(type);
    }
}
