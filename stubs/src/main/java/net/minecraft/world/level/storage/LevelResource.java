// Stand-in for Minecraft's LevelResource: a folder or file inside the world's folder.
package net.minecraft.world.level.storage;

public class LevelResource {
    /** PLAYER_DATA_DIR */
    public static final LevelResource f_78176_ = new LevelResource("playerdata");

    private final String id;

    public LevelResource(String id) {
        this.id = id;
    }

    /** getId */
    public String m_78187_() {
        return id;
    }
}
