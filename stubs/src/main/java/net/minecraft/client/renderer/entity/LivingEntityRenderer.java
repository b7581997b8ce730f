// Stand-in for Minecraft's LivingEntityRenderer: poses its model from the entity, then draws the model and its layers; drawing does nothing.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Quaternionf;

/**
 * Poses the model from the entity and hands it the buffer for its texture, then runs each added
 * layer; in this stub the limbs swing with age times horizontal speed and the overlay is always
 * the plain one, unlike Minecraft, which takes the swing from the walk animation and tints a hurt
 * or dying entity red.
 */
public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T>
        implements RenderLayerParent<T, M> {
    /** model, layers */
    protected M f_115290_;
    protected final List<RenderLayer<T, M>> f_115291_ = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.f_115290_ = model;
        this.f_114477_ = shadowRadius;
    }

    /** addLayer */
    public final boolean m_115326_(RenderLayer<T, M> layer) {
        return f_115291_.add(layer);
    }

    /** getModel */
    @Override
    public M m_7200_() {
        return f_115290_;
    }

    /** render: head turn and pitch from the entity, limbs from its horizontal speed */
    @Override
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffer, int packedLight) {
        poseStack.m_85836_();
        float ageInTicks = entity.f_19797_ + partialTick;
        float netHeadYaw = Mth.m_14177_(entity.f_20885_ - entity.f_20883_);
        float headPitch = entity.m_146909_();
        double dx = entity.m_20184_().f_82479_;
        double dz = entity.m_20184_().f_82481_;
        float limbSwingAmount = Math.min(1.0F, (float) Math.sqrt(dx * dx + dz * dz) * 4.0F);
        float limbSwing = ageInTicks * limbSwingAmount;
        m_7523_(entity, poseStack, ageInTicks, entity.f_20883_, partialTick);
        m_7546_(entity, poseStack, partialTick);
        f_115290_.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        f_115290_.m_7695_(poseStack, buffer.m_6299_(RenderType.m_110458_(m_5478_(entity))), packedLight,
                OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        for (RenderLayer<T, M> layer : f_115291_) {
            layer.m_6494_(poseStack, buffer, packedLight, entity, limbSwing, limbSwingAmount, partialTick, ageInTicks,
                    netHeadYaw, headPitch);
        }
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    /** shouldShowName: only while names are shown */
    @Override
    protected boolean m_6512_(T entity) {
        return Minecraft.m_91404_() && super.m_6512_(entity);
    }

    /** setupRotations: the body turned to face its yaw */
    protected void m_7523_(T entity, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTick) {
        poseStack.m_252781_(new Quaternionf().rotationY((180.0F - rotationYaw) * 0.017453292F));
    }

    /** scale: the model's own size */
    protected void m_7546_(T entity, PoseStack poseStack, float partialTick) {
    }
}
