// Stand-in for Minecraft's block-state Property: a named, typed value of a block state.
package net.minecraft.world.level.block.state.properties;

public abstract class Property<T extends Comparable<T>> {
    private final String name;

    protected Property(String name) {
        this.name = name;
    }

    /** getName */
    public String m_61708_() {
        return name;
    }

    /** getValue: the value a text names, empty when it names none */
    public java.util.Optional<T> m_6215_(String value) {
        return java.util.Optional.empty();
    }

    @Override
    public String toString() {
        return name;
    }
}
