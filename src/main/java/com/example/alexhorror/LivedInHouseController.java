/*
 * Decides when one resident entity per generated lived-in house appears, vanishes, returns or
 * leaves for good. Every few ticks a server tick handler scans a square of chunks around each
 * ServerPlayer the server yields, turns each matching structure start into a House and calls
 * onPlayerNear, which updates that house's saved state and may spawn the resident at a chore spot
 * no player can see. Block-break and wake-up events use the same start-to-House lookup to summon
 * him to the bed or mark the house as left for good. Per-house flags persist in a SavedData keyed
 * by House.key, while live entity UUIDs sit in a separate map that resident() prunes. The debug
 * methods find the nearest house and then report on, force or reset its state.
 */
package com.example.alexhorror;

import com.example.alexhorror.entity.HouseResidentEntity;
import com.example.alexhorror.entity.HouseResidentEntity.Chore;
import com.example.alexhorror.registry.ModEntities;
import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerWakeUpEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Lived-in House ({@link #STRUCTURE_ID}): when a player gets close, the resident comes home
 * at a chore spot no player can see. When he vanishes, he returns only after players have stayed
 * away for {@link #RETURN_TICKS}. Sleeping in his bed once summons him to the bed holding still;
 * breaking the bed or the walls, or sleeping there twice, sends him away for good.
 */
@Mod.EventBusSubscriber(modid = "alexhorror", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LivedInHouseController {

    private LivedInHouseController() {
    }

    /**
     * structure() looks this id up, and every handler returns early when the lookup gives null.
     */
    public static final ResourceLocation STRUCTURE_ID =
            new ResourceLocation("alexhorror", "lived_in_house");

    private static final String SAVE_DATA_NAME = "alexhorror_lived_in_house";
    /**
     * The tick scan runs only when the server counter is a multiple of 40.
     */
    private static final int SCAN_INTERVAL_TICKS = 40;
    /**
     * Gives a 7x7 square of chunk positions (dx and dz from -3 to 3) around the player's chunk.
     */
    private static final int NEAR_CHUNKS = 3;
    /**
     * 6000 ticks, which is five minutes at Minecraft's 20 ticks per second.
     */
    private static final long RETURN_TICKS = 20 * 60 * 5;
    /**
     * canBeSeen skips players farther than this from the stand spot, so they count as unable to
     * see it.
     */
    private static final double SIGHT_RANGE = 48.0;

    /**
     * One generated house: its key (the structure's chunk), its pool origin and its rotation.
     */
    public record House(long key, BlockPos origin, Rotation rotation) {
        /** Vertical offset between script space (y from the floor) and the template origin. */
        private static final int SCRIPT_Y = 4;

        /** Maps a script-space position (x along the front wall, y from the floor, z into the house) to a world position. */
        public BlockPos world(int sx, int sy, int sz) {
            // Script y is raised by SCRIPT_Y before the template transform, so the bed head's
            // script y of 6 becomes template y 10; the rotated vector is then offset by the
            // origin.
            BlockPos unrotated =
                    StructureTemplate.m_74593_(new BlockPos(sx, sy + SCRIPT_Y, sz), Mirror.NONE, rotation, BlockPos.f_121853_);
            return unrotated.m_121955_(origin);
        }

        /** Inverse of {@link #world}: a world position mapped into the house's script space. */
        public BlockPos script(BlockPos pos) {
            // Forward transform was rotate(p, R); its inverse is rotate(origin-frame vector, inverse(R)).
            Rotation back = switch (rotation) {
                // A quarter turn is undone by the opposite quarter turn, so these two swap while
                // the other rotations map to themselves.
                case CLOCKWISE_90 -> Rotation.COUNTERCLOCKWISE_90;
                case COUNTERCLOCKWISE_90 -> Rotation.CLOCKWISE_90;
                default -> rotation; // NONE and CLOCKWISE_180 are self-inverse
            };
            // Taking the origin off first gives a vector relative to the same pivot world()
            // rotated about, so rotating by back undoes that rotation.
            BlockPos rel = StructureTemplate.m_74593_(pos.m_121996_(origin), Mirror.NONE, back, BlockPos.f_121853_);
            // Taking SCRIPT_Y back off completes the inverse, so script(world(3, 6, 7)) returns
            // (3, 6, 7).
            return rel.m_6625_(SCRIPT_Y);
        }

        /**
         * Is this world position part of the house's envelope — foundation, walls, and roof?
         */
        public boolean isShell(BlockPos pos) {
            BlockPos s = script(pos);
            int x = s.m_123341_();
            int y = s.m_123342_();
            int z = s.m_123343_();
            // Outer bounding box in script space: x from 2 to 14, y from -4 to 13; anything
            // outside it is never shell.
            if (x < 2 || x > 14 || y < -4 || y > 13) {
                return false;
            }
            // Ground floor + upper envelope.
            if (y <= 4 ? (z < 2 || z > 8) : (z < 1 || z > 9)) {
                return false;
            }
            // Not an interior air position of the ground floor.
            boolean groundAir = x >= 3 && x <= 13 && z >= 3 && z <= 7 && ((y >= -3 && y <= -1) || (y >= 1 && y <= 4));
            if (groundAir) {
                return false;
            }
            // Not the open air of the upper room under the roof slope.
            boolean upperAir = x >= 3 && x <= 13 && z >= 2 && z <= 8
                    && y >= 6 && y <= 7 + Math.min(z, 10 - z);
            return !upperAir;
        }

        /**
         * Is this world position inside the house's rooms?
         */
        public boolean isInside(BlockPos pos) {
            // A plain box test in script space: x 3 to 13, z 2 to 8, y -3 to 12.
            BlockPos s = script(pos);
            return s.m_123341_() >= 3 && s.m_123341_() <= 13
                    && s.m_123343_() >= 2 && s.m_123343_() <= 8
                    && s.m_123342_() >= -3 && s.m_123342_() <= 12;
        }

        /** The world position of the resident's bed head. */
        BlockPos bedHead() {
            // Script (3, 6, 7) is on the upper storey, just above the y 5 level that isShell never
            // treats as air; hasBed checks this exact block.
            return world(3, 6, 7);
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Acting only in the END phase means the scan runs at most once per server tick.
        if (event.phase != TickEvent.Phase.END || event.getServer() == null) {
            return;
        }
        if ((event.getServer().m_129921_() % SCAN_INTERVAL_TICKS) != 0) {
            return;
        }
        for (ServerPlayer player : event.getServer().m_6846_().m_11314_()) {
            // Players for which m_5833_ is true are skipped entirely.
            if (player.m_5833_()) {
                continue;
            }
            ServerLevel level = player.m_284548_();
            Structure structure = structure(level);
            if (structure == null) {
                continue;
            }
            ChunkPos center = player.m_146902_();
            for (int dx = -NEAR_CHUNKS; dx <= NEAR_CHUNKS; dx++) {
                for (int dz = -NEAR_CHUNKS; dz <= NEAR_CHUNKS; dz++) {
                    int cx = center.f_45578_ + dx;
                    int cz = center.f_45579_ + dz;
                    if (!level.m_7232_(cx, cz)) {
                        continue;
                    }
                    // Only starts of the lived-in structure pass the filter; a house reached from
                    // several chunks or by several players gets onPlayerNear more than once per
                    // scan, and spawn() reuses a resident found through resident() instead of
                    // adding a second.
                    for (StructureStart start : level.m_215010_().m_220477_(new ChunkPos(cx, cz), s -> s == structure)) {
                        House house = house(start);
                        if (house == null) {
                            continue;
                        }
                        onPlayerNear(level, house);
                    }
                }
            }
        }
    }

    private static void onPlayerNear(ServerLevel level, House house) {
        State state = state(level);
        long now = level.m_46467_();
        HouseState hs = state.houses.get(house.key());
        // A brand-new HouseState has lastNearTick 0, so its gap is the full current tick count;
        // firstVisit bypasses the away check anyway.
        boolean firstVisit = hs == null;
        if (firstVisit) {
            hs = new HouseState();
            state.houses.put(house.key(), hs);
        }
        long gap = now - hs.lastNearTick;
        // This is updated on every scan that finds a player near, so the return timer measures
        // time since the last such scan. If he vanishes and a player stays nearby, each gap is
        // about 40 ticks and he never returns until players stay away for 6000 ticks.
        hs.lastNearTick = now;
        state.m_77762_();

        // leftForGood is permanent here; only debugSpawn or debugReset clears it.
        if (hs.leftForGood || resident(level, house) != null) {
            return; // left for good, or already home
        }
        if (hs.away && !firstVisit && gap < RETURN_TICKS) {
            return; // just left; he returns only after players have stayed away long enough
        }
        // A missing bed found on a visit also ends the house, even without a block-break event.
        if (!hasBed(level, house)) {
            leaveForGood(level, house, "bed gone");
            return;
        }
        // When every chore spot is visible, nothing spawns now and the next scan, 40 ticks later,
        // tries again.
        Chore chore = hiddenChore(level, house);
        if (chore != null) {
            spawn(level, house, chore, false);
        }
    }

    /** The chore whose own stand spot no player can see — he never resets in plain sight. */
    @Nullable
    private static Chore hiddenChore(ServerLevel level, House house) {
        // Try the time-of-day chore first, then the rest in random order.
        List<Chore> order = new ArrayList<>(List.of(Chore.values()));
        // The shuffle randomizes the fallback order; the time-of-day chore is then moved to the
        // front.
        Collections.shuffle(order);
        // WINDOW when m_46462_ is true and TABLE otherwise, the same pairing debugSpawn uses for
        // its night flag.
        Chore first = level.m_46462_() ? Chore.WINDOW : Chore.TABLE;
        order.remove(first);
        order.add(0, first);
        for (Chore chore : order) {
            // Visibility is tested at the chore's own stand position from Chore.standIn.
            Vec3 feet = Vec3.m_82539_(chore.standIn(house));
            if (!canBeSeen(level, feet)) {
                return chore;
            }
        }
        return null;
    }

    private static boolean canBeSeen(ServerLevel level, Vec3 feet) {
        for (ServerPlayer player : level.m_6907_()) {
            if (player.m_5833_() || player.m_20182_().m_82554_(feet) > SIGHT_RANGE) {
                continue;
            }
            Vec3 eye = player.m_146892_();
            // Two rays, to 0.4 and 1.6 blocks above the feet; either one reaching its target
            // counts as seen.
            for (double h : new double[]{0.4, 1.6}) {
                HitResult hit = level.m_45547_(new ClipContext(
                        eye, feet.m_82520_(0, h, 0), ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, player));
                // A MISS means no block was hit on the way, so the player sees that point; fluids
                // are ignored because of Fluid.NONE.
                if (hit.m_6662_() == HitResult.Type.MISS) {
                    return true;
                }
            }
        }
        // Also false when the level has no players.
        return false;
    }

    @Nullable
    private static HouseResidentEntity spawn(ServerLevel level, House house, Chore chore, boolean holdStill) {
        // An existing resident is moved by calling settleIn again, so one house never gets a
        // second entity from here.
        HouseResidentEntity resident = resident(level, house);
        if (resident == null) {
            // The entity type's factory may return null, and then nothing spawns.
            resident = ModEntities.HOUSE_RESIDENT.get().m_20615_(level);
            if (resident == null) {
                return null;
            }
            resident.settleIn(house, chore, holdStill);
            // If the level does not accept the entity, null is returned and no UUID is recorded.
            if (!level.m_7967_(resident)) {
                return null;
            }
            RESIDENTS.put(house.key(), resident.m_20148_());
        } else {
            resident.settleIn(house, chore, holdStill);
        }
        // computeIfAbsent because the bed path can spawn before any scan has visited the house;
        // spawning always clears away, even when the return timer has not run out.
        HouseState hs = state(level).houses.computeIfAbsent(house.key(), k -> new HouseState());
        hs.away = false;
        state(level).m_77762_();
        AlexHorrorMod.LOGGER.info("[LivedInHouse] resident in house={} chore={} holdStill={}", house.origin(), chore, holdStill);
        return resident;
    }

    /** Called when the resident vanishes. */
    public static void onVanished(HouseResidentEntity resident) {
        if (!(resident.m_9236_() instanceof ServerLevel level) || resident.house() == null) {
            return;
        }
        HouseState hs = state(level).houses.computeIfAbsent(resident.house().key(), k -> new HouseState());
        // Combined with the gap check, he can come back only on a near-scan at least 6000 ticks
        // after the previous one; vanishing at tick 20000 with nobody near means tick 26000 or
        // later.
        hs.away = true;
        hs.lastNearTick = level.m_46467_(); // the return timer starts at the vanishing
        state(level).m_77762_();
        AlexHorrorMod.LOGGER.info("[LivedInHouse] resident vanished house={}", resident.house().origin());
    }

    // ---- bed / break-in events -----------------------------------------------

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        // Breaks with no player, or outside a server level, are ignored.
        if (!(event.getLevel() instanceof ServerLevel level) || event.getPlayer() == null) {
            return;
        }
        Structure structure = structure(level);
        if (structure == null) {
            return;
        }
        StructureStart start = level.m_215010_().m_220524_(event.getPos(), structure);
        // Only a start that passes m_73603_ is turned into a House.
        House house = start.m_73603_() ? house(start) : null;
        if (house == null) {
            return;
        }
        // Any bed block anywhere in the structure counts, not only the one at bedHead; other
        // blocks end the house only when isShell says they are envelope, so interior blocks are
        // ignored.
        if (event.getState().m_60734_() instanceof BedBlock) {
            leaveForGood(level, house, "bed taken");
        } else if (house.isShell(event.getPos())) {
            leaveForGood(level, house, "broken into");
        }
    }

    @SubscribeEvent
    public static void onPlayerWake(PlayerWakeUpEvent event) {
        // Wakes flagged wakeImmediately are ignored.
        if (event.wakeImmediately() || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        BlockPos bedPos = player.m_21257_().orElse(null);
        if (bedPos == null) {
            return;
        }
        ServerLevel level = player.m_284548_();
        Structure structure = structure(level);
        if (structure == null) {
            return;
        }
        StructureStart start = level.m_215010_().m_220524_(bedPos, structure);
        House house = start.m_73603_() ? house(start) : null;
        if (house == null) {
            return;
        }
        HouseState hs = state(level).houses.computeIfAbsent(house.key(), k -> new HouseState());
        if (hs.leftForGood) {
            return;
        }
        // A second completed sleep in a house that has not ended makes him leave for good instead
        // of summoning him.
        if (hs.slept) {
            leaveForGood(level, house, "bed taken (slept twice)");
            return;
        }
        // The first sleep sets slept and summons him to the BED chore holding still; this bypasses
        // the away timer because spawn() does not check it.
        hs.slept = true;
        state(level).m_77762_();
        spawn(level, house, Chore.BED, true);
    }

    private static void leaveForGood(ServerLevel level, House house, String reason) {
        HouseState hs = state(level).houses.computeIfAbsent(house.key(), k -> new HouseState());
        // Repeated calls are no-ops, so only the first reason is logged.
        if (hs.leftForGood) {
            return;
        }
        hs.leftForGood = true;
        state(level).m_77762_();
        HouseResidentEntity resident = resident(level, house);
        if (resident != null) {
            // m_146870_ is called on a live resident; with none present, only the flag changes.
            resident.m_146870_();
        }
        AlexHorrorMod.LOGGER.info("[LivedInHouse] resident left for good house={} reason={}", house.origin(), reason);
    }

    @Nullable
    private static HouseResidentEntity resident(ServerLevel level, House house) {
        // With no UUID on record, entity stays null and the lookup falls through to the removal
        // below.
        UUID uuid = RESIDENTS.get(house.key());
        Entity entity = uuid == null ? null : level.m_8791_(uuid);
        // The found entity must be a HouseResidentEntity and pass m_6084_.
        if (entity instanceof HouseResidentEntity resident && resident.m_6084_()) {
            return resident;
        }
        // Any failed lookup drops the mapping, so the next spawn() records a fresh UUID.
        RESIDENTS.remove(house.key());
        return null;
    }

    private static boolean hasBed(ServerLevel level, House house) {
        // Any BedBlock at bedHead counts.
        return level.m_8055_(house.bedHead()).m_60734_() instanceof BedBlock;
    }

    @Nullable
    private static Structure structure(ServerLevel level) {
        return level.m_9598_().m_175515_(Registries.f_256944_).m_7745_(STRUCTURE_ID);
    }

    @Nullable
    private static House house(StructureStart start) {
        if (start.m_73602_().isEmpty()) {
            return null;
        }
        // Only the first piece is read; its pool origin and rotation define the script-space
        // frame, and the key comes from the start's chunk position.
        StructurePiece first = start.m_73602_().get(0);
        if (first instanceof PoolElementStructurePiece pool) {
            return new House(start.m_163625_().m_45588_(), pool.m_72646_(), pool.m_6830_());
        }
        return null;
    }

    // ---- debug -----------------------------------------------------------------

    @Nullable
    private static House nearestHouse(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        Structure structure = structure(level);
        if (structure == null) {
            return null;
        }
        Holder<Structure> holder = level.m_9598_().m_175515_(Registries.f_256944_).m_263177_(structure);
        // The search is given a radius argument of 100 around the player's block position.
        Pair<BlockPos, Holder<Structure>> found = level.m_7726_().m_8481_().m_223037_(
                level, HolderSet.m_205809_(holder), player.m_20183_(), 100, false);
        if (found == null) {
            return null;
        }
        // The start is read from the chunk holding the found position; a null start or one failing
        // m_73603_ yields null.
        ChunkPos chunk = new ChunkPos(found.getFirst());
        StructureStart start = level.m_6325_(chunk.f_45578_, chunk.f_45579_).m_213652_(structure);
        return start != null && start.m_73603_() ? house(start) : null;
    }

    public static String debugSpawn(ServerPlayer player, boolean night) {
        House house = nearestHouse(player);
        if (house == null) {
            return "No Lived-in House found nearby.";
        }
        HouseState hs = state(player.m_284548_()).houses.computeIfAbsent(house.key(), k -> new HouseState());
        // Clears leftForGood so the spawn goes ahead even after he left for good; slept is left as
        // it was.
        hs.leftForGood = false;
        HouseResidentEntity resident = spawn(
                player.m_284548_(), house, night ? Chore.WINDOW : Chore.TABLE, false);
        // Script (8, 1, 9) lies one block past the z 8 wall at the first ground-floor air height,
        // outside the front of the house.
        BlockPos door = house.world(8, 1, 9);
        return resident == null ? "Spawn failed."
                : "Resident is home at " + house.origin().m_123344_()
                        + " (front door outside: " + door.m_123344_() + ")";
    }

    public static String debugStatus(ServerPlayer player) {
        House house = nearestHouse(player);
        if (house == null) {
            return "No Lived-in House found nearby.";
        }
        // get rather than computeIfAbsent, so checking status never creates state; a missing entry
        // is shown as neverVisited.
        HouseState hs = state(player.m_284548_()).houses.get(house.key());
        long now = player.m_284548_().m_46467_();
        return "house=" + house.origin().m_123344_() + " rotation=" + house.rotation()
                + " distance=" + (int) Math.sqrt(player.m_20183_().m_123331_(house.origin()))
                + " residentHome=" + (resident(player.m_284548_(), house) != null)
                + (hs == null ? " neverVisited"
                        : " away=" + hs.away + " leftForGood=" + hs.leftForGood
                                + " slept=" + hs.slept + " ticksSinceNear=" + (now - hs.lastNearTick));
    }

    public static String debugReset(ServerPlayer player) {
        House house = nearestHouse(player);
        if (house == null) {
            return "No Lived-in House found nearby.";
        }
        // Removing the entry makes the next scan a first visit, which skips the away and gap
        // checks.
        state(player.m_284548_()).houses.remove(house.key());
        state(player.m_284548_()).m_77762_();
        HouseResidentEntity resident = resident(player.m_284548_(), house);
        if (resident != null) {
            resident.m_146870_();
        }
        return "Reset house " + house.origin().m_123344_() + "; he moves back in when you next come near.";
    }

    private static State state(ServerLevel level) {
        // Saved under SAVE_DATA_NAME, with State::load for existing data and State::new otherwise.
        return level.m_8895_().m_164861_(State::load, State::new, SAVE_DATA_NAME);
    }

    /**
     * Kept only in memory, outside the saved State; it maps House.key to the live resident's UUID.
     */
    private static final Map<Long, UUID> RESIDENTS =
            ServerScopedState.clearedOnServerStop(new HashMap<>());

    /**
     * Fresh instances start with lastNearTick 0 and every flag false.
     */
    private static final class HouseState {
        long lastNearTick;
        boolean away;
        boolean leftForGood;
        boolean slept;
    }

    private static final class State extends SavedData {
        private final Map<Long, HouseState> houses = new HashMap<>();

        static State load(CompoundTag tag) {
            State state = new State();
            // Each key is one house's key written as a decimal long.
            for (String key : tag.m_128431_()) {
                CompoundTag h = tag.m_128469_(key);
                HouseState hs = new HouseState();
                hs.lastNearTick = h.m_128454_("lastNear");
                hs.away = h.m_128471_("away");
                hs.leftForGood = h.m_128471_("leftForGood");
                hs.slept = h.m_128471_("slept");
                try {
                    // A key that does not parse as a long is skipped and its entry dropped.
                    state.houses.put(Long.parseLong(key), hs);
                } catch (NumberFormatException ignored) {
                }
            }
            return state;
        }

        @Override
        public @NotNull CompoundTag m_7176_(@NotNull CompoundTag tag) {
            // Tag names here must match the ones load reads, or the flags come back as their
            // defaults after a reload.
            houses.forEach((key, hs) -> {
                CompoundTag h = new CompoundTag();
                h.m_128356_("lastNear", hs.lastNearTick);
                h.m_128379_("away", hs.away);
                h.m_128379_("leftForGood", hs.leftForGood);
                h.m_128379_("slept", hs.slept);
                tag.m_128365_(Long.toString(key), h);
            });
            return tag;
        }
    }
}
