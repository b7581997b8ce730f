/*
 * Keeps a client-side set of entity ids flagged as returned, which mark adds to or removes from
 * and isReturned queries. Two Forge handlers prune the set: one drops an id when its entity leaves
 * a level whose m_5776_ is true, the other empties it on logout so ids from one session never
 * carry into the next.
 */
package com.example.alexhorror.client;

import java.util.HashSet;
import java.util.Set;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "alexhorror", value = Dist.CLIENT)
public final class ReturnedPetsClient {
    private static final Set<Integer> RETURNED = new HashSet<>();

    private ReturnedPetsClient() {
    }

    public static void mark(int entityId, boolean returned) {
        if (returned) {
            RETURNED.add(entityId);
        } else {
            RETURNED.remove(entityId);
        }
    }

    public static boolean isReturned(int entityId) {
        return RETURNED.contains(entityId);
    }

    @SubscribeEvent
    public static void onLeave(EntityLeaveLevelEvent event) {
        // Removing an id that was never marked is harmless, so every such leave can be handled
        // without checking first.
        if (event.getLevel().m_5776_()) {
            RETURNED.remove(event.getEntity().m_19879_());
        }
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        RETURNED.clear();
    }
}
