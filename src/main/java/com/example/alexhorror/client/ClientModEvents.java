package com.example.alexhorror.client;

import com.example.alexhorror.client.model.WeepingAngelAlexModel;
import com.example.alexhorror.client.render.AbstractFakePlayerRenderer;
import com.example.alexhorror.client.render.AlexRenderer;
import com.example.alexhorror.client.render.DeformedAlexRenderer;
import com.example.alexhorror.client.render.HerobrineRenderer;
import com.example.alexhorror.client.render.HouseResidentRenderer;
import com.example.alexhorror.client.render.FakePlayerMinerRenderer;
import com.example.alexhorror.client.render.FakePlayerRenderer;
import com.example.alexhorror.client.render.FakePlayerStalkerRenderer;
import com.example.alexhorror.client.model.UprightPetModel;
import com.example.alexhorror.client.render.HauntedIronGolemRenderer;
import com.example.alexhorror.client.render.HumanoidPetRenderer;
import com.example.alexhorror.client.render.ReturnedPetEyesLayer;
import com.example.alexhorror.client.render.WhiteEyeCatRenderer;
import com.example.alexhorror.registry.ModEntities;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.function.Function;

import net.minecraft.client.renderer.entity.CowRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Mod-bus client events. Registers our entity renderers, adds the returned-pet eye
 * overlay to vanilla pets and livestock, and adjusts Entity Model Features (EMF) when
 * it is installed.
 */
@Mod.EventBusSubscriber(modid = "alexhorror", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ClientModEvents {

    /**
     * Attach the eye overlay to the vanilla pet and livestock renderers; each family
     * uses its own eye texture.
     */
    @SubscribeEvent
    public static void addReturnedPetEyes(EntityRenderersEvent.AddLayers event) {
        addEyes(event, EntityType.f_20499_, "wolf");
        addEyes(event, EntityType.f_20553_, "cat");
        addEyes(event, EntityType.f_20508_, "parrot");
        addEyes(event, EntityType.f_20452_, "fox");
        // Horse family
        addEyes(event, EntityType.f_20457_, "horse");
        // Every type in this family shares the single horse_eyes.png texture.
        addEyes(event, EntityType.f_20560_, "horse");
        addEyes(event, EntityType.f_20503_, "horse");
        // Llama family
        addEyes(event, EntityType.f_20466_, "llama");
        addEyes(event, EntityType.f_20488_, "llama");
    }

    private static void addEyes(EntityRenderersEvent.AddLayers event,
                                @SuppressWarnings("unchecked") EntityType<? extends LivingEntity> type,
                                String mask) {
        LivingEntityRenderer<?, ?> renderer = event.getRenderer(type);
        // Types without a renderer in this event are skipped, so one missing type does not stop
        // the rest.
        if (renderer == null) return;
        // The wildcard renderer type can't accept the new layer's generics, so the layer is added
        // through a raw reference.
        @SuppressWarnings({"unchecked", "rawtypes"})
        LivingEntityRenderer raw = renderer;
        // The mask picks the texture file; for example, "wolf" gives
        // textures/entity/returned_pet/wolf_eyes.png.
        raw.m_115326_(new ReturnedPetEyesLayer<>(raw, new ResourceLocation("alexhorror",
                "textures/entity/returned_pet/" + mask + "_eyes.png")));
    }

    @SubscribeEvent
    public static void registerEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.ALEX.get(), AlexRenderer::new);
        // NULL has no renderer of its own and is drawn exactly like ALEX.
        event.registerEntityRenderer(ModEntities.NULL.get(), AlexRenderer::new);
        event.registerEntityRenderer(ModEntities.DEFORMED_ALEX.get(), DeformedAlexRenderer::new);
        event.registerEntityRenderer(ModEntities.HEROBRINE.get(), HerobrineRenderer::new);
        event.registerEntityRenderer(ModEntities.HOUSE_RESIDENT.get(), HouseResidentRenderer::new);
        event.registerEntityRenderer(ModEntities.WEEPING_ANGEL_ALEX.get(), ctx -> new GeoEntityRenderer<>(ctx, new WeepingAngelAlexModel()));
        event.registerEntityRenderer(ModEntities.HEROBREE_COW.get(), CowRenderer::new);
        // Drawn as plain players until they have looks of their own; without a renderer the game would stop drawing them.
        event.registerEntityRenderer(ModEntities.CAVE_FIND_ALEX.get(), ctx -> new AbstractFakePlayerRenderer<>(ctx) {});
        event.registerEntityRenderer(ModEntities.LOG_PLAYER.get(), ctx -> new AbstractFakePlayerRenderer<>(ctx) {});
        // This registration is for a vanilla type, so it replaces the game's own renderer for it.
        event.registerEntityRenderer(EntityType.f_20460_, HauntedIronGolemRenderer::new);
        event.registerEntityRenderer(ModEntities.WHITE_EYE_CAT.get(), WhiteEyeCatRenderer::new);
        event.registerEntityRenderer(ModEntities.FAKE_PLAYER.get(), FakePlayerRenderer::new);
        event.registerEntityRenderer(ModEntities.FAKE_PLAYER_MINER.get(), FakePlayerMinerRenderer::new);
        event.registerEntityRenderer(ModEntities.FAKE_PLAYER_STALKER.get(), FakePlayerStalkerRenderer::new);
        event.registerEntityRenderer(ModEntities.HUMANOID_PET.get(), HumanoidPetRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(UprightPetModel.DOG, UprightPetModel::createDogLayer);
        event.registerLayerDefinition(UprightPetModel.CAT, UprightPetModel::createCatLayer);
    }

    /**
     * If EMF is installed, turn its onlyClientPlayerModel option off and save its config,
     * then opt our own entities in to its vanilla-model hooks. Done by reflection so EMF
     * stays optional.
     */
    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Forge runs setup handlers in parallel; enqueueWork moves the EMF changes onto the main
        // thread after setup.
        event.enqueueWork(ClientModEvents::tryAdjustEmf);
    }

    private static void tryAdjustEmf() {
        try {
            Class<?> emf = Class.forName("traben.entity_model_features.EMF");
            Object handler = emf.getMethod("config").invoke(null);
            // Returning here also skips the condition registration at the end of this method; only
            // a thrown exception falls through to it.
            if (handler == null) return;
            Object config = handler.getClass().getMethod("getConfig").invoke(handler);
            if (config == null) return;
            Field f = config.getClass().getField("onlyClientPlayerModel");
            // This needs a public boolean field; any other shape throws, and the catch below
            // swallows it.
            f.setBoolean(config, false);
            // Saving keeps the changed option in EMF's config file, not just in memory.
            handler.getClass().getMethod("saveToFile").invoke(handler);
        } catch (Throwable t) {
            // EMF absent or its API changed; nothing to adjust.
        }
        // This sits outside the try, so the condition is still registered when the config step
        // throws.
        tryRegisterEmfVanillaModelCondition();
    }

    /**
     * Registers an EMF condition that accepts vanilla-model hooks only for our own entity
     * types. Reflection so we neither shade EMF classes nor depend on its version.
     */
    private static void tryRegisterEmfVanillaModelCondition() {
        try {
            HashSet<String> ours = new HashSet<>();
            // Only these five types are opted in; NULL, DEFORMED_ALEX, HEROBRINE and the others
            // never match the condition.
            ours.add(ModEntities.ALEX.get().m_20675_());
            ours.add(ModEntities.WHITE_EYE_CAT.get().m_20675_());
            ours.add(ModEntities.HEROBREE_COW.get().m_20675_());
            ours.add(ModEntities.FAKE_PLAYER_MINER.get().m_20675_());
            ours.add(ModEntities.FAKE_PLAYER_STALKER.get().m_20675_());
            // Any reflection failure or a null type string yields false, so EMF leaves that
            // entity's model alone rather than failing.
            Function<Object, Boolean> cond = emfEntity -> {
                try {
                    String t = (String) emfEntity.getClass().getMethod("emf$getTypeString").invoke(emfEntity);
                    return t != null && ours.contains(t);
                } catch (Throwable ignored) {
                    return false;
                }
            };
            Class<?> api = Class.forName("traben.entity_model_features.EMFAnimationApi");
            api.getMethod("registerVanillaModelCondition", Function.class).invoke(null, cond);
        } catch (Throwable t) {
            // EMF too old to have this API, or absent - nothing to opt in.
        }
    }
}
