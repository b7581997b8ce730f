package com.example.alexhorror;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * What each player said in chat, kept with the world (overworld saved data): the lines a fake copy of a player learns
 * their way of talking from. Commands are not chat and are never recorded.
 */
@Mod.EventBusSubscriber(modid = "alexhorror", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PlayerMemoryStore extends SavedData {
    private static final String SAVE_DATA_NAME = "alexhorror_player_memory";
    /** The most lines kept per player; older ones are dropped first. */
    private static final int MAX_LINES = 200;

    private final Map<UUID, List<String>> lines = new HashMap<>();

    /** The store saved under {@code name} with the server's overworld. */
    static PlayerMemoryStore get(MinecraftServer server, String name) {
        return server.m_129783_().m_8895_().m_164861_(PlayerMemoryStore::load, PlayerMemoryStore::new, name);
    }

    public static int getUsableMessageCount(MinecraftServer server, UUID playerId) {
        return get(server, SAVE_DATA_NAME).count(playerId);
    }

    /** The player's last {@code limit} chat lines, oldest first. */
    public static Collection<String> getRecentMessages(MinecraftServer server, UUID playerId, int limit) {
        return get(server, SAVE_DATA_NAME).recent(playerId, limit);
    }

    @SubscribeEvent
    public static void onChat(ServerChatEvent event) {
        if (event.getPlayer() != null && event.getPlayer().m_20194_() != null) {
            get(event.getPlayer().m_20194_(), SAVE_DATA_NAME).add(event.getPlayer().m_20148_(), event.getRawText());
        }
    }

    void add(UUID playerId, String line) {
        if (line == null || line.isBlank()) {
            return;
        }
        List<String> said = lines.computeIfAbsent(playerId, id -> new ArrayList<>());
        said.add(line.trim());
        if (said.size() > MAX_LINES) {
            said.remove(0);
        }
        m_77762_();
    }

    int count(UUID playerId) {
        return lines.getOrDefault(playerId, List.of()).size();
    }

    List<String> recent(UUID playerId, int limit) {
        List<String> said = lines.getOrDefault(playerId, List.of());
        return List.copyOf(said.subList(Math.max(0, said.size() - limit), said.size()));
    }

    private static PlayerMemoryStore load(CompoundTag tag) {
        PlayerMemoryStore store = new PlayerMemoryStore();
        for (String key : tag.m_128431_()) {
            List<String> said = new ArrayList<>();
            ListTag list = tag.m_128437_(key, 8);
            for (int i = 0; i < list.size(); i++) {
                said.add(list.m_128778_(i));
            }
            store.lines.put(UUID.fromString(key), said);
        }
        return store;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        lines.forEach((id, said) -> {
            ListTag list = new ListTag();
            said.forEach(line -> list.add(StringTag.m_129297_(line)));
            tag.m_128365_(id.toString(), list);
        });
        return tag;
    }
}
