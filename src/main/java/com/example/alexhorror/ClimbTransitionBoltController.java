/*
 * Arms a player for a bolt only while they stand somewhere cave-like, then waits for them to reach
 * open sky and fires Alex's bolt there. Armed players are kept by UUID in a set that is cleared
 * when the server stops. Each player tick, once the tick ends, an armed server player who can see
 * the sky gets the bolt. The flag stays set until the bolt reports success, so a refused bolt is
 * tried again on every later tick under the sky.
 */
package com.example.alexhorror;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Armed in a mine, Alex bolts at the player (as in the Alex bolt) the moment they climb out under open sky. */
@Mod.EventBusSubscriber(modid = "alexhorror", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ClimbTransitionBoltController {
    /**
     * Players waiting to climb out; an entry is removed only by a successful bolt, so it survives
     * any number of ticks underground.
     */
    private static final Set<UUID> ARMED = ServerScopedState.clearedOnServerStop(new HashSet<>());

    private ClimbTransitionBoltController() {
    }

    public static ControllerResult forceTrigger(ServerPlayer player) {
        // Arming is refused outside a mine, so a player already on the surface is never bolted on
        // the very next tick.
        if (!CaveSilhouetteController.isCaveLike(player.m_284548_(), player.m_20183_())) {
            return ControllerResult.failure("NOT_IN_MINE (the player must be underground to climb out)");
        }
        ARMED.add(player.m_20148_());
        AlexHorrorMod.LOGGER.info("[ClimbTransitionBolt] armed player={}", player.m_6302_());
        return ControllerResult.success();
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per player tick, at the end phase, and only for server-side players who are
        // armed and whose block position sees the sky.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)
                || !ARMED.contains(player.m_20148_()) || !player.m_9236_().m_45527_(player.m_20183_())) {
            return;
        }
        if (AlexBoltController.bolt(player)) {
            ARMED.remove(player.m_20148_());
            AlexHorrorMod.LOGGER.info("[ClimbTransitionBolt] player={} climbed out at {}", player.m_6302_(), player.m_20183_().m_123344_());
        }
    }
}
