// Stand-in for Minecraft's SkinManager: a profile's skin. Skins are not downloaded here, so each profile wears the default skin of its UUID.
package net.minecraft.client.resources;

import com.mojang.authlib.GameProfile;

import net.minecraft.resources.ResourceLocation;

public class SkinManager {
    /** getInsecureSkinLocation */
    public ResourceLocation m_240306_(GameProfile profile) {
        return DefaultPlayerSkin.m_118627_(profile.getId());
    }
}
