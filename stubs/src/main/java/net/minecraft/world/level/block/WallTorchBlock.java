// Stand-in for Minecraft's WallTorchBlock: a torch on the side of a block, pointing away from it.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class WallTorchBlock extends Block {
    /** FACING */
    public static final Property<Direction> f_58119_ = new Property<>("facing") {
    };

    public WallTorchBlock(ResourceLocation id) {
        super(id, List.of(f_58119_));
        m_49959_(m_49966_().m_61124_(f_58119_, Direction.NORTH));
    }

    @Override
    public boolean hasCollision() {
        return false;
    }

    /** It stands on the solid block behind it. */
    @Override
    public boolean canSurvive(BlockState state, Level level, BlockPos pos) {
        return level.m_8055_(pos.m_121945_(state.m_61143_(f_58119_).m_122424_())).m_280296_();
    }
}
