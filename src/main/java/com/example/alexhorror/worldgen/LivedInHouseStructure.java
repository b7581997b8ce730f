package com.example.alexhorror.worldgen;

import com.example.alexhorror.registry.ModStructures;
import com.mojang.serialization.Codec;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;

/**
 * The Lived-in House: the template {@link #TEMPLATE} set on the ground at the corner of its chunk, turned at random.
 * Its one piece is a pool piece whose position is the template origin, from which
 * {@link com.example.alexhorror.LivedInHouseController.House} maps the house's script space.
 */
public class LivedInHouseStructure extends Structure {
    public static final Codec<LivedInHouseStructure> CODEC = m_226607_(LivedInHouseStructure::new);

    private static final String TEMPLATE = "alexhorror:lived_in_house";
    /** The ground floor lies this far above the template origin (House.SCRIPT_Y). */
    private static final int FLOOR_Y = 4;

    public LivedInHouseStructure(Structure.StructureSettings settings) {
        super(settings);
    }

    @Override
    public Optional<Structure.GenerationStub> m_214086_(Structure.GenerationContext context) {
        ChunkPos chunk = context.f_226628_();
        Rotation rotation = Rotation.m_221990_(context.f_226626_());
        int x = chunk.m_45604_();
        int z = chunk.m_45605_();
        // The floor replaces the top block of the ground.
        int ground = context.f_226622_().m_214096_(x, z, Heightmap.Types.WORLD_SURFACE_WG, context.f_226629_(), context.f_226624_()) - 1;
        BlockPos origin = new BlockPos(x, ground - FLOOR_Y, z);
        StructurePoolElement element = StructurePoolElement.m_210507_(TEMPLATE).apply(StructureTemplatePool.Projection.RIGID);
        BoundingBox box = element.m_214015_(context.f_226625_(), origin, rotation);
        PoolElementStructurePiece piece = new PoolElementStructurePiece(context.f_226625_(), element, origin, 0, rotation, box);
        return Optional.of(new Structure.GenerationStub(origin, builder -> builder.m_142679_(piece)));
    }

    @Override
    public StructureType<?> m_213658_() {
        return ModStructures.LIVED_IN_HOUSE.get();
    }
}
