package com.example.alexhorror.client.render;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.IronGolemRenderer;

/** Every iron golem, the haunted one among them: it looks like any golem until it follows, stares and rushes. */
public class HauntedIronGolemRenderer extends IronGolemRenderer {

    public HauntedIronGolemRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }
}
