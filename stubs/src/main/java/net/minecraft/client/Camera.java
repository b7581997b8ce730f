// Stand-in for Minecraft's Camera: the view the world is drawn from, the client's camera entity's eyes.
package net.minecraft.client;

import org.joml.Vector3f;

import net.minecraft.world.entity.Entity;

public class Camera {
    /** getLeftVector: the horizontal direction to the left of where the camera entity looks */
    public Vector3f m_252775_() {
        Entity camera = Minecraft.m_91087_().m_91288_();
        float yaw = camera == null ? 0.0F : camera.m_146908_() * 0.017453292F;
        return new Vector3f((float) Math.cos(yaw), 0.0F, (float) Math.sin(yaw));
    }
}
