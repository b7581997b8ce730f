// Stand-in for Minecraft's Player: a living entity with a game profile.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    private final Abilities abilities = new Abilities();

    protected Player(Level level, GameProfile profile) {
        super(net.minecraft.world.entity.EntityType.f_20532_, level);
        this.profile = profile;
        m_20084_(profile.getId());
    }

    /** isCreative */
    public boolean m_7500_() {
        return false;
    }

    @Override
    public String toString() {
        return profile.getName();
    }

    @Override
    public String m_6302_() {
        return profile.getName();
    }

    /** getAbilities */
    public Abilities m_150110_() {
        return abilities;
    }

    /** getGameProfile */
    public GameProfile m_36316_() {
        return profile;
    }

    @Override
    public float m_20192_() {
        return 1.62F;
    }
}
