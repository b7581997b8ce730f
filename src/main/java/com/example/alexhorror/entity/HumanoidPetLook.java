package com.example.alexhorror.entity;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;

/**
 * How a pet looks as an Alex: the skin (and the animal it used to be), its collar colour
 * and its name.
 */
public record HumanoidPetLook(String skin, int collar, @Nullable String name) {

    public static final String DOG = "wolf";
    /** Default collar colour: red. */
    public static final int RED_COLLAR = 14;

    /** Known cat breeds; any other breed falls back to tabby. */
    public static final List<String> CAT_BREEDS = List.of("tabby", "black", "red", "siamese",
            "british_shorthair", "calico", "persian", "ragdoll", "white", "jellie", "all_black");

    /** Horse colours by variant index; unknown indices fall back to white. */
    public static final List<String> HORSE_COLOURS = List.of("white", "creamy", "chestnut",
            "brown", "black", "gray", "dark_brown");

    public static HumanoidPetLook dog() {
        return new HumanoidPetLook(DOG, RED_COLLAR, null);
    }

    public static HumanoidPetLook cat(int breedIndex) {
        return new HumanoidPetLook("cat_" + CAT_BREEDS.get(breedIndex), RED_COLLAR, null);
    }

    public static HumanoidPetLook horse(int colourIndex) {
        return new HumanoidPetLook("horse_" + HORSE_COLOURS.get(colourIndex), RED_COLLAR, null);
    }

    /** What this skin was, animal-wise: cat, horse, or the plain wolf fallback. */
    public String kind() {
        return skin.startsWith("cat_") ? "cat" : skin.startsWith("horse_") ? "horse" : "wolf";
    }

    /**
     * Builds the look for a wolf (with its collar), a cat (breed taken from the path of its
     * {@code variant} id, collar kept) or a horse (colour from the low byte of its
     * {@code Variant}). Returns null for any other entity type.
     */
    @Nullable
    public static HumanoidPetLook ofPet(String entityKey, CompoundTag tag, @Nullable String name) {
        return switch (entityKey) {
            case "minecraft:wolf" -> {
                int collar = tag.m_128441_("CollarColor") ? tag.m_128445_("CollarColor") : RED_COLLAR;
                yield new HumanoidPetLook(DOG, collar, name);
            }
            case "minecraft:cat" -> {
                String variant = tag.m_128461_("variant");
                String breed = variant.substring(variant.indexOf(':') + 1);
                int collar = tag.m_128441_("CollarColor") ? tag.m_128445_("CollarColor") : RED_COLLAR;
                yield new HumanoidPetLook("cat_" + (CAT_BREEDS.contains(breed) ? breed : "tabby"),
                        collar, name);
            }
            case "minecraft:horse" -> {
                int variant = tag.m_128451_("Variant") & 0xFF;
                yield new HumanoidPetLook(
                        "horse_" + (variant < HORSE_COLOURS.size() ? HORSE_COLOURS.get(variant) : "white"),
                        RED_COLLAR, name);
            }
            default -> null;
        };
    }
}
