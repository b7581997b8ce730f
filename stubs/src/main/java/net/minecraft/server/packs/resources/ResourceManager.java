// Stand-in for Minecraft's ResourceManager: the game's resources, here the assets/<namespace>/<path> files on the class path.
package net.minecraft.server.packs.resources;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public class ResourceManager {
    /** getResource: the file, if a pack has it */
    public Optional<Resource> m_213713_(ResourceLocation location) {
        String file = "assets/" + location.m_135827_() + "/" + location.m_135815_();
        return ResourceManager.class.getClassLoader().getResource(file) == null ? Optional.empty()
                : Optional.of(new Resource(file));
    }
}
