// Stand-in for Minecraft's GameRenderer: drawing the world, which does nothing here.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

public class GameRenderer {
    /** renderLevel */
    public void m_109089_(float partialTick, long nanoTime, PoseStack poseStack) {
    }
}
