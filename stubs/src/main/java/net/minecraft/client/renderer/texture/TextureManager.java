// Stand-in for Minecraft's TextureManager: the client's textures by location.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, DynamicTexture> textures = new HashMap<>();

    /** register */
    public void m_118495_(ResourceLocation location, DynamicTexture texture) {
        textures.put(location, texture);
    }

    /** getTexture: the one registered under that location, else the fallback */
    public DynamicTexture m_174786_(ResourceLocation location, DynamicTexture fallback) {
        return textures.getOrDefault(location, fallback);
    }
}
