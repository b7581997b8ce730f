/*
 * Draws an eye mask over any living entity's model, but only for entities the client has recorded
 * as returned, looked up by entity id on each render call. The render type is built once from the
 * mask texture in the constructor. The parent's own model is then drawn a second time with it, so
 * the mask must line up with that model's texture layout.
 */
package com.example.alexhorror.client.render;

import com.example.alexhorror.client.ReturnedPetsClient;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public final class ReturnedPetEyesLayer<T extends LivingEntity, M extends EntityModel<T>> extends RenderLayer<T, M> {
    private final RenderType eyes;

    public ReturnedPetEyesLayer(RenderLayerParent<T, M> parent, ResourceLocation mask) {
        super(parent);
        this.eyes = RenderType.m_110488_(mask);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int packedLight, T entity, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // Unflagged entities skip all drawing. The check repeats on every call, so a change to the
        // flag shows on the next frame.
        if (!ReturnedPetsClient.isReturned(entity.m_19879_())) return;

        this.m_117386_().m_7695_(poseStack, buffers.m_6299_(eyes), 15728880, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
    }
}
