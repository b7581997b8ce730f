// Stand-in for GeckoLib's GeoModel: where an animatable's model, texture and animations are, the baked model's bones, and its per-frame bone tweaks.
package software.bernie.geckolib.model;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimationState;

public abstract class GeoModel<T extends GeoAnimatable> {
    /** The .geo.json and .animation.json files read so far, by location. */
    private static final Map<ResourceLocation, JsonObject> FILES = new HashMap<>();
    /** The bones of the model baked last, by name. */
    private final Map<String, GeoBone> bones = new HashMap<>();

    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
    }

    /** The named bone of the model baked last. */
    public Optional<GeoBone> getBone(String name) {
        return Optional.ofNullable(bones.get(name));
    }

    /** The model of a .geo.json: its bones, the top-level ones (no parent) as the model's; a missing file fails as in GeckoLib. */
    public BakedGeoModel getBakedModel(ResourceLocation location) {
        bones.clear();
        List<GeoBone> topLevel = new ArrayList<>();
        JsonObject geometry = read(location, "model").getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
        for (JsonElement element : geometry.getAsJsonArray("bones")) {
            JsonObject json = element.getAsJsonObject();
            GeoBone bone = new GeoBone(json.get("name").getAsString());
            bones.put(bone.getName(), bone);
            if (!json.has("parent")) {
                topLevel.add(bone);
            }
        }
        return new BakedGeoModel(topLevel);
    }

    /** The named animation of the animatable's .animation.json, null when the file has none by that name; a missing file fails as in GeckoLib. */
    @Nullable
    public JsonObject getAnimation(T animatable, String name) {
        return read(getAnimationResource(animatable), "animation").getAsJsonObject("animations").getAsJsonObject(name);
    }

    private static JsonObject read(ResourceLocation location, String kind) {
        JsonObject file = FILES.get(location);
        if (file != null) {
            return file;
        }
        Resource resource = Minecraft.m_91087_().m_91098_().m_213713_(location)
                .orElseThrow(() -> new IllegalStateException("Unable to find " + kind + " file " + location));
        try (Reader in = new InputStreamReader(resource.m_215507_(), StandardCharsets.UTF_8)) {
            file = JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("Unable to read " + kind + " file " + location, e);
        }
        FILES.put(location, file);
        return file;
    }
}
