// Stand-in for Minecraft's SoundManager: plays sounds to the one listening at this client, each printed as "[sound→client] id"; a sound a mod's sounds.json lacks, or whose file is missing, fails as in the game.
package net.minecraft.client.sounds;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public class SoundManager {
    private final ResourceManager resources = new ResourceManager();
    /** Each namespace's sounds.json, read once; an empty object when it has none. */
    private final Map<String, JsonObject> soundsJson = new HashMap<>();

    /** play */
    public void m_120367_(SoundInstance sound) {
        ResourceLocation id = sound.m_7904_();
        String problem = id.m_135827_().equals("minecraft") ? null : problem(id);
        System.out.println(problem == null ? "[sound→client] " + id : "[sound→client] FAILED " + id + ": " + problem);
    }

    /** Why a sound can't play: not in its namespace's sounds.json, or a file it names is not there; null when it plays. */
    private String problem(ResourceLocation id) {
        JsonObject events = soundsJson.computeIfAbsent(id.m_135827_(), this::read);
        if (!events.has(id.m_135815_())) {
            return "unknown sound event (not in assets/" + id.m_135827_() + "/sounds.json)";
        }
        for (JsonElement entry : events.getAsJsonObject(id.m_135815_()).getAsJsonArray("sounds")) {
            String name = entry.isJsonObject() ? entry.getAsJsonObject().get("name").getAsString() : entry.getAsString();
            ResourceLocation file = new ResourceLocation(name.contains(":") ? name : id.m_135827_() + ":" + name);
            ResourceLocation path = new ResourceLocation(file.m_135827_(), "sounds/" + file.m_135815_() + ".ogg");
            if (resources.m_213713_(path).isEmpty()) {
                return "file " + path + " does not exist";
            }
        }
        return null;
    }

    private JsonObject read(String namespace) {
        Optional<Resource> json = resources.m_213713_(new ResourceLocation(namespace, "sounds.json"));
        if (json.isEmpty()) {
            return new JsonObject();
        }
        try (Reader in = new InputStreamReader(json.get().m_215507_(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("Could not read " + namespace + ":sounds.json", e);
        }
    }
}
