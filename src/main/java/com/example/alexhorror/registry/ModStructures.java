/*
 * Registers the lived_in_house structure type in a DeferredRegister for the registry
 * Registries.f_256938_ under the namespace alexhorror, which lets LivedInHouseStructure be decoded
 * through its CODEC.
 */
package com.example.alexhorror.registry;

import com.example.alexhorror.worldgen.LivedInHouseStructure;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class ModStructures {
    private ModStructures() {}

    public static final DeferredRegister<StructureType<?>> STRUCTURE_TYPES =
            DeferredRegister.create(Registries.f_256938_, "alexhorror");

    /**
     * The outer supplier is what Forge calls at registration. The inner lambda implements
     * StructureType, whose single method returns the codec.
     */
    public static final RegistryObject<StructureType<LivedInHouseStructure>> LIVED_IN_HOUSE =
            STRUCTURE_TYPES.register("lived_in_house", () -> () -> LivedInHouseStructure.CODEC);
}
