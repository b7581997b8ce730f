// Stand-in for Minecraft's SignBlock: the base of standing and wall signs.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.properties.Property;

public abstract class SignBlock extends Block {
    protected SignBlock(ResourceLocation id, List<Property<?>> properties) {
        super(id, properties);
    }
}
