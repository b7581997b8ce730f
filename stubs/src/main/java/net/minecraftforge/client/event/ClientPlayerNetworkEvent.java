// Stand-in for Forge's ClientPlayerNetworkEvent: the client's player joins or leaves a server.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    /** The client leaves the server it was playing on. */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
