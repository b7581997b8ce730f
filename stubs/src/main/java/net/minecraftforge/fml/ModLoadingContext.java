// Stand-in for Forge's ModLoadingContext: collects the configs a mod registers, for the host to load.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private final List<ModConfig> configs = new ArrayList<>();

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
        configs.add(new ModConfig(type, spec, fileName));
    }

    /** Host side: the configs registered since the last call. */
    public List<ModConfig> takeConfigs() {
        List<ModConfig> taken = List.copyOf(configs);
        configs.clear();
        return taken;
    }
}
