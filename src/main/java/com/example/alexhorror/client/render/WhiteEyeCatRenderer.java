package com.example.alexhorror.client.render;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.CatRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.resources.ResourceLocation;

/** A cat whose eyes glow white: the cat eyes overlay that a returned cat wears, always on. */
public class WhiteEyeCatRenderer extends CatRenderer {
    private static final RenderType EYES = RenderType.m_110488_(new ResourceLocation("alexhorror", "textures/entity/returned_pet/cat_eyes.png"));

    public WhiteEyeCatRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.m_115326_(new EyesLayer<>(this) {
            @Override
            public RenderType m_5708_() { return EYES; }
        });
    }
}
