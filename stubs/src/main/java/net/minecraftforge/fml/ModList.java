// Stand-in for Forge's ModList: which mods are loaded (this mod, and the other mods the launcher stands in for).
package net.minecraftforge.fml;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.language.IModInfo;
import net.minecraftforge.forgespi.locating.IModFile;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = new HashSet<>();

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }

    /** Host side: the mods loaded in this run. */
    public void setLoaded(Set<String> modIds) {
        loaded.clear();
        loaded.addAll(modIds);
    }

    /** getModContainerById: a loaded mod with an entry in a mods.toml on the class path */
    public Optional<ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(modsToml(modId))
                .map(entry -> new ModContainer(new IModInfo(String.valueOf(entry.getValue().<Object>get("version")))));
    }

    /** getModFileById: the mod file (the class-path folder) whose mods.toml names that loaded mod, else null */
    public IModFileInfo getModFileById(String modId) {
        Map.Entry<Path, Config> entry = modsToml(modId);
        return entry == null ? null : new IModFileInfo(new IModFile(entry.getKey()));
    }

    /** The folder holding META-INF/mods.toml and that file's [[mods]] entry for a loaded mod, else null. */
    private Map.Entry<Path, Config> modsToml(String modId) {
        if (!isLoaded(modId)) {
            return null;
        }
        try {
            for (URL url : Collections.list(ModList.class.getClassLoader().getResources("META-INF/mods.toml"))) {
                List<Config> mods;
                try (InputStream in = url.openStream()) {
                    mods = new TomlParser().parse(in).get("mods");
                }
                for (Config mod : mods) {
                    if (modId.equals(mod.get("modId"))) {
                        return Map.entry(Path.of(url.toURI()).getParent().getParent(), mod);
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return null;
    }
}
