// Stand-in for Minecraft's GroundPathNavigation: navigation on foot; the straight-line walk passes doors as it passes everything.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class GroundPathNavigation extends PathNavigation {
    public GroundPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    /** setCanOpenDoors, setCanPassDoors */
    public void m_26477_(boolean canOpenDoors) {
    }

    public void m_7008_(boolean canPassDoors) {
    }
}
