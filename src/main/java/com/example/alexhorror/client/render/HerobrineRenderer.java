/*
 * Draws Herobrine with the vanilla player model and one fixed skin texture, and adds an eyes layer
 * that draws a separate eyes texture over it.
 */
package com.example.alexhorror.client.render;

import com.example.alexhorror.entity.HerobrineEntity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.resources.ResourceLocation;

public class HerobrineRenderer extends HumanoidMobRenderer<HerobrineEntity, PlayerModel<HerobrineEntity>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("alexhorror", "textures/entity/herobrine.png");
    /**
     * Built once from the eyes texture and handed out by the layer on every call.
     */
    private static final RenderType EYES = RenderType.m_110488_(new ResourceLocation("alexhorror", "textures/entity/herobrine_eyes.png"));

    public HerobrineRenderer(EntityRendererProvider.Context context) {
        super(context, new PlayerModel<>(context.m_174023_(ModelLayers.f_171162_), false), 0.5F);
        // This anonymous layer only supplies the EYES render type; EyesLayer does the drawing.
        this.m_115326_(new EyesLayer<HerobrineEntity, PlayerModel<HerobrineEntity>>(this) {
            @Override
            public RenderType m_5708_() { return EYES; }
        });
    }

    /**
     * Every Herobrine gets the same texture, whatever its state.
     */
    @Override
    public ResourceLocation m_5478_(HerobrineEntity entity) { return TEXTURE; }
}
