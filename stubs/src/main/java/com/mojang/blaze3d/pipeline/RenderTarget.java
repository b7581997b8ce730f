// Stand-in for blaze3d's RenderTarget: a framebuffer of a size; binding it does nothing here.
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
    public final int width;
    public final int height;

    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** bindWrite */
    public void m_83947_(boolean setViewport) {
    }
}
