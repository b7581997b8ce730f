// Stand-in for Minecraft's Abilities: what a player's game mode lets them do.
package net.minecraft.world.entity.player;

public class Abilities {
    /** instabuild: creative building, items are not used up */
    public boolean f_35937_;

    /** mayBuild */
    public boolean f_35938_ = true;
}
