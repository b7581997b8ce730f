// Stand-in for Forge's IModFileInfo: the mods.toml of one mod file.
package net.minecraftforge.forgespi.language;

import net.minecraftforge.forgespi.locating.IModFile;

public class IModFileInfo {
    private final IModFile file;

    public IModFileInfo(IModFile file) {
        this.file = file;
    }

    public IModFile getFile() {
        return file;
    }
}
