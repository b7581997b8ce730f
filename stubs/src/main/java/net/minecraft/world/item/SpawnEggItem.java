// Stand-in for Minecraft's SpawnEggItem: the item that spawns one entity type.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;

public class SpawnEggItem extends Item {
    public SpawnEggItem(ResourceLocation id) {
        super(id);
    }
}
