// Stand-in for Minecraft's GroundPathNavigation: navigation on foot, through doors when allowed.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class GroundPathNavigation extends PathNavigation {
    private boolean canOpenDoors;
    private boolean canPassDoors;

    public GroundPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    /** setCanOpenDoors, setCanPassDoors */
    public void m_26477_(boolean canOpenDoors) {
        this.canOpenDoors = canOpenDoors;
    }

    public void m_7008_(boolean canPassDoors) {
        this.canPassDoors = canPassDoors;
    }

    /** canOpenDoors */
    public boolean m_26576_() {
        return canOpenDoors;
    }
}
