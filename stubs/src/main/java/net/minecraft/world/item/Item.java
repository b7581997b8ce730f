// Stand-in for Minecraft's Item: a kind of item, known by its id; some are food.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;

public class Item {
    final ResourceLocation id;
    final boolean edible;
    /** Host side: how many make one stack (a tool: 1). */
    int maxStackSize = 64;

    public Item(ResourceLocation id) {
        this(id, false);
    }

    /** Host side: an item that is food, or not. */
    Item(ResourceLocation id, boolean edible) {
        this.id = id;
        this.edible = edible;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
