// Stand-in for Minecraft's GameRules: the world's switches, all off until set.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

public class GameRules {
    /** RULE_KEEPINVENTORY */
    public static final Key f_46133_ = new Key("keepInventory");

    private final Map<String, Boolean> values = new HashMap<>();

    /** getBoolean */
    public boolean m_46207_(Key key) {
        return values.getOrDefault(key.name, false);
    }

    /** Host side: /gamerule NAME true|false. */
    public void set(String name, boolean value) {
        values.put(name, value);
    }

    public static final class Key {
        private final String name;

        Key(String name) {
            this.name = name;
        }
    }
}
