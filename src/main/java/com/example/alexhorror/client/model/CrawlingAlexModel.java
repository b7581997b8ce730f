/*
 * Poses a player-shaped model for AlexEntity by running the parent animation first and then
 * overriding selected part angles. The entity's scene pose picks the branch: ARMS_RAISED and
 * COBWEB_REACH set fixed arm angles and return early, while any other pose applies a looping prone
 * crawl only when the entity is crawling. Every branch that moves f_102811_ or f_102812_ ends with
 * copyArmLayers so the paired parts match.
 */
package com.example.alexhorror.client.model;

import com.example.alexhorror.entity.AlexEntity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

public final class CrawlingAlexModel extends PlayerModel<AlexEntity> {
    public CrawlingAlexModel(ModelPart root) {
        super(root, true);
    }

    @Override
    public void m_6973_(AlexEntity entity, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        // Runs first so the switch only overwrites some angles and every other part keeps the pose
        // set here.
        super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        switch (entity.getScenePose()) {
            case ARMS_RAISED -> {
                // Both arms raised overhead and splayed outward.
                f_102811_.f_104203_ = -2.85F;
                f_102812_.f_104203_ = -2.85F;
                f_102811_.f_104204_ = 0.0F;
                f_102812_.f_104204_ = 0.0F;
                f_102811_.f_104205_ = -0.45F;
                f_102812_.f_104205_ = 0.45F;
                copyArmLayers();
                return;
            }
            case COBWEB_REACH -> {
                // Right arm held out, reaching forward.
                f_102811_.f_104203_ = -1.25F;
                // Only f_102811_ is set; f_102812_ keeps whatever the parent call gave it.
                f_102811_.f_104204_ = 0.0F;
                f_102811_.f_104205_ = 0.0F;
                copyArmLayers();
                return;
            }
            default -> {
                // With no scene pose and no crawling, the parent's pose is left unchanged.
                if (!entity.isCrawling()) {
                    return;
                }
            }
        }
        // Driven by ageInTicks rather than limbSwing, so the crawl keeps cycling even while the
        // entity stands still.
        float cycle = ageInTicks * 0.55F;
        float armMovement = Mth.m_14031_(cycle) * 0.45F;
        // Adding π shifts the legs half a cycle behind the arms.
        float legMovement = Mth.m_14031_(cycle + (float) Math.PI) * 0.18F;
        // Body lies prone; arms reach ahead and move opposite to the legs.
        f_102810_.f_104203_ = (float) Math.PI * 0.5F;
        // Converts degrees to radians: a headPitch of 20 gives about 0.349, so the result is close
        // to 0.
        f_102808_.f_104203_ = -0.35F + headPitch * 0.017453292F;
        f_102808_.f_104204_ = netHeadYaw * 0.017453292F;
        f_102809_.m_104315_(f_102808_);
        f_102811_.f_104203_ = (float) Math.PI + armMovement;
        f_102812_.f_104203_ = (float) Math.PI - armMovement;
        f_102813_.f_104203_ = legMovement;
        f_102814_.f_104203_ = -legMovement;
        f_102811_.f_104205_ = 0.08F;
        f_102812_.f_104205_ = -0.08F;
        copyArmLayers();
        // The copies are taken after the leg and body angles are final, and the sources are
        // crossed: f_103376_ follows f_102814_ and f_103377_ follows f_102813_.
        f_103376_.m_104315_(f_102814_);
        f_103377_.m_104315_(f_102813_);
        f_103378_.m_104315_(f_102810_);
    }

    /**
     * Copies f_102811_ onto f_103375_ and f_102812_ onto f_103374_, so it must run after the arm
     * angles are set.
     */
    private void copyArmLayers() {
        f_103375_.m_104315_(f_102811_);
        f_103374_.m_104315_(f_102812_);
    }
}
