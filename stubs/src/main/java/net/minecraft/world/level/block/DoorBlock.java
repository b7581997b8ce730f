// Stand-in for Minecraft's DoorBlock: a door that is open or shut.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class DoorBlock extends Block {
    /** OPEN */
    public static final BooleanProperty f_52727_ = BooleanProperty.m_61465_("open");

    public DoorBlock(ResourceLocation id) {
        super(id, List.of(f_52727_));
        m_49959_(m_49966_().m_61124_(f_52727_, false));
    }

    /** setOpen: opens or shuts it */
    public void m_153165_(Entity entity, Level level, BlockState state, BlockPos pos, boolean open) {
        // This only sets the state; Minecraft's setOpen also plays the door sound and sends a game
        // event.
        if (state.m_61143_(f_52727_) != open) {
            level.m_7731_(pos, state.m_61124_(f_52727_, open), 10);
        }
    }
}
