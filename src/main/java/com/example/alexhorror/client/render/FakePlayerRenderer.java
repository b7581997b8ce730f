package com.example.alexhorror.client.render;

import com.example.alexhorror.entity.FakePlayerEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

/** Draws a copy of a player as a player in its skin. */
public class FakePlayerRenderer extends AbstractFakePlayerRenderer<FakePlayerEntity> {

    public FakePlayerRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }
}
