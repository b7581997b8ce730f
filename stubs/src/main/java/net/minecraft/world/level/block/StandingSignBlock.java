// Stand-in for Minecraft's StandingSignBlock: a sign on a post, turned in sixteenths of a circle, that needs solid ground.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class StandingSignBlock extends SignBlock {
    /** ROTATION */
    public static final IntegerProperty f_56987_ = IntegerProperty.m_61631_("rotation", 0, 15);

    public StandingSignBlock(ResourceLocation id) {
        // Only rotation is declared here; Minecraft's standing sign also has a waterlogged
        // property.
        super(id, List.of(f_56987_));
        m_49959_(m_49966_().m_61124_(f_56987_, 0));
    }

    @Override
    public boolean hasCollision() {
        return false;
    }

    @Override
    public boolean canSurvive(Level level, BlockPos pos) {
        return level.m_8055_(pos.m_7495_()).m_280296_();
    }

    @Override
    public BlockEntity newBlockEntity() {
        return new SignBlockEntity();
    }
}
