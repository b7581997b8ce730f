package com.example.alexhorror;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * MISSING_FAVORITE_ITEM: the item the player holds, the one they use most, goes missing for a while, then comes back
 * into their inventory. What was taken waits under the player's PlayerPersisted tag, so it comes back after a logout.
 */
@Mod.EventBusSubscriber(modid = "alexhorror", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MissingFavoriteItemController {
    /**
     * This is the key inside the player's PlayerPersisted tag.
     */
    private static final String DATA = "alexhorror_missing_favorite_item";
    /** How long the item stays away (2 min). */
    private static final long MISSING_TICKS = 2400L;

    private MissingFavoriteItemController() {
    }

    public static boolean canTrigger(ServerPlayer player) {
        // trigger does not check for an empty hand. forceTrigger reports it instead.
        return AlexWorldContext.isSurvivalPlayer(player) && !player.m_21205_().m_41619_() && !isMissing(player);
    }

    public static ControllerResult trigger(ServerPlayer player) {
        return AlexWorldContext.isSurvivalPlayer(player) ? forceTrigger(player) : ControllerResult.failure("INVALID_TARGET");
    }

    public static ControllerResult forceTrigger(ServerPlayer player) {
        if (isMissing(player)) {
            return ControllerResult.failure("ALREADY_MISSING (their favorite item is away already)");
        }
        ItemStack favorite = player.m_21205_();
        if (favorite.m_41619_()) {
            return ControllerResult.failure("NO_FAVORITE_ITEM (nothing in the player's hand)");
        }
        CompoundTag data = new CompoundTag();
        data.m_128365_("Item", favorite.m_41739_(new CompoundTag()));
        data.m_128356_("ReturnTick", player.m_9236_().m_46467_() + MISSING_TICKS);
        // The item is stored before the hand is emptied, so it is never out of the hand and
        // unsaved at the same time.
        persisted(player).m_128365_(DATA, data);
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        AlexHorrorMod.LOGGER.info("[MissingFavoriteItem] taken player={} item={}", player.m_6302_(), favorite);
        return ControllerResult.success();
    }

    /** Gives the item back now. */
    public static ControllerResult forceReturn(ServerPlayer player) {
        if (!isMissing(player)) {
            return ControllerResult.failure("NOTHING_MISSING (no item of theirs is away)");
        }
        return giveBack(player) ? ControllerResult.success()
                : ControllerResult.failure("INVENTORY_FULL (it comes back when there is room)");
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.getServer() == null) return;
        for (ServerPlayer player : event.getServer().m_6846_().m_11314_()) {
            // This is checked every tick for every online player, so an item blocked by a full
            // inventory comes back as soon as there is room.
            if (isMissing(player) && player.m_9236_().m_46467_() >= persisted(player).m_128469_(DATA).m_128454_("ReturnTick")) {
                giveBack(player);
            }
        }
    }

    private static boolean giveBack(ServerPlayer player) {
        ItemStack item = ItemStack.m_41712_(persisted(player).m_128469_(DATA).m_128469_("Item"));
        // The copy is what gets added. The add shrinks it to whatever did not fit.
        ItemStack left = item.m_41777_();
        // An item that reads as empty counts as returned, and the entry is dropped.
        if (!item.m_41619_() && (!player.m_150109_().m_36054_(left) || !left.m_41619_())) {
            // What did not fit waits for room.
            persisted(player).m_128469_(DATA).m_128365_("Item", left.m_41739_(new CompoundTag()));
            return false;
        }
        persisted(player).m_128473_(DATA);
        AlexHorrorMod.LOGGER.info("[MissingFavoriteItem] back player={} item={}", player.m_6302_(), item);
        return true;
    }

    private static boolean isMissing(ServerPlayer player) {
        return player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG).m_128441_(DATA);
    }

    /**
     * The tag is written back so the returned tag is the one stored in the player's data, and
     * changes to it are kept.
     */
    private static CompoundTag persisted(ServerPlayer player) {
        CompoundTag persisted = player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG);
        player.getPersistentData().m_128365_(Player.PERSISTED_NBT_TAG, persisted);
        return persisted;
    }
}
