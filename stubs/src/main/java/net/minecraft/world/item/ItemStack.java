// Stand-in for Minecraft's ItemStack: a count of an item.
package net.minecraft.world.item;

public class ItemStack {
    /** EMPTY */
    public static final ItemStack f_41583_ = new ItemStack(null, 0);

    private final Item item;
    private int count;

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    /** isEmpty */
    public boolean m_41619_() {
        // Only a null item or a count of 0 or less is empty here; Minecraft also counts air as
        // empty.
        return item == null || count <= 0;
    }

    /** matches: the same item and count, or both empty */
    public static boolean m_41728_(ItemStack a, ItemStack b) {
        return a.m_41619_() ? b.m_41619_() : a.item == b.item && a.count == b.count;
    }

    /** copy */
    public ItemStack m_41777_() {
        return m_41619_() ? f_41583_ : new ItemStack(item, count);
    }

    /** getItem, getCount, shrink */
    public Item m_41720_() {
        return item;
    }

    public int m_41613_() {
        return count;
    }

    /** getMaxStackSize */
    public int m_41741_() {
        return m_41619_() ? 64 : item.maxStackSize;
    }

    public void m_41774_(int amount) {
        count -= amount;
    }

    /** split: takes up to that many off this stack, as a new stack */
    public ItemStack m_41620_(int amount) {
        ItemStack taken = m_255036_(Math.min(amount, count));
        m_41774_(taken.count);
        return taken;
    }

    /** copyWithCount */
    public ItemStack m_255036_(int amount) {
        return m_41619_() ? f_41583_ : new ItemStack(item, amount);
    }

    /** getTagElement, isEnchanted: the stand-in's stacks carry no NBT and no enchantments */
    public net.minecraft.nbt.CompoundTag m_41737_(String key) {
        return null;
    }

    public boolean m_41793_() {
        return false;
    }

    /** isEdible */
    public boolean m_41614_() {
        return !m_41619_() && item.edible;
    }

    /** is: of an item in the tag */
    public boolean m_204117_(net.minecraft.tags.TagKey<Item> tag) {
        return !m_41619_() && tag.contains(item.id);
    }

    /** is: of that item */
    public boolean m_150930_(Item other) {
        return !m_41619_() && item == other;
    }

    @Override
    public String toString() {
        return count + " " + item;
    }

    /** getHoverName: the item's id */
    public net.minecraft.network.chat.Component m_41786_() {
        // Minecraft gives the item's translated name or a custom name, not the raw id.
        return net.minecraft.network.chat.Component.m_237113_(m_41619_() ? "air" : item.toString());
    }

    /** of: the stack saved as {id, Count}; empty for an unknown item */
    public static ItemStack m_41712_(net.minecraft.nbt.CompoundTag tag) {
        Item item = Items.byId(new net.minecraft.resources.ResourceLocation(tag.m_128461_("id")));
        return item == null ? f_41583_ : new ItemStack(item, tag.m_128445_("Count"));
    }

    /** save: the stack as {id, Count}, as of() reads it */
    public net.minecraft.nbt.CompoundTag m_41739_(net.minecraft.nbt.CompoundTag tag) {
        tag.m_128359_("id", m_41619_() ? "minecraft:air" : item.id.toString());
        tag.m_128405_("Count", m_41619_() ? 0 : count);
        return tag;
    }
}
