// Stand-in for Minecraft's EntityRenderer: draws one kind of entity and its name tag; drawing does nothing.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    /** shadowRadius */
    protected float f_114477_;

    /**
     * The context is ignored here; Minecraft's renderer takes its dispatcher and font from it.
     */
    protected EntityRenderer(EntityRendererProvider.Context context) {
    }

    /** getTextureLocation */
    public abstract ResourceLocation m_5478_(T entity);

    /** render: the name tag, when it shows */
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffer, int packedLight) {
        if (m_6512_(entity)) {
            m_7649_(entity, entity.m_7755_(), poseStack, buffer, packedLight);
        }
    }

    /** shouldShowName: a custom name set visible */
    protected boolean m_6512_(T entity) {
        return entity.m_20151_() && entity.m_7770_() != null;
    }

    /** renderNameTag */
    protected void m_7649_(T entity, Component name, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
    }
}
