// Stand-in for Forge's LivingUseTotemEvent: a totem is about to save a living entity from death.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class LivingUseTotemEvent extends LivingEvent {
    public LivingUseTotemEvent(LivingEntity entity) {
        super(entity);
    }
}
