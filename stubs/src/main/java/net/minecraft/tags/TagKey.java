// Stand-in for Minecraft's TagKey: a named set of registry entries (the stand-in keeps the vanilla members with the key).
package net.minecraft.tags;

import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class TagKey<T> {
    private final ResourceKey<?> registry;
    private final ResourceLocation location;
    private final Set<ResourceLocation> members;

    private TagKey(ResourceKey<?> registry, ResourceLocation location, Set<ResourceLocation> members) {
        this.registry = registry;
        this.location = location;
        this.members = members;
    }

    /** Host side: a tag with its members. */
    public static <T> TagKey<T> of(ResourceKey<?> registry, ResourceLocation location, Set<ResourceLocation> members) {
        return new TagKey<>(registry, location, members);
    }

    /** Host side: is the entry with that id in this tag. */
    public boolean contains(ResourceLocation id) {
        return members.contains(id);
    }

    @Override
    public String toString() {
        return "TagKey[" + registry + " / " + location + "]";
    }
}
