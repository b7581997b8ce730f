// Stand-in for Forge's IModFile: a mod's jar, here the folder its classes and resources were built into.
package net.minecraftforge.forgespi.locating;

import java.nio.file.Path;

public class IModFile {
    private final Path root;

    public IModFile(Path root) {
        this.root = root;
    }

    /** The path of a resource inside the mod file (which need not exist). */
    public Path findResource(String... pathName) {
        return root.resolve(String.join("/", pathName));
    }
}
