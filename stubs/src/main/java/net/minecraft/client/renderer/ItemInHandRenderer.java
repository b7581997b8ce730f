// Stand-in for Minecraft's ItemInHandRenderer: draws held items; drawing does nothing, and the items' textures are the host's own.
package net.minecraft.client.renderer;

public class ItemInHandRenderer {
}
