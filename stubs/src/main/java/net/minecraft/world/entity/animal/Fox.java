// Stand-in for Minecraft's Fox: an animal that trusts players; the stand-in registers no fox.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public abstract class Fox extends PathfinderMob {
    protected Fox(EntityType<? extends Fox> type, Level level) {
        super(type, level);
    }
}
