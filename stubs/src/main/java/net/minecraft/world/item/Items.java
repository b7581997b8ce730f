// Stand-in for Minecraft's Items: the vanilla items the mod and the host's commands name.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class Items {
    /** TOTEM_OF_UNDYING */
    public static final Item f_42747_ = item("totem_of_undying");
    /** BONE, WHEAT, HAY_BLOCK, SUGAR */
    public static final Item f_42500_ = item("bone");
    public static final Item f_42405_ = item("wheat");
    public static final Item f_42129_ = item("hay_block");
    public static final Item f_42501_ = item("sugar");
    /** SWEET_BERRIES, GLOW_BERRIES: food */
    public static final Item f_42780_ = food("sweet_berries");
    public static final Item f_151079_ = food("glow_berries");
    /** WHEAT_SEEDS, MELON_SEEDS, PUMPKIN_SEEDS, BEETROOT_SEEDS */
    public static final Item f_42404_ = item("wheat_seeds");
    public static final Item f_42578_ = item("melon_seeds");
    public static final Item f_42577_ = item("pumpkin_seeds");
    public static final Item f_42733_ = item("beetroot_seeds");

    static {
        // Host side: items no mod code names, for /give.
        List.of("diamond_sword").forEach(name -> item(name).maxStackSize = 1);
    }

    private static Item item(String name) {
        return add(new Item(new ResourceLocation(name)));
    }

    private static Item food(String name) {
        return add(new Item(new ResourceLocation(name), true));
    }

    private static Item add(Item item) {
        ForgeRegistries.ITEMS.register(item.id, item);
        return item;
    }

    /** The item with that id, or null: what /give looks up. */
    public static Item byId(ResourceLocation id) {
        return ForgeRegistries.ITEMS.getValue(id);
    }

    /** POPPY */
    public static final Item f_41940_ = item("poppy");

    /** DIAMOND, IRON_INGOT, GOLD_INGOT, EMERALD, NETHERITE_INGOT */
    public static final Item f_42415_ = item("diamond");
    public static final Item f_42416_ = item("iron_ingot");
    public static final Item f_42417_ = item("gold_ingot");
    public static final Item f_42616_ = item("emerald");
    public static final Item f_42418_ = item("netherite_ingot");
}
