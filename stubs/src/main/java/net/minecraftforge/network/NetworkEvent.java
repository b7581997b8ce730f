// Stand-in for Forge's NetworkEvent: what a packet handler is given.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

public class NetworkEvent {
    public static class Context {
        private final net.minecraft.server.level.ServerPlayer sender;

        /** A packet the server sent to a client. */
        public Context() {
            this(null);
        }

        /** A packet that player's client sent to the server. */
        public Context(net.minecraft.server.level.ServerPlayer sender) {
            this.sender = sender;
        }

        /** getSender: the player whose client sent the packet; null on the client */
        public net.minecraft.server.level.ServerPlayer getSender() {
            return sender;
        }

        /** Runs the work on the receiving side's main thread: there is one thread here, so now. */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            work.run();
            return CompletableFuture.completedFuture(null);
        }

        /** Forge warns of packets no handler marked handled; every handler here is run, so nothing is kept. */
        public void setPacketHandled(boolean handled) {
        }
    }
}
