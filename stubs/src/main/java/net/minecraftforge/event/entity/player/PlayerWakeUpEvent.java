// Stand-in for Forge's PlayerWakeUpEvent: a player gets out of bed.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Event;

public class PlayerWakeUpEvent extends Event {
    private final Player player;
    private final boolean wakeImmediately;

    /** updateLevel: whether sleepers in the level are counted again (nothing here counts them) */
    public PlayerWakeUpEvent(Player player, boolean wakeImmediately, boolean updateLevel) {
        this.player = player;
        this.wakeImmediately = wakeImmediately;
    }

    public Player getEntity() {
        return player;
    }

    /** Woken at once (by the game, not by getting up). */
    public boolean wakeImmediately() {
        return wakeImmediately;
    }
}
