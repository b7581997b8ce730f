// Stand-in for Minecraft's HumanoidModel: head, hat, body, two arms and two legs, posed like a walking humanoid.
package net.minecraft.client.model;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> implements ArmedModel {
    /** head, hat, body, rightArm, leftArm, rightLeg, leftLeg */
    public final ModelPart f_102808_;
    public final ModelPart f_102809_;
    public final ModelPart f_102810_;
    public final ModelPart f_102811_;
    public final ModelPart f_102812_;
    public final ModelPart f_102813_;
    public final ModelPart f_102814_;

    public HumanoidModel(ModelPart root) {
        f_102808_ = root.m_171324_("head");
        f_102809_ = root.m_171324_("hat");
        f_102810_ = root.m_171324_("body");
        f_102811_ = root.m_171324_("right_arm");
        f_102812_ = root.m_171324_("left_arm");
        f_102813_ = root.m_171324_("right_leg");
        f_102814_ = root.m_171324_("left_leg");
    }

    protected List<ModelPart> parts() {
        return List.of(f_102808_, f_102809_, f_102810_, f_102811_, f_102812_, f_102813_, f_102814_);
    }

    /** setAllVisible */
    public void m_8009_(boolean visible) {
        parts().forEach(part -> part.f_104207_ = visible);
    }

    /** setupAnim: the head follows the look, the body stands upright, arms and legs swing with the walk */
    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // This stub never uses ageInTicks or attackTime, so it has no idle arm sway and no attack
        // swing. Nor does it have the sneaking or riding poses of Minecraft's setupAnim.
        f_102808_.f_104204_ = netHeadYaw * 0.017453292F;
        f_102808_.f_104203_ = headPitch * 0.017453292F;
        f_102809_.m_104315_(f_102808_);
        f_102810_.f_104203_ = 0.0F;
        float swing = limbSwing * 0.6662F;
        f_102811_.f_104203_ = Mth.m_14089_(swing + (float) Math.PI) * limbSwingAmount;
        f_102812_.f_104203_ = Mth.m_14089_(swing) * limbSwingAmount;
        f_102813_.f_104203_ = Mth.m_14089_(swing) * 1.4F * limbSwingAmount;
        f_102814_.f_104203_ = Mth.m_14089_(swing + (float) Math.PI) * 1.4F * limbSwingAmount;
    }

    /** renderToBuffer: every visible part */
    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay,
                        float red, float green, float blue, float alpha) {
        for (ModelPart part : parts()) {
            if (part.f_104207_) {
                part.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
            }
        }
    }

    /** translateToHand: the pose moved to that arm */
    @Override
    public void m_6002_(net.minecraft.world.entity.HumanoidArm arm, PoseStack poseStack) {
        (arm == net.minecraft.world.entity.HumanoidArm.RIGHT ? f_102811_ : f_102812_).m_104299_(poseStack);
    }
}
