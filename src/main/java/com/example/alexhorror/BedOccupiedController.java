/*
 * Each armed player gets one refused sleep. arm puts the player's id into a shared set. At the end
 * of each server tick, any armed player found in a bed is taken out of the set, woken, and shown
 * the occupied-bed message. An arming lasts until that player next sleeps, however long that
 * takes.
 */
package com.example.alexhorror;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Armed for a player, their next try to sleep is refused as if someone already lay in the bed. */
@Mod.EventBusSubscriber(modid = "alexhorror", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BedOccupiedController {
    private static final Set<UUID> ARMED = ServerScopedState.clearedOnServerStop(new HashSet<>());

    private BedOccupiedController() {
    }

    public static ControllerResult arm(ServerPlayer player) {
        // Set.add returns false for an id already present, so arming twice fails instead of
        // counting as two refusals.
        if (!ARMED.add(player.m_20148_())) {
            return ControllerResult.failure("ALREADY_ARMED (their next try to sleep is refused already)");
        }
        return ControllerResult.success();
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase is handled, so each tick does this once, and the player list is not
        // walked while nothing is armed.
        if (event.phase != TickEvent.Phase.END || event.getServer() == null || ARMED.isEmpty()) return;
        for (ServerPlayer player : event.getServer().m_6846_().m_11314_()) {
            // The sleeping test comes first, so an armed player who is awake keeps the arming;
            // remove then both tests and disarms in one call.
            if (player.m_5803_() && ARMED.remove(player.m_20148_())) {
                AlexHorrorMod.LOGGER.info("[BedOccupied] refused player={} bed={}", player.m_6302_(), player.m_21257_().orElse(null));
                player.m_5796_();
                player.m_5661_(Component.m_237113_("This bed is occupied"), true);
            }
        }
    }
}
