package com.example.alexhorror.client.render;

import com.example.alexhorror.client.model.AnimatedPlayerModel;
import com.example.alexhorror.entity.FakePlayerSkinProvider;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/** Draws a fake player as a player: the skin and arm width of the profile its {@link FakePlayerSkinProvider} gives. */
public abstract class AbstractFakePlayerRenderer<T extends LivingEntity>
        extends LivingEntityRenderer<T, AnimatedPlayerModel<T>> {

    private final AnimatedPlayerModel<T> wideModel;
    private final AnimatedPlayerModel<T> slimModel;

    protected AbstractFakePlayerRenderer(EntityRendererProvider.Context ctx) {
        // The wide model passed to super is the one the renderer starts with. The shadow radius is
        // 0.5.
        super(ctx, new AnimatedPlayerModel<>(ctx.m_174023_(ModelLayers.f_171162_)), 0.5F);
        this.wideModel = this.f_115290_;
        this.slimModel = new AnimatedPlayerModel<>(ctx.m_174023_(ModelLayers.f_171166_));
    }

    @Override
    public void m_7392_(T entity, float entityYaw, float partialTicks,
                        PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // The model is chosen again on every draw, so one renderer serves entities with both arm
        // widths.
        this.f_115290_ = entity instanceof FakePlayerSkinProvider skin && skin.isSlimModel() ? slimModel : wideModel;
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    /** The skin of the provider's profile; without a profile, the default skin for the entity's own UUID. */
    @Override
    public ResourceLocation m_5478_(T entity) {
        GameProfile profile = entity instanceof FakePlayerSkinProvider skin ? skin.getPlayerProfile() : null;
        // A profile without an id falls back to the default skin chosen by the entity's own UUID.
        return profile != null && profile.getId() != null ? Minecraft.m_91087_().m_91109_().m_240306_(profile)
                : DefaultPlayerSkin.m_118627_(entity.m_20148_());
    }
}
