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
    /** CAMEL_DEATH, DONKEY_DEATH, FOX_DEATH, LLAMA_DEATH, MULE_DEATH, PARROT_DEATH */
    public static final SoundEvent f_243972_ = sound("entity.camel.death");
    public static final SoundEvent f_11812_ = sound("entity.donkey.death");
    public static final SoundEvent f_11946_ = sound("entity.fox.death");
    public static final SoundEvent f_12095_ = sound("entity.llama.death");
    public static final SoundEvent f_12079_ = sound("entity.mule.death");
    public static final SoundEvent f_12189_ = sound("entity.parrot.death");
    /** GENERIC_BIG_FALL, GENERIC_BURN, GENERIC_DEATH, GENERIC_EXPLODE, GENERIC_DROWN, PLAYER_HURT_FREEZE */
    public static final SoundEvent f_11908_ = sound("entity.generic.big_fall");
    public static final SoundEvent f_11909_ = sound("entity.generic.burn");
    public static final SoundEvent f_11910_ = sound("entity.generic.death");
    public static final SoundEvent f_11913_ = sound("entity.generic.explode");
    public static final SoundEvent f_11917_ = sound("entity.generic.drown");
    public static final SoundEvent f_144205_ = sound("entity.player.hurt_freeze");
    /** HORSE_AMBIENT, HORSE_ANGRY, HORSE_DEATH, HORSE_HURT */
    public static final SoundEvent f_11971_ = sound("entity.horse.ambient");
    public static final SoundEvent f_11972_ = sound("entity.horse.angry");
    public static final SoundEvent f_11975_ = sound("entity.horse.death");
    public static final SoundEvent f_11978_ = sound("entity.horse.hurt");
    /** PISTON_EXTEND */
    public static final SoundEvent f_12312_ = sound("block.piston.extend");
    /** PLAYER_DEATH, PLAYER_HURT */
    public static final SoundEvent f_12322_ = sound("entity.player.death");
    public static final SoundEvent f_12323_ = sound("entity.player.hurt");
    /** WOLF_AMBIENT, WOLF_DEATH, WOLF_GROWL, WOLF_HURT */
    public static final SoundEvent f_12625_ = sound("entity.wolf.ambient");
    public static final SoundEvent f_12618_ = sound("entity.wolf.death");
    public static final SoundEvent f_12619_ = sound("entity.wolf.growl");
    public static final SoundEvent f_12621_ = sound("entity.wolf.hurt");

    /** AMBIENT_CAVE */
    public static final net.minecraft.core.Holder.Reference<SoundEvent> f_11689_ = holder("ambient.cave");

    private static net.minecraft.core.Holder.Reference<SoundEvent> holder(String name) {
        return (net.minecraft.core.Holder.Reference<SoundEvent>) net.minecraft.core.Holder.m_205709_(sound(name));
    }

    private static SoundEvent sound(String name) {
        return SoundEvent.m_262824_(new ResourceLocation(name));
    }

    /** LIGHTNING_BOLT_THUNDER */
    public static final SoundEvent f_12090_ = sound("entity.lightning_bolt.thunder");
}
