// Stand-in for Minecraft's DefaultPlayerSkin: the built-in skin, wide or slim, a player without a downloaded skin wears, picked by UUID.
package net.minecraft.client.resources;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public class DefaultPlayerSkin {
    private static final String[] SKINS = {"alex", "ari", "efe", "kai", "makena", "noor", "steve", "sunny", "zuri"};

    /** getDefaultSkin */
    public static ResourceLocation m_118627_(UUID id) {
        int skin = index(id);
        return new ResourceLocation("minecraft", "textures/entity/player/" + (skin % 2 == 0 ? "slim" : "wide") + "/"
                + SKINS[skin / 2] + ".png");
    }

    /** getSkinModelName */
    public static String m_118629_(UUID id) {
        return index(id) % 2 == 0 ? "slim" : "default";
    }

    private static int index(UUID id) {
        return Math.floorMod(id.hashCode(), SKINS.length * 2);
    }
}
