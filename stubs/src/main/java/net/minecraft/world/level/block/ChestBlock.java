// Stand-in for Minecraft's ChestBlock: a chest.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

public class ChestBlock extends Block {
    public ChestBlock(ResourceLocation id) {
        // There are no facing, type or waterlogged properties, unlike Minecraft's chest.
        super(id, List.of());
    }

    @Override
    public net.minecraft.world.level.block.entity.BlockEntity newBlockEntity() {
        return new net.minecraft.world.level.block.entity.ChestBlockEntity();
    }
}
