// Stand-in for Minecraft's Structure: a structure read from the data files, which finds where its pieces go.
package net.minecraft.world.level.levelgen.structure;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraftforge.registries.ForgeRegistries;

public abstract class Structure {
    /** Host side: reads any structure: its "type" names the StructureType whose codec reads it. */
    public static final Codec<Structure> DIRECT_CODEC = json -> {
        JsonElement type = json.isJsonObject() ? json.getAsJsonObject().get("type") : null;
        if (type == null) {
            throw new IllegalArgumentException("No key type in " + json);
        }
        StructureType<?> structureType = ForgeRegistries.byKey(Registries.f_256938_).getValue(new ResourceLocation(type.getAsString()));
        if (structureType == null) {
            throw new IllegalArgumentException("Unknown structure type: " + type.getAsString());
        }
        return structureType.codec().parse(json);
    };

    private final StructureSettings settings;

    protected Structure(StructureSettings settings) {
        this.settings = settings;
    }

    /** simpleCodec: the codec of a structure that has nothing but the settings */
    public static <S extends Structure> Codec<S> m_226607_(Function<StructureSettings, S> factory) {
        return json -> factory.apply(StructureSettings.read(json));
    }

    /** findGenerationPoint */
    public abstract Optional<GenerationStub> m_214086_(GenerationContext context);

    /** type */
    public abstract StructureType<?> m_213658_();

    /** Host side: the start of this structure in that chunk; INVALID_START when it finds no place there. */
    public StructureStart generate(ServerLevel level, ChunkPos chunk) {
        GenerationContext context = new GenerationContext(level.m_7726_().m_8481_(), new RandomState(),
                new StructureTemplateManager(), RandomSource.m_216327_(), chunk, level);
        Optional<GenerationStub> stub = m_214086_(context);
        if (stub.isEmpty()) {
            return StructureStart.f_73561_;
        }
        StructurePiecesBuilder builder = new StructurePiecesBuilder();
        stub.get().generator().accept(builder);
        List<StructurePiece> pieces = builder.pieces();
        return pieces.isEmpty() ? StructureStart.f_73561_ : new StructureStart(this, chunk, pieces);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + settings;
    }

    /** Where the structure may generate and how it meets the terrain, as the data file says. */
    public record StructureSettings(JsonElement biomes, JsonObject spawnOverrides, String step, String terrainAdaptation) {
        static StructureSettings read(JsonElement json) {
            JsonObject object = json.getAsJsonObject();
            for (String key : List.of("biomes", "spawn_overrides", "step")) {
                if (!object.has(key)) {
                    throw new IllegalArgumentException("No key " + key + " in " + json);
                }
            }
            return new StructureSettings(object.get("biomes"), object.getAsJsonObject("spawn_overrides"),
                    object.get("step").getAsString(),
                    object.has("terrain_adaptation") ? object.get("terrain_adaptation").getAsString() : "none");
        }
    }

    /** chunkGenerator, randomState, structureTemplateManager, random, chunkPos, heightAccessor */
    public record GenerationContext(ChunkGenerator f_226622_, RandomState f_226624_, StructureTemplateManager f_226625_,
                                    RandomSource f_226626_, ChunkPos f_226628_, Level f_226629_) {
    }

    /** Where the structure goes and what adds its pieces. */
    public record GenerationStub(BlockPos position, Consumer<StructurePiecesBuilder> generator) {
    }
}
