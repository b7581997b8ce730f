// Stand-in for Minecraft's BedBlock: a bed.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

public class BedBlock extends Block {
    public BedBlock(ResourceLocation id) {
        super(id, List.of());
    }
}
