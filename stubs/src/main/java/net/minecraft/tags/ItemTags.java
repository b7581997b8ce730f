// Stand-in for Minecraft's ItemTags: the item tags the mod tests, with their vanilla members.
package net.minecraft.tags;

import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public interface ItemTags {
    ResourceKey<?> REGISTRY = ResourceKey.m_135788_(new ResourceLocation("item"));
    /** FISHES */
    TagKey<Item> f_13156_ = TagKey.of(REGISTRY, new ResourceLocation("fishes"),
            Set.of(new ResourceLocation("cod"), new ResourceLocation("cooked_cod"), new ResourceLocation("salmon"),
                    new ResourceLocation("cooked_salmon"), new ResourceLocation("pufferfish"), new ResourceLocation("tropical_fish")));
}
