// Stand-in for Minecraft's OpenDoorGoal: opens a door the mob stands in and closes it behind it when asked to.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;

public class OpenDoorGoal extends Goal {
    private final Mob mob;
    private final boolean closeDoor;
    private BlockPos doorPos;
    private int forgetTime;

    public OpenDoorGoal(Mob mob, boolean closeDoor) {
        this.mob = mob;
        this.closeDoor = closeDoor;
    }

    @Override
    public boolean m_8036_() {
        BlockPos pos = mob.m_20183_();
        if (mob.m_9236_().m_8055_(pos).m_60734_() instanceof DoorBlock) {
            doorPos = pos;
            return true;
        }
        return false;
    }

    @Override
    public boolean m_8045_() {
        return closeDoor && forgetTime > 0;
    }

    @Override
    public void m_8056_() {
        forgetTime = 20;
        setOpen(true);
    }

    @Override
    public void m_8041_() {
        if (closeDoor) {
            setOpen(false);
        }
    }

    @Override
    public void m_8037_() {
        forgetTime--;
    }

    private void setOpen(boolean open) {
        BlockState state = mob.m_9236_().m_8055_(doorPos);
        if (state.m_60734_() instanceof DoorBlock door) {
            door.m_153165_(mob, mob.m_9236_(), state, doorPos, open);
        }
    }
}
