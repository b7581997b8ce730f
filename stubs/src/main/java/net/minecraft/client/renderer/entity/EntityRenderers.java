// Stand-in for Minecraft's EntityRenderers: each entity type's renderer provider, vanilla's and those mods register, and the renderers made from them.
package net.minecraft.client.renderer.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.QuadrupedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

public class EntityRenderers {
    private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new LinkedHashMap<>();

    static {
        // The vanilla creatures the mod's renderers extend or add layers to; other vanilla types are drawn by the host itself.
        m_174036_(EntityType.f_20460_, IronGolemRenderer::new);
        m_174036_(EntityType.f_20553_, CatRenderer::new);
        m_174036_(EntityType.f_20557_, CowRenderer::new);
        creature(EntityType.f_20499_, "wolf/wolf");
        creature(EntityType.f_20508_, "parrot/parrot_red_blue");
        creature(EntityType.f_20452_, "fox/fox");
        creature(EntityType.f_20457_, "horse/horse_white");
        creature(EntityType.f_20560_, "horse/donkey");
        creature(EntityType.f_20503_, "horse/mule");
        creature(EntityType.f_20466_, "llama/creamy");
        creature(EntityType.f_20488_, "llama/creamy");
    }

    /** register */
    public static <T extends Entity> void m_174036_(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        PROVIDERS.put(type, provider);
    }

    /** createEntityRenderers: one renderer per provider; one that cannot be made is reported (the game would stop) and left out */
    public static Map<EntityType<?>, EntityRenderer<?>> m_174049_(EntityRendererProvider.Context context) {
        Map<EntityType<?>, EntityRenderer<?>> renderers = new LinkedHashMap<>();
        PROVIDERS.forEach((type, provider) -> {
            try {
                renderers.put(type, provider.m_174009_(context));
            } catch (RuntimeException e) {
                e.printStackTrace();
                Minecraft.m_91087_().renderFailure("making the renderer of " + type + ": " + e);
            }
        });
        return renderers;
    }

    private static <T extends Mob> void creature(EntityType<T> type, String texture) {
        m_174036_(type, context -> new MobRenderer<T, QuadrupedModel<T>>(context, new QuadrupedModel<>(QuadrupedModel.body()), 0.5F) {
            @Override
            public ResourceLocation m_5478_(T entity) {
                return new ResourceLocation("minecraft", "textures/entity/" + texture + ".png");
            }
        });
    }
}
