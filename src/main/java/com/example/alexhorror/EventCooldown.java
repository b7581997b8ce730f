package com.example.alexhorror;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

/** A per-player event cooldown kept with the player (under PlayerPersisted): the game time the event last ran. */
final class EventCooldown {
    private EventCooldown() {
    }

    /** The event ran now. */
    static void spend(ServerPlayer player, String tag) {
        CompoundTag persisted = player.getPersistentData().m_128469_("PlayerPersisted");
        persisted.m_128356_(tag, player.m_9236_().m_46467_());
        player.getPersistentData().m_128365_("PlayerPersisted", persisted);
    }

    /** The event may run again at once. */
    static void clear(ServerPlayer player, String tag) {
        CompoundTag persisted = player.getPersistentData().m_128469_("PlayerPersisted");
        persisted.m_128473_(tag);
        player.getPersistentData().m_128365_("PlayerPersisted", persisted);
    }

    /** It never ran, or ran at least this many ticks ago. */
    static boolean over(ServerPlayer player, String tag, long ticks) {
        CompoundTag persisted = player.getPersistentData().m_128469_("PlayerPersisted");
        return !persisted.m_128441_(tag) || player.m_9236_().m_46467_() - persisted.m_128454_(tag) >= ticks;
    }
}
