// Stand-in for Minecraft's QuadrupedModel: a four-legged body (head, body, four legs); the stand-in poses every vanilla creature on it.
package net.minecraft.client.model;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

public class QuadrupedModel<T extends Entity> extends EntityModel<T> {
    private static final List<String> PARTS = List.of("head", "body", "right_hind_leg", "left_hind_leg", "right_front_leg", "left_front_leg");
    private final List<ModelPart> parts;

    public QuadrupedModel(ModelPart root) {
        parts = PARTS.stream().map(root::m_171324_).toList();
    }

    /** Host side: the parts of a four-legged body, baked. */
    public static ModelPart body() {
        MeshDefinition mesh = new MeshDefinition();
        PARTS.forEach(name -> mesh.m_171576_().m_171599_(name, CubeListBuilder.m_171558_(), PartPose.f_171404_));
        return LayerDefinition.m_171565_(mesh, 64, 32).m_171564_();
    }

    /** setupAnim: the head follows the look, the legs swing in pairs with the walk */
    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        parts.get(0).f_104203_ = headPitch * 0.017453292F;
        parts.get(0).f_104204_ = netHeadYaw * 0.017453292F;
        for (int leg = 2; leg < 6; leg++) {
            parts.get(leg).f_104203_ = Mth.m_14089_(limbSwing * 0.6662F + (leg == 3 || leg == 4 ? (float) Math.PI : 0.0F)) * 1.4F * limbSwingAmount;
        }
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay,
                        float red, float green, float blue, float alpha) {
        parts.forEach(part -> part.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha));
    }
}
