// Stand-in for Minecraft's Holder: a registry value, with the key it is registered under when it has one.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    /** value */
    T m_203334_();

    /** unwrapKey */
    Optional<ResourceKey<T>> m_203543_();

    /** is: registered under that key */
    default boolean m_203565_(ResourceKey<T> key) {
        return m_203543_().map(key::equals).orElse(false);
    }

    /** is: a member of that tag */
    default boolean m_203656_(TagKey<T> tag) {
        return m_203543_().map(key -> tag.contains(key.m_135782_())).orElse(false);
    }

    /** direct: a value with no key */
    static <T> Holder<T> m_205709_(T value) {
        return new Reference<>(null, value);
    }

    record Reference<T>(ResourceKey<T> key, T value) implements Holder<T> {
        @Override
        public T m_203334_() {
            return value;
        }

        @Override
        public Optional<ResourceKey<T>> m_203543_() {
            return Optional.ofNullable(key);
        }
    }
}
