// Stand-in for blaze3d's NativeImage: an RGBA picture in memory (pixels as ABGR ints), read from and written to PNG.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;

import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private final int[] pixels;

    /**
     * useCalloc is ignored, and the pixels live in a Java array instead of native memory.
     */
    public NativeImage(int width, int height, boolean useCalloc) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /** read: a PNG */
    public static NativeImage m_85058_(InputStream in) throws IOException {
        // Any format ImageIO can read is accepted here, not only PNG as in Minecraft.
        BufferedImage png = ImageIO.read(in);
        if (png == null) {
            throw new IOException("Not a PNG image");
        }
        NativeImage image = new NativeImage(png.getWidth(), png.getHeight(), false);
        for (int y = 0; y < image.height; y++) {
            for (int x = 0; x < image.width; x++) {
                image.m_84988_(x, y, swapRedBlue(png.getRGB(x, y)));
            }
        }
        return image;
    }

    /** getWidth */
    public int m_84982_() {
        return width;
    }

    /** getHeight */
    public int m_85084_() {
        return height;
    }

    /** getPixelRGBA: ABGR */
    public int m_84985_(int x, int y) {
        return pixels[y * width + x];
    }

    /** setPixelRGBA: ABGR */
    public void m_84988_(int x, int y, int abgr) {
        pixels[y * width + x] = abgr;
    }

    /** writeToFile: as PNG */
    public void m_85066_(Path file) throws IOException {
        BufferedImage png = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                png.setRGB(x, y, swapRedBlue(m_84985_(x, y)));
            }
        }
        if (!ImageIO.write(png, "png", file.toFile())) {
            throw new IOException("No PNG writer");
        }
    }

    /**
     * Frees nothing, since this stub holds no native memory.
     */
    @Override
    public void close() {
    }

    private static int swapRedBlue(int color) {
        return (color & 0xFF00FF00) | ((color >> 16) & 0xFF) | ((color & 0xFF) << 16);
    }
}
