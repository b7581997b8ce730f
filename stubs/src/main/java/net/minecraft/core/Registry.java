// Stand-in for Minecraft's Registry: ids to values; a data-pack registry reads its values from the data files.
package net.minecraft.core;

import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Codec<T> codec;
    private final java.util.function.Function<ResourceLocation, T> builtIn;
    private final Map<ResourceLocation, Optional<T>> entries = new LinkedHashMap<>();

    /** Host side: the data-pack registry whose values are data/NAMESPACE/REGISTRY/PATH.json, read with the codec. */
    public Registry(ResourceKey<? extends Registry<T>> key, Codec<T> codec) {
        this(key, codec, null);
    }

    private Registry(ResourceKey<? extends Registry<T>> key, Codec<T> codec, java.util.function.Function<ResourceLocation, T> builtIn) {
        this.key = key;
        this.codec = codec;
        this.builtIn = builtIn;
    }

    /** Host side: a built-in registry, whose values the game itself holds. */
    public static <T> Registry<T> builtIn(ResourceKey<? extends Registry<T>> key, java.util.function.Function<ResourceLocation, T> values) {
        return new Registry<>(key, null, values);
    }

    /** getOptional */
    public Optional<T> m_6612_(ResourceLocation id) {
        return Optional.ofNullable(m_7745_(id));
    }

    /** get: the value of that id, null when there is none */
    @Nullable
    public synchronized T m_7745_(ResourceLocation id) {
        return entries.computeIfAbsent(id, this::load).orElse(null);
    }

    /** getKey: the id of a value, null when it has none here (a built-in value is named by its text) */
    @Nullable
    public synchronized ResourceLocation m_7981_(T value) {
        for (Map.Entry<ResourceLocation, Optional<T>> entry : entries.entrySet()) {
            if (entry.getValue().orElse(null) == value) {
                return entry.getKey();
            }
        }
        ResourceLocation named = builtIn == null || value == null ? null : new ResourceLocation(value.toString());
        return named != null && m_7745_(named) == value ? named : null;
    }

    /** getHolderOrThrow */
    public synchronized Holder.Reference<T> m_246971_(ResourceKey<T> id) {
        T value = m_7745_(id.m_135782_());
        if (value == null) {
            throw new IllegalStateException("Missing key in " + key.m_135782_() + ": " + id.m_135782_());
        }
        return new Holder.Reference<>(id, value);
    }

    /** wrapAsHolder */
    public synchronized Holder<T> m_263177_(T value) {
        for (Map.Entry<ResourceLocation, Optional<T>> entry : entries.entrySet()) {
            if (entry.getValue().orElse(null) == value) {
                return new Holder.Reference<>(ResourceKey.m_135785_(key, entry.getKey()), value);
            }
        }
        return Holder.m_205709_(value);
    }

    private Optional<T> load(ResourceLocation id) {
        if (builtIn != null) {
            return Optional.ofNullable(builtIn.apply(id));
        }
        String file = "data/" + id.m_135827_() + "/" + key.m_135782_().m_135815_() + "/" + id.m_135815_() + ".json";
        try (InputStream in = Registry.class.getClassLoader().getResourceAsStream(file)) {
            if (in == null) {
                return Optional.empty();
            }
            return Optional.of(codec.parse(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))));
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read " + file, e);
        } catch (RuntimeException e) {
            throw new IllegalStateException("Could not read " + file + ": " + e.getMessage(), e);
        }
    }
}
