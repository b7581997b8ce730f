/*
 * Cancels a server player's death when the gear they hold is judged worth saving, restores them,
 * moves them to their respawn point or the world spawn, and later shows a sign ahead of them.
 * onDeath filters the player, checks gear through worthSaving, counts saves in a tag kept in the
 * player's persistent data, and queues the sign in SIGNS with a due tick. onServerTick places each
 * queued sign once its tick arrives. After SAVES saves a death goes through, and WARNED_SIGN is
 * shown once until reset clears the count.
 */
package com.example.alexhorror;

import com.example.alexhorror.sign.SignController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "alexhorror", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DeathSaveController {
    /**
     * onDeath indexes SAVE_SIGNS by the number of saves already used, so that list needs at least
     * this many entries.
     */
    static final int SAVES = 2;
    static final List<String> SAVE_SIGNS = List.of(
        "i wont save you next time",
        "this will be the last");
    static final String WARNED_SIGN = "i warned you";
    private static final String DATA = "alexhorror_death_save";
    private static final int BLACKOUT_TICKS = 60;
    private static final int SIGN_DELAY_TICKS = 30;
    private static final int SIGN_DISTANCE = 3;

    /**
     * A sign waiting for server tick dueTick; SIGNS holds one per player, so a second save before
     * the first sign appears replaces it.
     */
    private record PendingSign(String text, long dueTick) {
    }

    private static final Map<UUID, PendingSign> SIGNS = ServerScopedState.clearedOnServerStop(new HashMap<>());

    private DeathSaveController() {
    }

    /**
     * One non-empty stack as worthSaving sees it: namespaced registry id, stack size, the
     * enchanted flag, and whether its block entity tag lists items.
     */
    record Held(String id, int count, boolean enchanted, boolean filled) {
    }

    // A death is only worth saving when the player would lose valuable gear.
    static boolean worthSaving(List<Held> worn, List<Held> carried) {
        // Only worn items count here; for example an iron piece plus a diamond piece gives 2 and
        // returns true at once.
        int goodArmor = 0;
        for (Held s : worn) {
            String name = path(s.id());
            if (name.startsWith("iron_") || name.startsWith("diamond_") || name.startsWith("netherite_")) {
                goodArmor++;
            }
        }
        if (goodArmor >= 2) {
            return true;
        }

        int diamonds = 0;
        // Worn items are checked again here, so a single worn diamond piece still returns true
        // through the diamond_ prefix branch.
        List<Held> all = new ArrayList<>(worn);
        all.addAll(carried);
        for (Held s : all) {
            String name = path(s.id());
            if (name.equals("diamond")) {
                diamonds += s.count();
            } else if (name.equals("diamond_block")) {
                // A block counts as nine, so one diamond_block passes the final check of three,
                // while two loose diamonds alone do not.
                diamonds += s.count() * 9;
            } else if (name.startsWith("diamond_")
                && !name.equals("diamond_ore")
                && !name.equals("deepslate_diamond_ore")
                && !name.equals("diamond_horse_armor")) {
                return true;
            }
            if (name.startsWith("netherite_") || name.equals("ancient_debris") || name.equals("elytra")) {
                return true;
            }
            if (name.endsWith("shulker_box") && s.filled()) {
                return true;
            }
            if (s.enchanted()) {
                return true;
            }
        }
        return diamonds >= 3;
    }

    private static String path(String id) {
        // Without a colon indexOf gives -1 and the whole id is kept; "minecraft:diamond" becomes
        // "diamond".
        return id.substring(id.indexOf(':') + 1);
    }

    /**
     * Runs at low priority and returns on an already cancelled event, so it does not count a save
     * on top of another handler's cancel.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onDeath(LivingDeathEvent event) {
        if (event.isCanceled() || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Each early return lets the death happen without touching the save count.
        if (player.m_7500_() || player.m_5833_()) {
            return;
        }
        if (player.m_284548_().m_46469_().m_46207_(GameRules.f_46133_)) {
            return;
        }
        if (!worthSaving(stacks(player.m_150109_().f_35975_), carried(player))) {
            return;
        }

        CompoundTag state = state(player);
        int used = state.m_128451_("Saves");
        // With SAVES at 2 the first death uses index 0, the second index 1, and the third lands
        // here; the warning is placed at distance 2 instead of 3, and only once while Warned stays
        // true.
        if (used >= SAVES) {
            if (!state.m_128471_("Warned")) {
                state.m_128379_("Warned", true);
                SignController.spawnEventPayoffSignAhead(player.m_284548_(), player, WARNED_SIGN, SIGN_DISTANCE - 1);
            }
            return;
        }

        // Cancelling the event is what keeps the player alive; the player is then restored and
        // moved.
        event.setCanceled(true);
        state.m_128405_("Saves", used + 1);
        wakeAtSpawn(player);
        // The sign is queued rather than placed now, due SIGN_DELAY_TICKS (30) ticks after the
        // current server tick.
        SIGNS.put(player.m_20148_(), new PendingSign(SAVE_SIGNS.get(used),
            player.f_8924_.m_129921_() + SIGN_DELAY_TICKS));
        AlexHorrorMod.LOGGER.info("[DeathSave] {} saved from {} ({} of {})",
            player.m_36316_().getName(), event.getSource().m_19385_(), used + 1, SAVES);
    }

    private static void wakeAtSpawn(ServerPlayer player) {
        player.m_21153_(player.m_21233_());
        player.m_36324_().m_38705_(20);
        player.m_36324_().m_38717_(5.0F);
        player.m_20095_();
        player.m_21219_();
        player.m_20301_(player.m_6062_());
        player.f_19789_ = 0.0F;

        // Use the respawn point if it is still valid, otherwise the world spawn.
        ServerLevel level = player.f_8924_.m_129880_(player.m_8963_());
        BlockPos bed = player.m_8961_();
        float yaw = player.m_8962_();
        // Falls back when the level or position is null, or when the lookup yields no spot.
        Optional<Vec3> spot = level != null && bed != null
            ? Player.m_36130_(level, bed, yaw, player.m_8964_(), true)
            : Optional.empty();
        if (spot.isEmpty()) {
            level = player.f_8924_.m_129783_();
            yaw = level.m_220361_();
            // The world spawn position is raised to the top of the MOTION_BLOCKING_NO_LEAVES
            // heightmap so the player lands on the surface.
            spot = Optional.of(Vec3.m_82539_(
                level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, level.m_220360_())));
        }
        Vec3 at = spot.get();
        player.m_8999_(level, at.f_82479_, at.f_82480_, at.f_82481_, yaw, 0.0F);
        // The effect lasts BLACKOUT_TICKS, 60 ticks, with both boolean flags off.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19610_, BLACKOUT_TICKS, 0, false, false));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Works only in the END phase and returns at once when nothing is queued.
        if (event.phase != TickEvent.Phase.END || SIGNS.isEmpty()) {
            return;
        }
        long now = event.getServer().m_129921_();
        // Every due entry is removed even when the player is not online, so that player's sign is
        // dropped; entries not yet due stay.
        SIGNS.entrySet().removeIf(entry -> {
            if (now < entry.getValue().dueTick()) {
                return false;
            }
            ServerPlayer player = event.getServer().m_6846_().m_11259_(entry.getKey());
            if (player != null) {
                SignController.spawnEventPayoffSignAhead(player.m_284548_(), player, entry.getValue().text(),
                    SIGN_DISTANCE);
            }
            return true;
        });
    }

    /**
     * Gives the player SAVES saves again and lets the warning sign appear once more.
     */
    public static void reset(ServerPlayer player) {
        CompoundTag state = state(player);
        state.m_128405_("Saves", 0);
        state.m_128379_("Warned", false);
    }

    private static List<Held> carried(ServerPlayer player) {
        List<Held> carried = stacks(player.m_150109_().f_35974_);
        carried.addAll(stacks(player.m_150109_().f_35976_));
        return carried;
    }

    private static List<Held> stacks(List<ItemStack> stacks) {
        List<Held> held = new ArrayList<>();
        for (ItemStack stack : stacks) {
            if (stack.m_41619_()) {
                continue;
            }
            CompoundTag blockEntity = stack.m_41737_("BlockEntityTag");
            // A stack counts as filled only when its block entity tag holds a non-empty Items list
            // of compounds.
            boolean filled = blockEntity != null
                && !blockEntity.m_128437_("Items", Tag.TAG_COMPOUND).isEmpty();
            // String.valueOf turns a missing registry key into the text "null" instead of
            // throwing.
            held.add(new Held(String.valueOf(ForgeRegistries.ITEMS.getKey(stack.m_41720_())),
                stack.m_41613_(), stack.m_41793_(), filled));
        }
        return held;
    }

    private static CompoundTag state(ServerPlayer player) {
        // Each compound is stored back under its key after reading, so the returned tag is the one
        // held in the player's persistent data and writes to Saves and Warned stay with the
        // player.
        CompoundTag persisted = player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG);
        player.getPersistentData().m_128365_(Player.PERSISTED_NBT_TAG, persisted);
        CompoundTag state = persisted.m_128469_(DATA);
        persisted.m_128365_(DATA, state);
        return state;
    }
}
