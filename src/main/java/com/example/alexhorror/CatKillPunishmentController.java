/*
 * Punishes a player for killing an entity of the white_eye_cat type. The killer is moved into a
 * small sealed room built at the bottom of the world and moved back when their time is up. All
 * state lives in one compound inside the player's persisted data: a strike count, the return time,
 * and the position taken from. The death handler and the sentence command both go through
 * debugSentence. A check every 20 server ticks calls debugRelease once the return time has passed;
 * the release command calls it at once.
 */
package com.example.alexhorror;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Killing a staring cat (Alex's white-eyed cat) is a strike: the killer is taken away into a sealed dark cell at the
 * bottom of the world, a minute per strike, and then brought back to where they were.
 */
@Mod.EventBusSubscriber(modid = "alexhorror", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CatKillPunishmentController {
    private static final ResourceLocation STARING_CAT = new ResourceLocation("alexhorror", "white_eye_cat");
    private static final String DATA = "alexhorror_cat_punishment";
    /**
     * 1200 ticks, 60 s, multiplied by the strike count.
     */
    private static final long TICKS_PER_STRIKE = 1200L;
    private static final int CHECK_INTERVAL_TICKS = 20;

    private CatKillPunishmentController() {
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // Only a kill credited to a server player counts; the dead entity's registry id must match
        // STARING_CAT.
        if (event.getSource().m_7639_() instanceof ServerPlayer player
                && EntityType.m_20613_(event.getEntity().m_6095_()).equals(STARING_CAT)) {
            debugSentence(player);
        }
    }

    /** A strike, as for a killed staring cat: taken away for a minute per strike. */
    public static ControllerResult debugSentence(ServerPlayer player) {
        CompoundTag state = state(player);
        // ReturnAt exists only while the player is taken away, so it doubles as the taken-away
        // flag.
        if (state.m_128441_("ReturnAt")) {
            return ControllerResult.failure("ALREADY_TAKEN (already taken away; release brings them back)");
        }
        int strikes = state.m_128451_("Strikes") + 1;
        state.m_128405_("Strikes", strikes);
        // Example: the third strike gives 3 × 1200 = 3600 ticks, 180 s after now.
        long returnAt = now(player) + strikes * TICKS_PER_STRIKE;
        state.m_128356_("ReturnAt", returnAt);
        // The position is saved before the teleport so release can bring the player back there.
        state.m_128347_("X", player.m_20185_());
        state.m_128347_("Y", player.m_20186_());
        state.m_128347_("Z", player.m_20189_());
        BlockPos cell = buildCell(player.m_284548_(), player.m_20183_());
        // Placed at the centre of the cell block, keeping the player's facing.
        player.m_8999_(player.m_284548_(), cell.m_123341_() + 0.5D, cell.m_123342_(), cell.m_123343_() + 0.5D,
                player.m_146908_(), player.m_146909_());
        AlexHorrorMod.LOGGER.info("[CatKillPunishment] taken player={} strikes={} seconds={}", player.m_6302_(), strikes,
                strikes * TICKS_PER_STRIKE / 20);
        return ControllerResult.success();
    }

    public static ControllerResult debugRelease(ServerPlayer player) {
        CompoundTag state = state(player);
        if (!state.m_128441_("ReturnAt")) {
            return ControllerResult.failure("NOT_TAKEN (they are not taken away)");
        }
        // ReturnAt is removed before the teleport, so the tick check does not release the same
        // player again; Strikes is left as is.
        state.m_128473_("ReturnAt");
        // Teleports within the player's current level to the saved X, Y, Z.
        player.m_8999_(player.m_284548_(), state.m_128459_("X"), state.m_128459_("Y"), state.m_128459_("Z"),
                player.m_146908_(), player.m_146909_());
        AlexHorrorMod.LOGGER.info("[CatKillPunishment] back player={}", player.m_6302_());
        return ControllerResult.success();
    }

    public static ControllerResult debugResetStrikes(ServerPlayer player) {
        // Only the count is cleared; a player currently taken away stays until released.
        state(player).m_128405_("Strikes", 0);
        return ControllerResult.success();
    }

    public static String status(ServerPlayer player) {
        CompoundTag state = state(player);
        boolean taken = state.m_128441_("ReturnAt");
        return "strikes=" + state.m_128451_("Strikes") + " taken=" + taken
                + (taken ? " backInSeconds=" + Math.max(0L, (state.m_128454_("ReturnAt") - now(player)) / 20) : "");
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Checked on every 20th server tick only, so a release can come up to a second late.
        if (event.phase != TickEvent.Phase.END || event.getServer().m_129921_() % CHECK_INTERVAL_TICKS != 0) return;
        for (ServerPlayer player : event.getServer().m_6846_().m_11314_()) {
            CompoundTag state = state(player);
            // A ReturnAt still in the future leaves the player where they are.
            if (state.m_128441_("ReturnAt") && now(player) >= state.m_128454_("ReturnAt")) {
                debugRelease(player);
            }
        }
    }

    /** A one-by-two room closed in bedrock on every side, just above the bottom of the world under pos; its floor spot. */
    private static BlockPos buildCell(ServerLevel level, BlockPos pos) {
        // Uses the player's x and z, with the feet one above the level's minimum height.
        BlockPos feet = new BlockPos(pos.m_123341_(), level.m_141937_() + 1, pos.m_123343_());
        level.m_7731_(feet.m_7495_(), Blocks.f_50752_.m_49966_(), 3);
        level.m_7731_(feet.m_6630_(2), Blocks.f_50752_.m_49966_(), 3);
        for (Direction side : Direction.Plane.HORIZONTAL) {
            level.m_7731_(feet.m_121945_(side), Blocks.f_50752_.m_49966_(), 3);
            level.m_7731_(feet.m_7494_().m_121945_(side), Blocks.f_50752_.m_49966_(), 3);
        }
        // Feet and head are cleared after the walls, so the two cells are open whatever blocks
        // were there before.
        level.m_7731_(feet, Blocks.f_50016_.m_49966_(), 3);
        level.m_7731_(feet.m_7494_(), Blocks.f_50016_.m_49966_(), 3);
        return feet;
    }

    private static long now(ServerPlayer player) {
        // Always the overworld's game time, so ReturnAt is compared on one clock whatever level
        // the player is in.
        return player.m_20194_().m_129783_().m_46467_();
    }

    private static CompoundTag state(ServerPlayer player) {
        // getCompound gives a new empty tag when the key is missing, so each tag is put back to
        // keep later edits attached to the player.
        CompoundTag persisted = player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG);
        player.getPersistentData().m_128365_(Player.PERSISTED_NBT_TAG, persisted);
        CompoundTag state = persisted.m_128469_(DATA);
        persisted.m_128365_(DATA, state);
        return state;
    }
}
