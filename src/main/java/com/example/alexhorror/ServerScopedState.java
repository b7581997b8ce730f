/*
 * Keeps references to maps and collections that other classes register from their static field
 * initializers. It clears every one of them when a ServerStoppedEvent arrives, so entries from one
 * server run are gone before another starts. Both register methods return their argument so they
 * can wrap an initializer, and they share one lock with the clearing handler.
 */
package com.example.alexhorror;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** State that lives as long as one server: every collection handed in here is emptied when the server stops. */
@Mod.EventBusSubscriber(modid = "alexhorror", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ServerScopedState {
    private static final List<Map<?, ?>> MAPS = new ArrayList<>();
    private static final List<Collection<?>> COLLECTIONS = new ArrayList<>();

    private ServerScopedState() {
    }

    public static synchronized <M extends Map<?, ?>> M clearedOnServerStop(M map) {
        MAPS.add(map);
        return map;
    }

    public static synchronized <C extends Collection<?>> C clearedOnServerStop(C collection) {
        COLLECTIONS.add(collection);
        return collection;
    }

    @SubscribeEvent
    public static synchronized void onServerStopped(ServerStoppedEvent event) {
        MAPS.forEach(Map::clear);
        COLLECTIONS.forEach(Collection::clear);
    }
}
