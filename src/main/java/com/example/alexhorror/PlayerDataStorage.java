/*
 * Records each player who has logged in, keyed by UUID, with the name, skin texture value, skin
 * signature and slim-arm flag needed to dress a fake copy of them. On every login the player's
 * profile is snapshotted and replaces any earlier entry for that UUID, and the storage is flagged
 * as changed. load and the save override convert between the map and a compound tag holding one
 * child per UUID string. Other classes reach the single stored instance through get, passing the
 * server's overworld.
 */
package com.example.alexhorror;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Every player who has joined the world, with the name and skin a fake copy of them needs; kept with the overworld. */
@Mod.EventBusSubscriber(modid = "alexhorror", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PlayerDataStorage extends SavedData {
    /**
     * Name the data is stored under in the level's saved-data storage.
     */
    private static final String SAVE_DATA_NAME = "alexhorror_players";

    /**
     * Iteration follows first-login order: putting an existing UUID again replaces its value but
     * keeps its place.
     */
    private final Map<UUID, PlayerData> players = new LinkedHashMap<>();

    /**
     * Loads the data through load when a saved tag exists under SAVE_DATA_NAME, otherwise creates
     * an empty storage.
     */
    public static PlayerDataStorage get(ServerLevel level) {
        return level.m_8895_().m_164861_(PlayerDataStorage::load, PlayerDataStorage::new, SAVE_DATA_NAME);
    }

    /**
     * A live view of the map's values rather than a copy, so logins after this call show up in it.
     */
    public Collection<PlayerData> getAllPlayers() {
        return players.values();
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server players with a server are recorded, and always into the storage of the
        // server's overworld.
        if (event.getEntity() instanceof ServerPlayer player && player.m_20194_() != null) {
            PlayerDataStorage storage = get(player.m_20194_().m_129783_());
            // Overwrites the old snapshot, so name or skin changes since the last login replace
            // the stored ones.
            storage.players.put(player.m_20148_(), PlayerData.fromPlayerSnapshot(player));
            // Without this flag the new entry would not be written when the world saves.
            storage.m_77762_();
        }
    }

    /**
     * Every key must be a UUID string; UUID.fromString throws on any other key and the load fails.
     * Absent skin keys come back as null, matching save, which leaves null fields out.
     */
    private static PlayerDataStorage load(CompoundTag tag) {
        PlayerDataStorage storage = new PlayerDataStorage();
        for (String key : tag.m_128431_()) {
            CompoundTag entry = tag.m_128469_(key);
            PlayerData data = new PlayerData(entry.m_128461_("name"), UUID.fromString(key), entry.m_128471_("slim"),
                    entry.m_128441_("skin") ? entry.m_128461_("skin") : null,
                    entry.m_128441_("skinSignature") ? entry.m_128461_("skinSignature") : null);
            storage.players.put(data.uuid, data);
        }
        return storage;
    }

    /**
     * Writes one compound per player under its UUID string, and skips null skin fields instead of
     * storing them.
     */
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        players.forEach((id, data) -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128359_("name", data.name);
            entry.m_128379_("slim", data.isSlim);
            if (data.skinTextureValue != null) {
                entry.m_128359_("skin", data.skinTextureValue);
            }
            if (data.skinTextureSignature != null) {
                entry.m_128359_("skinSignature", data.skinTextureSignature);
            }
            tag.m_128365_(id.toString(), entry);
        });
        return tag;
    }

    /**
     * Immutable once built; uuid always equals the map key it is stored under.
     */
    public static final class PlayerData {
        public final String name;
        public final UUID uuid;
        public final boolean isSlim;
        public final String skinTextureValue;
        public final String skinTextureSignature;

        PlayerData(String name, UUID uuid, boolean isSlim, String skinTextureValue, String skinTextureSignature) {
            this.name = name;
            this.uuid = uuid;
            this.isSlim = isSlim;
            this.skinTextureValue = skinTextureValue;
            this.skinTextureSignature = skinTextureSignature;
        }

        /** The player as they are now: profile name and id, and the skin their profile's textures carry. */
        public static PlayerData fromPlayerSnapshot(ServerPlayer player) {
            GameProfile profile = player.m_36316_();
            // Only the first textures property is used; with none, value, signature and slim all
            // end up null or false.
            Property textures = profile.getProperties().get("textures").stream().findFirst().orElse(null);
            String value = textures == null ? null : textures.getValue();
            return new PlayerData(profile.getName(), profile.getId(), value != null && isSlimSkin(value), value,
                    textures == null ? null : textures.getSignature());
        }

        /** The textures value is base64 JSON; a slim skin says so in textures.SKIN.metadata.model. */
        private static boolean isSlimSkin(String value) {
            try {
                // Decodes the Base64 value as UTF-8 JSON, then walks textures and SKIN. A missing
                // textures object makes the next lookup throw, and that is caught below.
                JsonObject skin = JsonParser.parseString(new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8))
                        .getAsJsonObject().getAsJsonObject("textures").getAsJsonObject("SKIN");
                JsonObject metadata = skin == null ? null : skin.getAsJsonObject("metadata");
                // Only a model exactly equal to "slim" counts; a missing or different model means
                // the classic arm width.
                return metadata != null && metadata.has("model") && "slim".equals(metadata.get("model").getAsString());
            } catch (RuntimeException e) {
                // Bad Base64, bad JSON or a missing object all count as not slim, so the login
                // still records the player.
                return false;
            }
        }
    }
}
