// Stand-in for Minecraft's User: who is signed in to the client.
package net.minecraft.client;

import java.util.UUID;

public class User {
    private final String name;
    private final UUID uuid;

    public User(String name, UUID uuid) {
        this.name = name;
        this.uuid = uuid;
    }

    /** getName */
    public String m_92546_() {
        return name;
    }

    /** getUuid: without dashes */
    public String m_92545_() {
        return uuid.toString().replace("-", "");
    }
}
