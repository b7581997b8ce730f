// Stand-in for Forge's ForgeConfigSpec: a typed, commented TOML config, read, corrected and written with night-config.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private CommentedConfig config;
    private Path file;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    /** Host side: reads the file (a missing or unreadable one counts as empty), corrects every value and writes it back. */
    public void load(Path file) {
        CommentedConfig read = CommentedConfig.inMemory();
        try {
            if (Files.isRegularFile(file)) {
                read = new TomlParser().parse(Files.readString(file, StandardCharsets.UTF_8));
            }
        } catch (IOException | RuntimeException e) {
            read = CommentedConfig.inMemory();
        }
        CommentedConfig corrected = CommentedConfig.of(LinkedHashMap::new, TomlFormat.instance());
        for (ConfigValue<?> value : values) {
            Object raw = read.get(value.path);
            Object accepted = raw == null ? null : value.accept.apply(raw);
            corrected.set(value.path, accepted != null ? accepted : value.defaultSupplier.get());
            if (value.comment != null) {
                corrected.setComment(value.path, value.comment);
            }
        }
        this.config = corrected;
        this.file = file;
        save();
    }

    public void save() {
        if (file == null) {
            return;
        }
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, new TomlWriter().writeToString(config), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static class Builder {
        private final List<String> section = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        /**
         * In this stub a comment set before push is not used for the section but stays pending for
         * the next value defined inside it, unlike Forge, which puts it on the section itself.
         */
        public Builder push(String name) {
            section.add(name);
            return this;
        }

        /**
         * Popping with no section open throws IndexOutOfBoundsException here, unlike Forge, which
         * throws IllegalArgumentException.
         */
        public Builder pop() {
            section.remove(section.size() - 1);
            return this;
        }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            return define(name, defaultValue, defaultValue.getClass()::isInstance);
        }

        @SuppressWarnings("unchecked")
        public <T> ConfigValue<T> define(String name, T defaultValue, Predicate<Object> validator) {
            return add(new ConfigValue<>(), List.of(name), () -> defaultValue, raw -> validator.test(raw) ? (T) raw : null);
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(), List.of(name), () -> defaultValue, raw -> raw instanceof Boolean b ? b : null);
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(), List.of(name), () -> defaultValue,
                    raw -> raw instanceof Integer i && i >= min && i <= max ? i : null);
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(), List.of(name), () -> defaultValue,
                    raw -> raw instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max ? n.doubleValue() : null);
        }

        @SuppressWarnings("unchecked")
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(List<String> path, Supplier<List<? extends T>> defaultSupplier,
                                                                       Predicate<Object> elementValidator) {
            return add(new ConfigValue<>(), path, defaultSupplier,
                    raw -> raw instanceof List<?> list && list.stream().allMatch(elementValidator) ? (List<? extends T>) list : null);
        }

        private <T, V extends ConfigValue<T>> V add(V value, List<String> name, Supplier<? extends T> defaultSupplier,
                                                     Function<Object, ? extends T> accept) {
            List<String> path = new ArrayList<>(section);
            path.addAll(name);
            value.path = path;
            value.defaultSupplier = defaultSupplier;
            value.accept = accept;
            value.comment = comment;
            comment = null;
            values.add(value);
            return value;
        }

        public ForgeConfigSpec build() {
            ForgeConfigSpec spec = new ForgeConfigSpec(List.copyOf(values));
            values.forEach(value -> value.spec = spec);
            return spec;
        }
    }

    public static class ConfigValue<T> {
        ForgeConfigSpec spec;
        List<String> path;
        Supplier<? extends T> defaultSupplier;
        Function<Object, ? extends T> accept;
        String comment;

        public T get() {
            if (spec.config == null) {
                throw new IllegalStateException("Cannot get config value before config is loaded: " + path);
            }
            return accept.apply(spec.config.get(path));
        }

        public void set(T value) {
            spec.config.set(path, value);
        }

        public void save() {
            spec.save();
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
    }

    public static class IntValue extends ConfigValue<Integer> {
    }

    public static class DoubleValue extends ConfigValue<Double> {
    }
}
