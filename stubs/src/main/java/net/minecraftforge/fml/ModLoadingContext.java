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

    private final java.util.Map<String, java.util.Map<Class<?>, java.util.function.Supplier<?>>> extensionPoints = new java.util.HashMap<>();
    private String activeMod = "";

    /** Host side: the mod being constructed, to which what it registers belongs. */
    public void setActiveMod(String modId) {
        activeMod = modId;
    }

    /** registerExtensionPoint: for the mod being constructed (e.g. ConfigScreenHandler.ConfigScreenFactory) */
    public <T> void registerExtensionPoint(Class<? extends T> point, java.util.function.Supplier<T> extension) {
        extensionPoints.computeIfAbsent(activeMod, mod -> new java.util.HashMap<>()).put(point, extension);
    }

    /** Host side: the extension the mod registered for that point, or null. */
    public <T> T extensionPoint(String modId, Class<T> point) {
        java.util.function.Supplier<?> extension = extensionPoints.getOrDefault(modId, java.util.Map.of()).get(point);
        return extension == null ? null : point.cast(extension.get());
    }
}
