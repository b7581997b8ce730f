// Stand-in for Minecraft's ItemStack: a count of an item; only the empty stack is needed so far.
package net.minecraft.world.item;

public class ItemStack {
    /** EMPTY */
    public static final ItemStack f_41583_ = new ItemStack();

    /** isEmpty */
    public boolean m_41619_() {
        return this == f_41583_;
    }

    /** matches: the same stack, or both empty */
    public static boolean m_41728_(ItemStack a, ItemStack b) {
        return a == b || a.m_41619_() && b.m_41619_();
    }

    /** copy */
    public ItemStack m_41777_() {
        return m_41619_() ? f_41583_ : new ItemStack();
    }
}
