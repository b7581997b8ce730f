// Stand-in for Minecraft's BooleanProperty.
package net.minecraft.world.level.block.state.properties;

public class BooleanProperty extends Property<Boolean> {
    private BooleanProperty(String name) {
        super(name);
    }

    /** create */
    public static BooleanProperty m_61465_(String name) {
        return new BooleanProperty(name);
    }

    @Override
    public java.util.Optional<Boolean> m_6215_(String value) {
        return "true".equals(value) || "false".equals(value) ? java.util.Optional.of(Boolean.valueOf(value)) : java.util.Optional.empty();
    }
}
