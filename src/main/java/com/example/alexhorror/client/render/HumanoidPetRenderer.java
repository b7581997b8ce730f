/*
 * Renders a HumanoidPetEntity by choosing, every frame, between two renderers based on its skin
 * string. The horse branch uses the inherited player-model render, which carries the white-eyes
 * overlay layer. Any other skin goes to a separately held UprightPetRenderer. The texture path is
 * built from the same skin string.
 */
package com.example.alexhorror.client.render;

import com.example.alexhorror.entity.HumanoidPetEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;

/** Skins prefixed "horse_" render on the player model; all others go through the upright pet renderer. */
public class HumanoidPetRenderer extends HumanoidMobRenderer<HumanoidPetEntity, PlayerModel<HumanoidPetEntity>> {

    /**
     * Created once from the same context and reused for every pet whose skin lacks the prefix.
     */
    private final UprightPetRenderer upright;

    public HumanoidPetRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new PlayerModel<>(ctx.m_174023_(ModelLayers.f_171162_), false), 0.5F);
        this.upright = new UprightPetRenderer(ctx);
        // This layer only runs in the horse branch, because the other branch never calls the
        // inherited render. It shows only the player head, only while hasWhiteEyesRevealed holds,
        // and uses the HORSE_SIDES mask for every pet.
        this.m_115326_(new WhiteEyesOverlayLayer<>(this, () -> new PlayerModel<>(ctx.m_174023_(ModelLayers.f_171162_), false),
                HumanoidPetEntity::hasWhiteEyesRevealed,
                WhiteEyesOverlayLayer::showOnlyPlayerHead,
                pet -> BuiltInEyeMask.HORSE_SIDES.mask()));
    }

    @Override
    public void m_7392_(HumanoidPetEntity pet, float entityYaw, float partialTicks,
                        PoseStack poseStack, net.minecraft.client.renderer.MultiBufferSource buffer, int packedLight) {
        // The prefix check is case-sensitive, so a skin such as "Horse_x" goes to the upright
        // renderer.
        if (pet.skin().startsWith("horse_")) {
            super.m_7392_(pet, entityYaw, partialTicks, poseStack, buffer, packedLight);
        } else {
            upright.m_7392_(pet, entityYaw, partialTicks, poseStack, buffer, packedLight);
        }
    }

    @Override
    public ResourceLocation m_5478_(HumanoidPetEntity pet) {
        // For example, skin "horse_brown" resolves to
        // alexhorror:textures/entity/humanoid_pet/horse_brown.png.
        return new ResourceLocation("alexhorror", "textures/entity/humanoid_pet/" + pet.skin() + ".png");
    }

    @Override
    protected void m_7546_(HumanoidPetEntity pet, PoseStack poseStack, float partialTick) {
        // 0.9375 is 15/16, so the model shrinks uniformly to 93.75% of its size.
        poseStack.m_85841_(0.9375F, 0.9375F, 0.9375F);
    }
}
