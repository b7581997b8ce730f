// Stand-in for Minecraft's IronGolemRenderer: draws the iron golem on the stand-in's four-legged model; drawing does nothing.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.QuadrupedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.IronGolem;

public class IronGolemRenderer extends MobRenderer<IronGolem, QuadrupedModel<IronGolem>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("minecraft", "textures/entity/iron_golem/iron_golem.png");

    /**
     * Minecraft's adds crack and flower layers; none are added here.
     */
    public IronGolemRenderer(EntityRendererProvider.Context context) {
        super(context, new QuadrupedModel<>(QuadrupedModel.body()), 0.7F);
    }

    @Override
    public ResourceLocation m_5478_(IronGolem entity) {
        return TEXTURE;
    }
}
