// Stand-in for Forge's SimpleChannel: registered messages, encoded, printed as "[packet→NAME] message" and handed to that player's client when the launcher runs one, or from that client to the server.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> messages = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    /**
     * The index and direction are ignored here and messages are keyed by class alone, whereas
     * Forge writes the index as the packet's discriminator and checks the direction when the
     * packet arrives.
     */
    public <MSG> void registerMessage(int index, Class<MSG> type, BiConsumer<MSG, FriendlyByteBuf> encoder,
                                      Function<FriendlyByteBuf, MSG> decoder,
                                      BiConsumer<MSG, Supplier<NetworkEvent.Context>> handler,
                                      Optional<NetworkDirection> direction) {
        messages.put(type, new Message<>(encoder, decoder, handler));
    }

    /** Sends to each target player: printed, then handled by that player's client if it is the launcher's client. */
    public <MSG> void send(PacketDistributor.PacketTarget target, MSG message) {
        Message<MSG> registered = message(message);
        for (ServerPlayer player : target.players()) {
            FriendlyByteBuf buf = new FriendlyByteBuf();
            registered.encoder.accept(message, buf);
            System.out.println("[packet→" + player.m_36316_().getName() + "] " + message);
            Minecraft client = Minecraft.m_91087_();
            if (client != null && client.f_91074_ != null && client.f_91074_.m_20148_().equals(player.m_20148_())) {
                NetworkEvent.Context context = new NetworkEvent.Context();
                // The handler runs at once on the sending thread with a fresh Context, not after a
                // trip over the network as in Forge.
                registered.handler.accept(registered.decoder.apply(buf), () -> context);
            }
        }
    }

    /** From the launcher's client: printed, then handled by the server as sent by that client's player. */
    public <MSG> void sendToServer(MSG message) {
        Message<MSG> registered = message(message);
        Minecraft client = Minecraft.m_91087_();
        ServerPlayer sender = client.m_91092_().m_6846_().m_11259_(client.f_91074_.m_20148_());
        FriendlyByteBuf buf = new FriendlyByteBuf();
        registered.encoder.accept(message, buf);
        System.out.println("[packet " + sender.m_36316_().getName() + "→server] " + message);
        NetworkEvent.Context context = new NetworkEvent.Context(sender);
        registered.handler.accept(registered.decoder.apply(buf), () -> context);
    }

    @SuppressWarnings("unchecked")
    private <MSG> Message<MSG> message(MSG message) {
        Message<MSG> registered = (Message<MSG>) messages.get(message.getClass());
        if (registered == null) {
            throw new IllegalArgumentException("Unregistered message " + message.getClass() + " on channel " + name);
        }
        return registered;
    }

    private record Message<MSG>(BiConsumer<MSG, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, MSG> decoder,
                                BiConsumer<MSG, Supplier<NetworkEvent.Context>> handler) {
    }
}
