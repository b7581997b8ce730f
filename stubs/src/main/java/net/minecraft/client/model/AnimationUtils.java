// Stand-in for Minecraft's AnimationUtils: shared limb animations.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

public class AnimationUtils {
    /** bobArms: the slow idle sway of both arms */
    public static void m_102082_(ModelPart rightArm, ModelPart leftArm, float ageInTicks) {
        rightArm.f_104205_ += Mth.m_14089_(ageInTicks * 0.09F) * 0.05F + 0.05F;
        leftArm.f_104205_ -= Mth.m_14089_(ageInTicks * 0.09F) * 0.05F + 0.05F;
        rightArm.f_104203_ += Mth.m_14031_(ageInTicks * 0.067F) * 0.05F;
        leftArm.f_104203_ -= Mth.m_14031_(ageInTicks * 0.067F) * 0.05F;
    }
}
