// Stand-in for Minecraft's CowRenderer: draws the cow on the stand-in's four-legged model; drawing does nothing.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.QuadrupedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Cow;

public class CowRenderer extends MobRenderer<Cow, QuadrupedModel<Cow>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("minecraft", "textures/entity/cow/cow.png");

    public CowRenderer(EntityRendererProvider.Context context) {
        super(context, new QuadrupedModel<>(QuadrupedModel.body()), 0.7F);
    }

    @Override
    public ResourceLocation m_5478_(Cow entity) {
        return TEXTURE;
    }
}
