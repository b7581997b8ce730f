// Stand-in for Forge's EntityJoinLevelEvent: an entity is about to join a level; cancelling keeps it out.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

@Cancelable
public class EntityJoinLevelEvent extends Event {
    private final Entity entity;
    private final boolean loadedFromDisk;

    public EntityJoinLevelEvent(Entity entity, boolean loadedFromDisk) {
        this.entity = entity;
        this.loadedFromDisk = loadedFromDisk;
    }

    public Entity getEntity() {
        return entity;
    }

    /** The level it joins. */
    public net.minecraft.world.level.Level getLevel() {
        return entity.m_9236_();
    }

    public boolean loadedFromDisk() {
        return loadedFromDisk;
    }
}
