// Stand-in for Minecraft's CatRenderer: draws the cat on the stand-in's four-legged model; drawing does nothing.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.QuadrupedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Cat;

public class CatRenderer extends MobRenderer<Cat, QuadrupedModel<Cat>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("minecraft", "textures/entity/cat/tabby.png");

    public CatRenderer(EntityRendererProvider.Context context) {
        super(context, new QuadrupedModel<>(QuadrupedModel.body()), 0.4F);
    }

    @Override
    public ResourceLocation m_5478_(Cat entity) {
        return TEXTURE;
    }
}
