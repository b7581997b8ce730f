/*
 * Maps WeepingAngelAlexEntity to its geometry, texture and animation files under the alexhorror
 * namespace. Every instance gets the same three paths, and no procedural animation is added here,
 * so all of its motion comes from the animation file.
 */
package com.example.alexhorror.client.model;

import com.example.alexhorror.entity.WeepingAngelAlexEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class WeepingAngelAlexModel extends GeoModel<WeepingAngelAlexEntity> {
    @Override
    public ResourceLocation getModelResource(WeepingAngelAlexEntity entity) {
        return new ResourceLocation("alexhorror", "geo/entity/weeping_angel_alex.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(WeepingAngelAlexEntity entity) {
        return new ResourceLocation("alexhorror", "textures/entity/weeping_angel_alex.png");
    }

    @Override
    public ResourceLocation getAnimationResource(WeepingAngelAlexEntity entity) {
        return new ResourceLocation("alexhorror", "animations/entity/weeping_angel_alex.animation.json");
    }
}
