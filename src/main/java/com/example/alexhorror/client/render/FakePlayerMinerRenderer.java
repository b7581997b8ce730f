package com.example.alexhorror.client.render;

import com.example.alexhorror.entity.FakePlayerMinerEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

/** Draws the fake miner as a player in its skin. */
public class FakePlayerMinerRenderer extends AbstractFakePlayerRenderer<FakePlayerMinerEntity> {

    public FakePlayerMinerRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }
}
