package com.example.alexhorror.client.render;

import com.example.alexhorror.entity.FakePlayerStalkerEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

/** Draws the fake stalker as a player in its skin. */
public class FakePlayerStalkerRenderer extends AbstractFakePlayerRenderer<FakePlayerStalkerEntity> {

    public FakePlayerStalkerRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }
}
