// Stand-in for Minecraft's GameRenderer: drawing the world, here every entity of the client's level through its renderer; drawing itself does nothing; a post effect is printed.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public class GameRenderer {
    private static final VertexConsumer VERTICES = new VertexConsumer() {
    };

    /** renderLevel: each entity drawn from the camera, full bright (the stand-in keeps no light map); a buffer handed out binds its texture */
    public void m_109089_(float partialTick, long nanoTime, PoseStack poseStack) {
        Minecraft minecraft = Minecraft.m_91087_();
        MultiBufferSource buffers = renderType -> {
            minecraft.m_91097_().bind(renderType.texture());
            return VERTICES;
        };
        Entity camera = minecraft.m_91288_();
        for (Entity entity : minecraft.f_91073_.entities()) {
            minecraft.m_91290_().m_114384_(entity, entity.m_20185_() - camera.m_20185_(), entity.m_20186_() - camera.m_20186_(),
                    entity.m_20189_() - camera.m_20189_(), entity.m_146908_(), partialTick, poseStack, buffers, 15728880);
        }
    }

    /** loadEffect (public through Forge's access transformer): a post effect over the whole picture, here only named */
    public void m_109128_(ResourceLocation id) {
        System.out.println("[render] post effect " + id);
    }

    /** shutdownEffect */
    public void m_109086_() {
        System.out.println("[render] post effect off");
    }

    private final Camera mainCamera = new Camera();

    /** getMainCamera */
    public Camera m_109153_() {
        return mainCamera;
    }
}
