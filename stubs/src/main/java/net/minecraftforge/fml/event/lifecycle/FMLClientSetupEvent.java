// Stand-in for Forge's FMLClientSetupEvent: the client's setup on the mod bus; work handed to enqueueWork runs once every listener has run.
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraftforge.eventbus.api.Event;

public class FMLClientSetupEvent extends Event {
    private final List<Runnable> work = new ArrayList<>();

    public CompletableFuture<Void> enqueueWork(Runnable task) {
        work.add(task);
        return new CompletableFuture<>();
    }

    /** Host side: runs the work listeners queued, in order. */
    public void runWork() {
        work.forEach(Runnable::run);
    }
}
