// Stand-in for Minecraft's IronBarsBlock: bars and glass panes, which sight passes through.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

public class IronBarsBlock extends Block {
    public IronBarsBlock(ResourceLocation id) {
        super(id, List.of());
    }

    @Override
    public boolean isSeeThrough() {
        return true;
    }
}
