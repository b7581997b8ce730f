// Stand-in for Minecraft's Inventory: a player's carried items, worn armour and off-hand item.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    /** items (slot 0 is the hand), armor (feet, legs, chest, head), offhand */
    public final List<ItemStack> f_35974_ = slots(36);
    public final List<ItemStack> f_35975_ = slots(4);
    public final List<ItemStack> f_35976_ = slots(1);

    private static List<ItemStack> slots(int size) {
        ItemStack[] slots = new ItemStack[size];
        Arrays.fill(slots, ItemStack.f_41583_);
        return Arrays.asList(slots);
    }

    /** countItem: how many of this item are carried, worn or in the off-hand */
    public int m_18947_(net.minecraft.world.item.Item item) {
        int count = 0;
        for (List<ItemStack> slots : List.of(f_35974_, f_35975_, f_35976_)) {
            for (ItemStack stack : slots) {
                if (!stack.m_41619_() && stack.m_41720_() == item) {
                    count += stack.m_41613_();
                }
            }
        }
        return count;
    }

    /**
     * add: onto the items' stacks of the same item up to a full stack, then into the first empty slots (the hand first);
     * the stack keeps what did not fit; false when none of it did
     */
    public boolean m_36054_(ItemStack stack) {
        int count = stack.m_41613_();
        // Unlike Minecraft, which tops up the selected slot and the off-hand first, this fills
        // stacks in slot order only.
        for (int slot = 0; slot < f_35974_.size() && !stack.m_41619_(); slot++) {
            ItemStack held = f_35974_.get(slot);
            if (!held.m_41619_() && held.m_41720_() == stack.m_41720_()) {
                int moved = Math.min(stack.m_41613_(), held.m_41741_() - held.m_41613_());
                held.m_41774_(-moved);
                stack.m_41774_(moved);
            }
        }
        for (int slot = 0; slot < f_35974_.size() && !stack.m_41619_(); slot++) {
            if (f_35974_.get(slot).m_41619_()) {
                f_35974_.set(slot, stack.m_41620_(stack.m_41741_()));
            }
        }
        return stack.m_41613_() < count;
    }
}
