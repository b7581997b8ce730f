// Stand-in for Minecraft's BedBlock: a bed.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public class BedBlock extends Block {
    /** FACING: from the foot toward the head; north by default */
    public static final DirectionProperty f_54117_ = new DirectionProperty("facing");

    public BedBlock(ResourceLocation id) {
        super(id, List.of(f_54117_));
        m_49959_(m_49966_().m_61124_(f_54117_, net.minecraft.core.Direction.NORTH));
    }
}
