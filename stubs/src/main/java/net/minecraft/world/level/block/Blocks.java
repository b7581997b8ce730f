// Stand-in for Minecraft's Blocks: the vanilla blocks this stand-in knows.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

public class Blocks {
    /** AIR, STONE, DIRT, GRASS_BLOCK, BEDROCK */
    public static final Block f_50016_ = block("air");
    public static final Block f_50069_ = block("stone");
    public static final Block f_50493_ = block("dirt");
    public static final Block f_50440_ = block("grass_block");
    public static final Block f_50752_ = block("bedrock");
    /** DEEPSLATE */
    public static final Block f_152550_ = block("deepslate");

    /** COBBLESTONE, OAK_PLANKS, OAK_LOG, OAK_SLAB, GLASS_PANE, OAK_DOOR, LADDER, CHEST, FURNACE, CRAFTING_TABLE, BOOKSHELF, WHITE_BED, CAMPFIRE */
    public static final Block f_50652_ = block("cobblestone");
    public static final Block f_50705_ = block("oak_planks");
    public static final Block f_49999_ = block("oak_log");
    /**
     * The oak slab, ladder, campfire and oak leaves are plain blocks with no state properties
     * here, unlike Minecraft's slab, ladder, campfire and leaves blocks.
     */
    public static final Block f_50398_ = block("oak_slab");
    public static final Block f_50185_ = new IronBarsBlock(new ResourceLocation("glass_pane"));
    public static final Block f_50154_ = new DoorBlock(new ResourceLocation("oak_door"));
    public static final Block f_50155_ = block("ladder");
    public static final Block f_50087_ = new ChestBlock(new ResourceLocation("chest"));
    public static final Block f_50094_ = new FurnaceBlock(new ResourceLocation("furnace"));
    public static final Block f_50091_ = block("crafting_table");
    public static final Block f_50078_ = block("bookshelf");
    public static final Block f_50066_ = new BedBlock(new ResourceLocation("white_bed"));
    public static final Block f_50683_ = block("campfire");

    /** OAK_SIGN, DIAMOND_ORE, DEEPSLATE_DIAMOND_ORE, GRAVEL, SANDSTONE */
    public static final Block f_50095_ = new StandingSignBlock(new ResourceLocation("oak_sign"));
    public static final Block f_50089_ = block("diamond_ore");
    public static final Block f_152474_ = block("deepslate_diamond_ore");
    /** IRON_ORE, DEEPSLATE_IRON_ORE */
    public static final Block f_49996_ = block("iron_ore");
    public static final Block f_152468_ = block("deepslate_iron_ore");
    public static final Block f_49994_ = block("gravel");
    public static final Block f_50062_ = block("sandstone");

    /** OBSIDIAN, SPAWNER, NETHER_PORTAL, END_PORTAL, END_PORTAL_FRAME, END_STONE */
    public static final Block f_50080_ = block("obsidian");
    public static final Block f_50085_ = block("spawner");
    /**
     * Both portals are plain blocks here, so they collide; in Minecraft, nothing collides with
     * either portal.
     */
    public static final Block f_50142_ = block("nether_portal");
    public static final Block f_50257_ = block("end_portal");
    public static final Block f_50258_ = block("end_portal_frame");
    public static final Block f_50259_ = block("end_stone");
    /** OAK_WALL_SIGN, REDSTONE_WALL_TORCH */
    public static final Block f_50158_ = new WallSignBlock(new ResourceLocation("oak_wall_sign"));
    public static final Block f_50123_ = new WallTorchBlock(new ResourceLocation("redstone_wall_torch"));
    /** CRYING_OBSIDIAN */
    public static final Block f_50723_ = block("crying_obsidian");

    /** LAVA, OAK_LEAVES */
    public static final Block f_49991_ = new LiquidBlock(new ResourceLocation("lava"));
    public static final Block f_50050_ = block("oak_leaves");

    /** Host side: the block of that id, null when this stand-in has none. */
    public static Block byId(ResourceLocation id) {
        for (java.lang.reflect.Field field : Blocks.class.getFields()) {
            try {
                if (field.get(null) instanceof Block block && block.toString().equals(id.toString())) {
                    return block;
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }

    private static Block block(String name) {
        return new Block(new ResourceLocation(name), List.of());
    }

    /** FIRE: nothing runs into it */
    public static final Block f_50083_ = new Block(new ResourceLocation("fire"), List.of()) {
        // Minecraft's fire block also has age and side properties; this one has none.
        @Override
        public boolean hasCollision() {
            return false;
        }
    };

    /** COBWEB */
    public static final Block f_50033_ = block("cobweb");
}
