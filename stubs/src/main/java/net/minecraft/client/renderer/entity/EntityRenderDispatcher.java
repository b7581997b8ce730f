// Stand-in for Minecraft's EntityRenderDispatcher: the client's entity renderers, each entity drawn through its own.
package net.minecraft.client.renderer.entity;

import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityRenderDispatcher {
    private Map<EntityType<?>, EntityRenderer<?>> renderers = Map.of();

    /** Host side: makes every registered renderer with the context, as the game does when its resources load. */
    public Map<EntityType<?>, EntityRenderer<?>> createRenderers(EntityRendererProvider.Context context) {
        renderers = EntityRenderers.m_174049_(context);
        return renderers;
    }

    /** getRenderer: null for a type with none */
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        return (EntityRenderer<? super T>) renderers.get(entity.m_6095_());
    }

    /**
     * render: the entity's renderer draws it at x y z from the camera. A mod's entity with no renderer, or a renderer
     * that throws, is reported (the game would stop); vanilla types the stand-in has no renderer for are the host's own.
     */
    public <E extends Entity> void m_114384_(E entity, double x, double y, double z, float rotationYaw, float partialTick,
                                             PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        EntityRenderer<? super E> renderer = m_114382_(entity);
        if (renderer == null) {
            if (!entity.m_6095_().toString().startsWith("minecraft:")) {
                Minecraft.m_91087_().renderFailure("no renderer for " + entity.m_6095_());
            }
            return;
        }
        poseStack.m_85836_();
        try {
            poseStack.m_252880_((float) x, (float) y, (float) z);
            renderer.m_7392_(entity, rotationYaw, partialTick, poseStack, buffers, packedLight);
        } catch (RuntimeException e) {
            e.printStackTrace();
            Minecraft.m_91087_().renderFailure("drawing " + entity.m_6095_() + ": " + e);
        } finally {
            poseStack.m_85849_();
        }
    }
}
