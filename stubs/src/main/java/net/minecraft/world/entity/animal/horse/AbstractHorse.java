// Stand-in for Minecraft's AbstractHorse: a rideable animal a player tames; the stand-in registers no horse.
package net.minecraft.world.entity.animal.horse;

import java.util.UUID;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public abstract class AbstractHorse extends PathfinderMob {
    private UUID owner;

    protected AbstractHorse(EntityType<? extends AbstractHorse> type, Level level) {
        super(type, level);
    }

    /** isTamed, getOwnerUUID */
    public boolean m_30614_() {
        return owner != null;
    }

    public UUID m_21805_() {
        return owner;
    }
}
