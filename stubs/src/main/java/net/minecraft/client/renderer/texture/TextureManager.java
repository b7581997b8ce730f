// Stand-in for Minecraft's TextureManager: the client's textures by location.
package net.minecraft.client.renderer.texture;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.resources.Resource;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, DynamicTexture> textures = new HashMap<>();

    /** register */
    public void m_118495_(ResourceLocation location, DynamicTexture texture) {
        textures.put(location, texture);
    }

    /** release */
    public void m_118513_(ResourceLocation location) {
        textures.remove(location);
    }

    private final Set<ResourceLocation> bound = new HashSet<>();

    /**
     * Host side: a texture bound for drawing is loaded on its first use, from the resources (assets/namespace/path); one that
     * is missing or not a picture is reported once, as the game logs it and draws the missing-texture pattern instead.
     * Registered textures and the host's own (minecraft:) are there.
     */
    public void bind(ResourceLocation location) {
        if (textures.containsKey(location) || location.m_135827_().equals("minecraft") || !bound.add(location)) {
            return;
        }
        Optional<Resource> resource = Minecraft.m_91087_().m_91098_().m_213713_(location);
        if (resource.isEmpty()) {
            Minecraft.m_91087_().renderFailure("missing texture " + location);
            return;
        }
        try (InputStream in = resource.get().m_215507_()) {
            if (ImageIO.read(in) == null) {
                Minecraft.m_91087_().renderFailure("texture " + location + " is not a picture");
            }
        } catch (IOException e) {
            Minecraft.m_91087_().renderFailure("texture " + location + ": " + e);
        }
    }

    /** getTexture: the one registered under that location, else the fallback */
    public DynamicTexture m_174786_(ResourceLocation location, DynamicTexture fallback) {
        return textures.getOrDefault(location, fallback);
    }
}
