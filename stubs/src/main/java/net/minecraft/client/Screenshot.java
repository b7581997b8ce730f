// Stand-in for Minecraft's Screenshot: the picture in a render target (nothing is drawn here, so a blank one of its size).
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;

public class Screenshot {
    /** takeScreenshot */
    public static NativeImage m_92279_(RenderTarget target) {
        return new NativeImage(target.width, target.height, false);
    }
}
