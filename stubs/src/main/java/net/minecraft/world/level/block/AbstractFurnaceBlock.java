// Stand-in for Minecraft's AbstractFurnaceBlock: a furnace-like block, lit while it burns.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public abstract class AbstractFurnaceBlock extends Block {
    /** LIT */
    public static final BooleanProperty f_48684_ = BooleanProperty.m_61465_("lit");

    protected AbstractFurnaceBlock(ResourceLocation id) {
        super(id, List.of(f_48684_));
        m_49959_(m_49966_().m_61124_(f_48684_, false));
    }
}
