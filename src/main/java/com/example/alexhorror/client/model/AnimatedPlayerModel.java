/*
 * Poses a twelve-part player-shaped model on each setup call and renders every part. Setup first
 * resets arms, legs, head and body to a walking pose driven by limb swing. When the entity exposes
 * FakePlayerAnimationState, it then adds a forward lean while fleeing and a repeating right-arm
 * swing while mining in the vanilla style. The overlay parts (hat, jacket, sleeves, pants) copy
 * their base part's pose last, so they follow every change above.
 */
package com.example.alexhorror.client.model;

import com.example.alexhorror.entity.FakePlayerAnimationState;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/** Player-shaped model for fake players: walks like a player and plays what {@link FakePlayerAnimationState} says it is doing. */
public class AnimatedPlayerModel<T extends LivingEntity> extends EntityModel<T> {
    /**
     * Length in mining ticks of one arm swing; the swing repeats every 6 ticks.
     */
    private static final float SWING_TICKS = 6.0F;

    private final ModelPart head;
    private final ModelPart hat;
    private final ModelPart body;
    private final ModelPart jacket;
    private final ModelPart rightArm;
    private final ModelPart leftArm;
    private final ModelPart rightSleeve;
    private final ModelPart leftSleeve;
    private final ModelPart rightLeg;
    private final ModelPart leftLeg;
    private final ModelPart rightPants;
    private final ModelPart leftPants;

    public AnimatedPlayerModel(ModelPart root) {
        // Looks up each child part by name, so the root must contain all twelve names.
        this.head = root.m_171324_("head");
        this.hat = root.m_171324_("hat");
        this.body = root.m_171324_("body");
        this.jacket = root.m_171324_("jacket");
        this.rightArm = root.m_171324_("right_arm");
        this.leftArm = root.m_171324_("left_arm");
        this.rightSleeve = root.m_171324_("right_sleeve");
        this.leftSleeve = root.m_171324_("left_sleeve");
        this.rightLeg = root.m_171324_("right_leg");
        this.leftLeg = root.m_171324_("left_leg");
        this.rightPants = root.m_171324_("right_pants");
        this.leftPants = root.m_171324_("left_pants");
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        // Arms and legs share this phase, and adding pi puts the limb on the opposite side in the
        // opposite half of the swing.
        float swing = limbSwing * 0.6662F;
        // 0.017453292 is pi/180, which converts degrees to radians.
        head.f_104204_ = netHeadYaw * 0.017453292F;
        head.f_104203_ = headPitch * 0.017453292F;
        // Body and arm rotations are reset on every call, because the fleeing and mining branches
        // change them and parts keep their values between calls.
        body.f_104203_ = 0.0F;
        body.f_104204_ = 0.0F;
        rightArm.f_104203_ = Mth.m_14089_(swing + (float) Math.PI) * limbSwingAmount;
        leftArm.f_104203_ = Mth.m_14089_(swing) * limbSwingAmount;
        rightArm.f_104204_ = 0.0F;
        leftArm.f_104204_ = 0.0F;
        rightArm.f_104205_ = 0.0F;
        leftArm.f_104205_ = 0.0F;
        // Legs swing 1.4 times as far as the arms for the same swing amount.
        rightLeg.f_104203_ = Mth.m_14089_(swing) * 1.4F * limbSwingAmount;
        leftLeg.f_104203_ = Mth.m_14089_(swing + (float) Math.PI) * 1.4F * limbSwingAmount;

        if (entity instanceof FakePlayerAnimationState state) {
            if (state.isFleeingActive()) {
                // Running away: leaning forward, arms pumping hard.
                body.f_104203_ = 0.3F;
                // Head pitch is offset by the opposite of the 0.3 body lean.
                head.f_104203_ -= 0.3F;
                // Scales the walking swing, so a fleeing entity that is not moving shows no
                // pumping.
                rightArm.f_104203_ *= 1.6F;
                leftArm.f_104203_ *= 1.6F;
            }
            if (state.isMiningActive()
                    && state.getMiningAnimationStyle() == FakePlayerAnimationState.MiningAnimationStyle.VANILLA_SWING) {
                // A player's arm swing, one every few ticks, with the body turning into it.
                float progress = (state.getMiningTicks() % SWING_TICKS) / SWING_TICKS;
                // arc rises from 0 to 1 at mid-swing and falls back. At progress 0.5 the right arm
                // pitch is -0.6 - 1.2 = -1.8 radians.
                float arc = Mth.m_14031_(progress * (float) Math.PI);
                // The body twist is a full sine period per swing with amplitude 0.2: it is 0.2 at
                // progress 0.25 and 0 at 0.5.
                body.f_104204_ = Mth.m_14031_(progress * (float) Math.PI * 2.0F) * 0.2F;
                rightArm.f_104203_ = -0.6F - arc * 1.2F;
                // The arm yaw is twice the body twist. Mining replaces the walking swing of the
                // right arm only.
                rightArm.f_104204_ = body.f_104204_ * 2.0F;
                rightArm.f_104205_ = arc * -0.4F;
            }
        }

        // Overlays copy their poses after all changes, so they follow the fleeing and mining
        // poses.
        hat.m_104315_(head);
        jacket.m_104315_(body);
        rightSleeve.m_104315_(rightArm);
        leftSleeve.m_104315_(leftArm);
        rightPants.m_104315_(rightLeg);
        leftPants.m_104315_(leftLeg);
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay,
                        float red, float green, float blue, float alpha) {
        // Renders the twelve parts in a fixed order, all with the same light, overlay and color.
        for (ModelPart part : new ModelPart[] {head, hat, body, jacket, rightArm, leftArm, rightSleeve, leftSleeve,
                rightLeg, leftLeg, rightPants, leftPants}) {
            part.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
        }
    }
}
