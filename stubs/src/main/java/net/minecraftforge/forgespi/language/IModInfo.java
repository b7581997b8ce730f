// Stand-in for Forge's IModInfo: one [[mods]] entry of a mods.toml.
package net.minecraftforge.forgespi.language;

public class IModInfo {
    private final String version;

    public IModInfo(String version) {
        this.version = version;
    }

    /** The entry's version (Forge's is an ArtifactVersion; the mod only prints it). */
    public String getVersion() {
        return version;
    }
}
