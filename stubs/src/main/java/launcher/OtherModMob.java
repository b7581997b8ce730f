// Stand-in for another mod's creature (Cave Dweller, From the Caves, The Anomaly, Whispering Spirits): a body of that type, with none of its AI.
package launcher;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class OtherModMob extends PathfinderMob {
    public OtherModMob(EntityType<? extends OtherModMob> type, Level level) {
        super(type, level);
    }
}
