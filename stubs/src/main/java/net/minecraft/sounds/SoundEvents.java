// Stand-in for Minecraft's SoundEvents: the vanilla sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    /** CHEST_CLOSE, CHEST_OPEN */
    public static final SoundEvent f_11747_ = sound("block.chest.close");
    public static final SoundEvent f_11749_ = sound("block.chest.open");
    /** CAT_AMBIENT, CAT_DEATH, CAT_HISS, CAT_HURT */
    public static final SoundEvent f_11785_ = sound("entity.cat.ambient");
    public static final SoundEvent f_11787_ = sound("entity.cat.death");
    public static final SoundEvent f_11789_ = sound("entity.cat.hiss");
    public static final SoundEvent f_11791_ = sound("entity.cat.hurt");
    /** HORSE_AMBIENT, HORSE_ANGRY, HORSE_DEATH, HORSE_HURT */
    public static final SoundEvent f_11971_ = sound("entity.horse.ambient");
    public static final SoundEvent f_11972_ = sound("entity.horse.angry");
    public static final SoundEvent f_11975_ = sound("entity.horse.death");
    public static final SoundEvent f_11978_ = sound("entity.horse.hurt");
    /** PLAYER_DEATH, PLAYER_HURT */
    public static final SoundEvent f_12322_ = sound("entity.player.death");
    public static final SoundEvent f_12323_ = sound("entity.player.hurt");
    /** WOLF_AMBIENT, WOLF_DEATH, WOLF_GROWL, WOLF_HURT */
    public static final SoundEvent f_12625_ = sound("entity.wolf.ambient");
    public static final SoundEvent f_12618_ = sound("entity.wolf.death");
    public static final SoundEvent f_12619_ = sound("entity.wolf.growl");
    public static final SoundEvent f_12621_ = sound("entity.wolf.hurt");

    private static SoundEvent sound(String name) {
        return SoundEvent.m_262824_(new ResourceLocation(name));
    }
}
