// Stand-in for Minecraft's DimensionDataStorage: a level's SavedData by name, loaded from and saved to <name>.dat.
package net.minecraft.world.level.storage;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final File dataFolder;
    private final Map<String, SavedData> cache = new HashMap<>();

    public DimensionDataStorage(File dataFolder) {
        this.dataFolder = dataFolder;
    }

    /** computeIfAbsent: the cached data, else the saved file's, else a new one. */
    @SuppressWarnings("unchecked")
    public synchronized <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            File file = file(name);
            try {
                data = file.exists() ? load.apply(NbtIo.m_128937_(file).m_128469_("data")) : create.get();
            } catch (IOException e) {
                throw new UncheckedIOException("Could not load data " + name, e);
            }
            cache.put(name, data);
        }
        return (T) data;
    }

    /** save: writes every dirty data. */
    public synchronized void m_78151_() {
        dataFolder.mkdirs();
        cache.forEach((name, data) -> data.m_77757_(file(name)));
    }

    private File file(String name) {
        return new File(dataFolder, name + ".dat");
    }
}
