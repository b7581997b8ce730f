// Stand-in for Minecraft's IntegerProperty: a whole number between two bounds.
package net.minecraft.world.level.block.state.properties;

public class IntegerProperty extends Property<Integer> {
    private final int min;
    private final int max;

    private IntegerProperty(String name, int min, int max) {
        super(name);
        this.min = min;
        this.max = max;
    }

    /** create */
    public static IntegerProperty m_61631_(String name, int min, int max) {
        // No bounds check here; Minecraft throws when min is negative or max is not above min.
        return new IntegerProperty(name, min, max);
    }

    @Override
    public java.util.Optional<Integer> m_6215_(String value) {
        try {
            int number = Integer.parseInt(value);
            return number >= min && number <= max ? java.util.Optional.of(number) : java.util.Optional.empty();
        } catch (NumberFormatException e) {
            return java.util.Optional.empty();
        }
    }
}
