/*
 * Recognises one From The Caves entity: a match needs both the fixed wall id and a flag in the
 * entity's persistent data, while a null entity never matches.
 */
package com.example.alexhorror.integration;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.fml.ModList;

/**
 * Helpers for recognising From The Caves entities.
 */
public final class FromTheCavesObservationService {
    public static final String MOD_ID = "from_the_caves";
    public static final ResourceLocation REVEAL_WALL_DIGGER_ID =
            new ResourceLocation(MOD_ID, "fromthecaveswallfull");

    private FromTheCavesObservationService() {
    }

    public static boolean isInstalled() {
        return ModList.get().isLoaded(MOD_ID);
    }

    public static ResourceLocation entityId(Entity entity) {
        // A null entity yields a null id instead of being dereferenced, and isRevealWallDiggerId
        // treats that as no match.
        return entity == null ? null : BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_());
    }

    public static boolean isRevealWallDiggerId(ResourceLocation id) {
        return REVEAL_WALL_DIGGER_ID.equals(id);
    }

    public static boolean isRevealWallDigger(Entity entity) {
        // Because the id check comes first and short-circuits, a null entity never reaches
        // getPersistentData.
        return isRevealWallDiggerId(entityId(entity))
                && entity.getPersistentData().m_128471_("isDigger");
    }
}
