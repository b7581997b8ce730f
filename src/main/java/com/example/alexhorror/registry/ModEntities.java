/*
 * Declares the mod's fourteen entity types through one DeferredRegister and gives each its
 * attribute set when the attribute creation event fires. Each type is built lazily by its
 * supplier, so the RegistryObject fields hold a value only after the register has been run;
 * registerAttributes reads them with get() and so relies on that registration coming first. Sizes,
 * categories and attribute sources are set per type, and a few types share one attribute builder.
 */
package com.example.alexhorror.registry;

import com.example.alexhorror.entity.AbstractFakePlayerEntity;
import com.example.alexhorror.entity.AlexEntity;
import com.example.alexhorror.entity.CaveFindAlexEntity;
import com.example.alexhorror.entity.DeformedAlexEntity;
import com.example.alexhorror.entity.FakePlayerEntity;
import com.example.alexhorror.entity.FakePlayerMinerEntity;
import com.example.alexhorror.entity.FakePlayerStalkerEntity;
import com.example.alexhorror.entity.HerobrineEntity;
import com.example.alexhorror.entity.HouseResidentEntity;
import com.example.alexhorror.entity.HumanoidPetEntity;
import com.example.alexhorror.entity.LogPlayerEntity;
import com.example.alexhorror.entity.NullEntity;
import com.example.alexhorror.entity.StaticAlexEntity;
import com.example.alexhorror.entity.WeepingAngelAlexEntity;
import com.example.alexhorror.entity.WhiteEyeCatEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.animal.Cow;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * On the MOD bus because EntityAttributeCreationEvent fires there; on the FORGE bus
 * registerAttributes would never be called.
 */
@Mod.EventBusSubscriber(modid = "alexhorror", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ModEntities {
    private ModEntities() {}

    /**
     * Every type below is keyed under the alexhorror namespace with the name passed to register.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "alexhorror");

    /**
     * The string given to m_20712_ repeats the registry name, as in every entry here.
     */
    public static final RegistryObject<EntityType<AlexEntity>> ALEX = ENTITY_TYPES.register("alex",
            () -> EntityType.Builder.m_20704_(AlexEntity::new, MobCategory.MONSTER).m_20699_(0.6F, 1.8F).m_20712_("alex"));

    public static final RegistryObject<EntityType<HouseResidentEntity>> HOUSE_RESIDENT = ENTITY_TYPES.register("house_resident",
            () -> EntityType.Builder.m_20704_(HouseResidentEntity::new, MobCategory.MISC).m_20699_(0.6F, 1.8F).m_20712_("house_resident"));

    /**
     * The only builder here with the extra m_20719_ call.
     */
    public static final RegistryObject<EntityType<HerobrineEntity>> HEROBRINE = ENTITY_TYPES.register("herobrine",
            () -> EntityType.Builder.m_20704_(HerobrineEntity::new, MobCategory.MISC).m_20699_(0.6F, 1.8F).m_20719_().m_20712_("herobrine"));

    /**
     * MONSTER, like ALEX, DEFORMED_ALEX and NULL; all other types here are MISC or CREATURE.
     */
    public static final RegistryObject<EntityType<HumanoidPetEntity>> HUMANOID_PET = ENTITY_TYPES.register("humanoid_pet",
            () -> EntityType.Builder.m_20704_(HumanoidPetEntity::new, MobCategory.MONSTER).m_20699_(0.6F, 1.8F).m_20712_("humanoid_pet"));

    public static final RegistryObject<EntityType<LogPlayerEntity>> LOG_PLAYER = ENTITY_TYPES.register("log_player",
            () -> EntityType.Builder.m_20704_(LogPlayerEntity::new, MobCategory.MISC).m_20699_(0.6F, 1.8F).m_20712_("log_player"));

    public static final RegistryObject<EntityType<WeepingAngelAlexEntity>> WEEPING_ANGEL_ALEX = ENTITY_TYPES.register("weeping_angel_alex",
            () -> EntityType.Builder.m_20704_(WeepingAngelAlexEntity::new, MobCategory.MISC).m_20699_(0.6F, 1.8F).m_20712_("weeping_angel_alex"));

    /**
     * The one large box here, 1.0 wide and 4.0 tall, against 0.6 by 1.8 for the humanoid types.
     */
    public static final RegistryObject<EntityType<DeformedAlexEntity>> DEFORMED_ALEX = ENTITY_TYPES.register("deformed_alex",
            () -> EntityType.Builder.m_20704_(DeformedAlexEntity::new, MobCategory.MONSTER).m_20699_(1.0F, 4.0F).m_20712_("deformed_alex"));

    public static final RegistryObject<EntityType<FakePlayerMinerEntity>> FAKE_PLAYER_MINER = ENTITY_TYPES.register("fake_player_miner",
            () -> EntityType.Builder.m_20704_(FakePlayerMinerEntity::new, MobCategory.MISC).m_20699_(0.6F, 1.8F).m_20712_("fake_player_miner"));

    public static final RegistryObject<EntityType<CaveFindAlexEntity>> CAVE_FIND_ALEX = ENTITY_TYPES.register("cave_find_alex",
            () -> EntityType.Builder.m_20704_(CaveFindAlexEntity::new, MobCategory.MISC).m_20699_(0.6F, 1.8F).m_20712_("cave_find_alex"));

    public static final RegistryObject<EntityType<FakePlayerStalkerEntity>> FAKE_PLAYER_STALKER = ENTITY_TYPES.register("fake_player_stalker",
            () -> EntityType.Builder.m_20704_(FakePlayerStalkerEntity::new, MobCategory.MISC).m_20699_(0.6F, 1.8F).m_20712_("fake_player_stalker"));

    /** A vanilla cow of its own type, which the client draws as the Herobrine cow. */
    public static final RegistryObject<EntityType<Cow>> HEROBREE_COW = ENTITY_TYPES.register("herobree_cow",
            () -> EntityType.Builder.m_20704_(Cow::new, MobCategory.CREATURE).m_20699_(0.9F, 1.4F).m_20712_("herobree_cow"));

    /**
     * A small 0.6 by 0.7 box and the CREATURE category, the same category as the cow type.
     */
    public static final RegistryObject<EntityType<WhiteEyeCatEntity>> WHITE_EYE_CAT = ENTITY_TYPES.register("white_eye_cat",
            () -> EntityType.Builder.m_20704_(WhiteEyeCatEntity::new, MobCategory.CREATURE).m_20699_(0.6F, 0.7F).m_20712_("white_eye_cat"));

    /**
     * Registered under the path null while the field is NULL; lookups by name use the lowercase
     * path.
     */
    public static final RegistryObject<EntityType<NullEntity>> NULL = ENTITY_TYPES.register("null",
            () -> EntityType.Builder.m_20704_(NullEntity::new, MobCategory.MONSTER).m_20699_(0.6F, 1.8F).m_20712_("null"));

    /**
     * Gets its own createAttributes, unlike the miner and stalker, which share the base class
     * builder.
     */
    public static final RegistryObject<EntityType<FakePlayerEntity>> FAKE_PLAYER = ENTITY_TYPES.register("fake_player",
            () -> EntityType.Builder.m_20704_(FakePlayerEntity::new, MobCategory.MISC).m_20699_(0.6F, 1.8F).m_20712_("fake_player"));

    /** Every registered type gets the attributes its class defines. */
    @SubscribeEvent
    public static void registerAttributes(EntityAttributeCreationEvent event) {
        // Each of the fourteen types above gets one put here; a new type added above needs its own
        // line as well.
        event.put(ALEX.get(), AlexEntity.createAttributes().m_22265_());
        event.put(HOUSE_RESIDENT.get(), HouseResidentEntity.createAttributes().m_22265_());
        event.put(HEROBRINE.get(), HerobrineEntity.createAttributes().m_22265_());
        event.put(HUMANOID_PET.get(), HumanoidPetEntity.createAttributes().m_22265_());
        event.put(LOG_PLAYER.get(), LogPlayerEntity.createAttributes().m_22265_());
        // Two types share StaticAlexEntity's builder; each put calls it again and builds a
        // separate set.
        event.put(WEEPING_ANGEL_ALEX.get(), StaticAlexEntity.createAttributes().m_22265_());
        event.put(DEFORMED_ALEX.get(), StaticAlexEntity.createAttributes().m_22265_());
        // The miner and the stalker both take AbstractFakePlayerEntity's attributes.
        event.put(FAKE_PLAYER_MINER.get(), AbstractFakePlayerEntity.createAttributes().m_22265_());
        // Uses m_21552_ through CaveFindAlexEntity rather than a createAttributes method.
        event.put(CAVE_FIND_ALEX.get(), CaveFindAlexEntity.m_21552_().m_22265_());
        event.put(FAKE_PLAYER_STALKER.get(), AbstractFakePlayerEntity.createAttributes().m_22265_());
        // The cow type takes Cow's own builder, since its entity class is Cow itself.
        event.put(HEROBREE_COW.get(), Cow.m_28307_().m_22265_());
        event.put(WHITE_EYE_CAT.get(), WhiteEyeCatEntity.createAttributes().m_22265_());
        event.put(NULL.get(), NullEntity.createAttributes().m_22265_());
        event.put(FAKE_PLAYER.get(), FakePlayerEntity.createAttributes().m_22265_());
    }
}
