/*
 * Builds two hand-made meshes, a dog and a cat, that use the same part names, and poses either of
 * them as a biped for HumanoidPetEntity. The constructor looks up parts by name, so each layer
 * must define head, body, both arms, both legs and tail. On every frame m_6973_ resets and
 * recomputes the head, limb and tail angles. It then calls punch while f_102608_ is above zero,
 * and m_7695_ draws everything from the root. The tail's resting pitch comes from the constructor,
 * so one class serves both species.
 */
package com.example.alexhorror.client.model;

import com.example.alexhorror.entity.HumanoidPetEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.AnimationUtils;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/** A dog or cat model standing upright: it walks on its hind legs and swings its forelegs as arms. */
public class UprightPetModel extends EntityModel<HumanoidPetEntity> {
    public static final ModelLayerLocation DOG =
            new ModelLayerLocation(new ResourceLocation("alexhorror", "upright_dog"), "main");
    public static final ModelLayerLocation CAT =
            new ModelLayerLocation(new ResourceLocation("alexhorror", "upright_cat"), "main");

    private final ModelPart root;
    private final ModelPart head;
    private final ModelPart body;
    private final ModelPart rightArm;
    private final ModelPart leftArm;
    private final ModelPart rightLeg;
    private final ModelPart leftLeg;
    private final ModelPart tail;
    /**
     * Base tail pitch in radians, added under the gait swing in m_6973_.
     */
    private final float tailRest;

    /**
     * root must hold a child under each name looked up below.
     */
    public UprightPetModel(ModelPart root, float tailRest) {
        this.root = root;
        this.head = root.m_171324_("head");
        this.body = root.m_171324_("body");
        this.rightArm = root.m_171324_("right_arm");
        this.leftArm = root.m_171324_("left_arm");
        this.rightLeg = root.m_171324_("right_leg");
        this.leftLeg = root.m_171324_("left_leg");
        this.tail = root.m_171324_("tail");
        this.tailRest = tailRest;
    }

    /** Dog layer: one leg cube shared by all four limbs, plus a tail. */
    public static LayerDefinition createDogLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // A 6x6x4 head box with two small cubes on top and one cube reaching forward along -z.
        root.m_171599_("head",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171481_(-3.0f, -6.0f, -2.0f, 6.0f, 6.0f, 4.0f)
                        .m_171514_(16, 14).m_171481_(-3.0f, -8.0f, 0.0f, 2.0f, 2.0f, 1.0f)
                        .m_171514_(16, 14).m_171481_(1.0f, -8.0f, 0.0f, 2.0f, 2.0f, 1.0f)
                        .m_171514_(0, 10).m_171481_(-1.5f, -3.001f, -5.0f, 3.0f, 3.0f, 4.0f),
                PartPose.m_171419_(0.0f, 7.0f, 0.0f));
        // In model pixels y grows downward: this cube spans -9..0 from its pivot at 16, which is
        // 7..16, so its top meets the head pivot at 7.
        PartDefinition body = root.m_171599_("body",
                CubeListBuilder.m_171558_()
                        .m_171514_(18, 14).m_171481_(-3.0f, -9.0f, -3.0f, 6.0f, 9.0f, 6.0f),
                PartPose.m_171419_(0.0f, 16.0f, 0.0f));
        // A child of body with a zero pose, so it follows the torso twist that punch applies.
        body.m_171599_("mane",
                CubeListBuilder.m_171558_()
                        .m_171514_(21, 0).m_171481_(-4.0f, -9.0f, -3.5f, 8.0f, 6.0f, 7.0f),
                PartPose.f_171404_);
        // One builder is reused for all four limbs, so arms and legs are the same 2x8x2 box; the
        // legs hang from 16 down to 24.
        CubeListBuilder leg = CubeListBuilder.m_171558_().m_171514_(0, 18).m_171481_(-1.0f, 0.0f, -1.0f, 2.0f, 8.0f, 2.0f);
        root.m_171599_("right_arm", leg, PartPose.m_171419_(-5.0f, 8.0f, 0.0f));
        root.m_171599_("left_arm", leg, PartPose.m_171419_(5.0f, 8.0f, 0.0f));
        root.m_171599_("right_leg", leg, PartPose.m_171419_(-1.5f, 16.0f, 0.0f));
        root.m_171599_("left_leg", leg, PartPose.m_171419_(1.5f, 16.0f, 0.0f));
        root.m_171599_("tail",
                CubeListBuilder.m_171558_().m_171514_(9, 18).m_171481_(-1.0f, 0.0f, -1.0f, 2.0f, 8.0f, 2.0f),
                PartPose.m_171419_(0.0f, 13.0f, 3.0f));
        // The texture is 64x32 pixels, and every UV offset above must stay inside it.
        return LayerDefinition.m_171565_(mesh, 64, 32);
    }

    public static LayerDefinition createCatLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("head",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171481_(-2.5f, -4.0f, -3.0f, 5.0f, 4.0f, 5.0f)
                        .m_171514_(0, 24).m_171481_(-1.5f, -2.001f, -4.0f, 3.0f, 2.0f, 2.0f)
                        .m_171514_(0, 10).m_171481_(-2.0f, -5.0f, 0.0f, 1.0f, 1.0f, 2.0f)
                        .m_171514_(6, 10).m_171481_(1.0f, -5.0f, 0.0f, 1.0f, 1.0f, 2.0f),
                PartPose.m_171419_(0.0f, 2.0f, 0.0f));
        // The body spans y 2..18 from its pivot at 18, so its top reaches the head pivot at 2.
        root.m_171599_("body",
                CubeListBuilder.m_171558_().m_171514_(20, 0).m_171481_(-2.0f, -16.0f, -3.0f, 4.0f, 16.0f, 6.0f),
                PartPose.m_171419_(0.0f, 18.0f, 0.0f));
        CubeListBuilder arm = CubeListBuilder.m_171558_().m_171514_(40, 0).m_171481_(-1.0f, 0.0f, -1.0f, 2.0f, 10.0f, 2.0f);
        root.m_171599_("right_arm", arm, PartPose.m_171419_(-3.0f, 3.0f, 0.0f));
        root.m_171599_("left_arm", arm, PartPose.m_171419_(3.0f, 3.0f, 0.0f));
        CubeListBuilder leg = CubeListBuilder.m_171558_().m_171514_(8, 13).m_171481_(-1.0f, 0.0f, -1.0f, 2.0f, 6.0f, 2.0f);
        root.m_171599_("right_leg", leg, PartPose.m_171419_(-1.0f, 18.0f, 0.0f));
        root.m_171599_("left_leg", leg, PartPose.m_171419_(1.0f, 18.0f, 0.0f));
        // Two-segment tail; the tip is bent back from the base.
        PartDefinition tail = root.m_171599_("tail",
                CubeListBuilder.m_171558_().m_171514_(0, 15).m_171481_(-0.5f, 0.0f, -0.5f, 1.0f, 8.0f, 1.0f),
                PartPose.m_171419_(0.0f, 16.0f, 3.0f));
        // The tip pivots at the base's far end (y 8) and is pitched -0.6 rad; as a child it also
        // follows the base's own rotation.
        tail.m_171599_("tail_tip",
                CubeListBuilder.m_171558_().m_171514_(4, 15).m_171481_(-0.5f, 0.0f, -0.5f, 1.0f, 8.0f, 1.0f),
                PartPose.m_171423_(0.0f, 8.0f, 0.0f, -0.6f, 0.0f, 0.0f));
        return LayerDefinition.m_171565_(mesh, 64, 32);
    }

    @Override
    public void m_6973_(HumanoidPetEntity pet, float limbSwing, float limbSwingAmount, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        // 0.017453292 is PI/180, so a 30° yaw becomes about 0.52 rad.
        head.f_104204_ = netHeadYaw * 0.017453292F;
        head.f_104203_ = headPitch * 0.017453292F;
        // Cleared on every frame because punch twists it and adds to the arm yaw; the arm Y and Z
        // resets below undo that.
        body.f_104204_ = 0.0f;
        // The arms are PI apart in phase, and each leg shares its phase with the opposite arm, so
        // diagonal limbs swing together; the legs swing 1.4 times as far.
        float swing = limbSwing * 0.6662f;
        rightArm.f_104203_ = Mth.m_14089_(swing + (float) Math.PI) * limbSwingAmount;
        leftArm.f_104203_ = Mth.m_14089_(swing) * limbSwingAmount;
        rightArm.f_104204_ = 0.0f;
        leftArm.f_104204_ = 0.0f;
        rightArm.f_104205_ = 0.0f;
        leftArm.f_104205_ = 0.0f;
        rightLeg.f_104203_ = Mth.m_14089_(swing) * 1.4f * limbSwingAmount;
        leftLeg.f_104203_ = Mth.m_14089_(swing + (float) Math.PI) * 1.4f * limbSwingAmount;
        // Runs after the walk angles are set, so the sway is layered onto them.
        AnimationUtils.m_102082_(rightArm, leftArm, ageInTicks); // idle arm sway
        // Tail swings with the gait and drifts slowly from side to side.
        tail.f_104203_ = tailRest + Mth.m_14089_(swing) * 0.25f * limbSwingAmount;
        tail.f_104204_ = Mth.m_14031_(ageInTicks * 0.15f) * 0.15f;
        // At zero the walking pose is left untouched.
        if (f_102608_ > 0.0f) punch();
    }

    // Attack swing with the right arm; the torso twists and the shoulders follow it.
    private void punch() {
        // The torso yaw runs through one full cycle over the swing, using m_14116_ of the progress
        // times 2*PI, and stays within ±0.2 rad.
        body.f_104204_ = Mth.m_14031_(Mth.m_14116_(f_102608_) * 6.2831855F) * 0.2f;
        // Both shoulders take the torso twist; the left arm also pitches by that amount.
        rightArm.f_104204_ += body.f_104204_;
        leftArm.f_104204_ += body.f_104204_;
        leftArm.f_104203_ += body.f_104204_;
        // Computes 1 - (1 - t)^4: at t = 0.5 it is 1 - 0.0625 = 0.9375, so the lift peaks early in
        // the swing.
        float eased = 1.0f - f_102608_;
        eased *= eased;
        eased *= eased;
        eased = 1.0f - eased;
        float lift = Mth.m_14031_(eased * (float) Math.PI);
        // Reach grows as head.f_104203_ drops: at 0 the factor is -(0 - 0.7) * 0.75 = 0.525.
        float reach = Mth.m_14031_(f_102608_ * (float) Math.PI) * -(head.f_104203_ - 0.7f) * 0.75f;
        rightArm.f_104203_ -= lift * 1.2f + reach;
        // Together with the shared twist above, the right arm gets three times the torso yaw.
        rightArm.f_104204_ += body.f_104204_ * 2.0f;
        rightArm.f_104205_ += Mth.m_14031_(f_102608_ * (float) Math.PI) * -0.4f;
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay,
                        float red, float green, float blue, float alpha) {
        // Rendering the root draws all of its children, including mane and tail tip, in one call.
        root.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
    }
}
