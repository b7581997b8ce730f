// Stand-in for Minecraft's MobEffects: the status effects the mod gives.
package net.minecraft.world.effect;

public class MobEffects {
    /** BLINDNESS, CONFUSION (nausea), DARKNESS */
    public static final MobEffect f_19610_ = new MobEffect("blindness");
    public static final MobEffect f_19604_ = new MobEffect("nausea");
    public static final MobEffect f_216964_ = new MobEffect("darkness");
}
