// Stand-in for Minecraft's StateDefinition: the properties a block's states have.
package net.minecraft.world.level.block.state;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition {
    private final List<Property<?>> properties;

    public StateDefinition(List<Property<?>> properties) {
        this.properties = properties;
    }

    /** getProperty by name, null when the block has none of that name */
    @Nullable
    public Property<?> m_61081_(String name) {
        return properties.stream().filter(p -> p.m_61708_().equals(name)).findFirst().orElse(null);
    }
}
