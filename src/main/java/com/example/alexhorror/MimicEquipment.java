package com.example.alexhorror;

import com.example.alexhorror.entity.AbstractFakePlayerEntity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;

import org.jetbrains.annotations.Nullable;

/** Dresses a fake copy of a player in that player's equipment. */
public final class MimicEquipment {
    private MimicEquipment() {
    }

    /**
     * The best source is the player themself while online: their armour, and with {@code includeHands} what they hold
     * too (the strip-mining miner digs with it; the one who stayed picks its own tool). Offline, nothing here keeps their
     * gear, and the fake stays as it is.
     */
    public static void applyFromBestSource(AbstractFakePlayerEntity fake, @Nullable ServerPlayer livePlayer,
                                           PlayerDataStorage.PlayerData data, boolean includeHands) {
        if (livePlayer == null) {
            AlexHorrorMod.LOGGER.info("[MimicEquipment] copied={} source=none", data.name);
            return;
        }
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (includeHands || slot != EquipmentSlot.MAINHAND && slot != EquipmentSlot.OFFHAND) {
                fake.m_8061_(slot, livePlayer.m_6844_(slot).m_41777_());
            }
        }
    }
}
