// Stand-in for Forge's PacketDistributor: who a packet is sent to.
package net.minecraftforge.network;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

public class PacketDistributor<T> {
    /** One player. */
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(player -> List.of(player));

    private final Function<T, List<ServerPlayer>> players;

    private PacketDistributor(Function<T, List<ServerPlayer>> players) {
        this.players = players;
    }

    public PacketTarget with(Supplier<T> input) {
        // Reads the supplier here; Forge, when sending.
        return new PacketTarget(players.apply(input.get()));
    }

    /** The players a packet goes to. */
    public record PacketTarget(List<ServerPlayer> players) {
    }
}
