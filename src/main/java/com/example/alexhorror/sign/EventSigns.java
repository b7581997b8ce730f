package com.example.alexhorror.sign;

import com.example.alexhorror.AlexHorrorMod;
import com.example.alexhorror.ServerScopedState;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "alexhorror", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class EventSigns {
    /** Events that can earn a delayed sign, each with the lines such a sign may show. */
    public enum Kind {
        HORROR_SUMMON("i brought a new friend"),
        SHES_WATCHING("i always watch\nyou sleep\nthis time you\nonly saw me"),
        TRAP_ESCAPE("you got out\nthis time\nnext time\nno way out"),
        INVISIBLE_PUSH("careful near edges"),
        DOOR_NOT_OPENED("OPEN THE DOOR"),
        FOOTSTEPS("always getting closer", "closer and\ncloser and\ncloser"),
        WINDOW_PEEK("nice window"),
        ALEX_BOLT("i almost had you");

        final List<String> lines;

        Kind(String... lines) {
            this.lines = List.of(lines);
        }
    }

    /** Lines for the sign left near a burned base; one is picked per sign. */
    static final List<String> BURNED_BASE_LINES = List.of("it burned fast", "it had to be done");

    private static final String BOOK = "alexhorror_event_signs";
    private static final String TRAP_AFTERMATH = "alexhorror_trap_aftermath";

    /** A sign appears between 600 and 1799 ticks after the event that earned it. */
    private static final long MIN_DELAY_TICKS = 600L;
    private static final int DELAY_SPREAD_TICKS = 1_200;

    private record Pending(Kind kind, long dueTick) {
    }

    private static final Map<UUID, Pending> PENDING = ServerScopedState.clearedOnServerStop(new HashMap<>());

    private EventSigns() {
    }

    /** Records that an event happened to the player and schedules a sign if one was earned. */
    public static void happened(ServerPlayer player, Kind kind) {
        if (player == null || player.m_20194_() == null) {
            return;
        }
        CompoundTag playerData = player.getPersistentData().m_128469_("PlayerPersisted");
        CompoundTag book = playerData.m_128469_(BOOK);

        boolean earned = recordAndDecide(book, kind.name(), new Random(player.m_217043_().m_188505_()));
        playerData.m_128365_(BOOK, book);
        player.getPersistentData().m_128365_("PlayerPersisted", playerData);

        AlexHorrorMod.LOGGER.info("[EventSigns] player={} event={} signEarned={}",
                player.m_6302_(), kind, earned);

        if (!earned || PENDING.containsKey(player.m_20148_())) {
            return;
        }
        long due = player.m_20194_().m_129921_() + MIN_DELAY_TICKS
                + player.m_217043_().m_188503_(DELAY_SPREAD_TICKS);
        PENDING.put(player.m_20148_(), new Pending(kind, due));
    }

    /**
     * Records an occurrence of kind and decides whether a sign should be left now.
     * The first occurrence always earns one. After that, kind needs at least {@code need}
     * further occurrences and a sign for some other kind in between before it earns another.
     */
    static boolean recordAndDecide(CompoundTag book, String kind, Random random) {
        if (!book.m_128441_(kind)) {
            markSigned(book, kind, random);
            return true;
        }
        CompoundTag entry = book.m_128469_(kind);
        int since = entry.m_128451_("since") + 1;
        entry.m_128405_("since", since);
        book.m_128365_(kind, entry);

        if (since >= entry.m_128451_("need") && entry.m_128471_("other")) {
            markSigned(book, kind, random);
            return true;
        }
        return false;
    }

    /** Resets the entry for kind and flags every other recorded kind as having seen another sign. */
    private static void markSigned(CompoundTag book, String kind, Random random) {
        for (String other : book.m_128431_()) {
            if (!other.equals(kind)) {
                book.m_128469_(other).m_128379_("other", true);
            }
        }
        CompoundTag entry = new CompoundTag();
        entry.m_128405_("since", 0);
        entry.m_128405_("need", 2 + random.nextInt(2));
        entry.m_128379_("other", false);
        book.m_128365_(kind, entry);
    }

    /**
     * Flags that the player escaped the trap; the event is counted once they are back in the overworld.
     */
    public static void markTrapEscaped(ServerPlayer player) {
        CompoundTag playerData = player.getPersistentData().m_128469_("PlayerPersisted");
        playerData.m_128379_(TRAP_AFTERMATH, true);
        player.getPersistentData().m_128365_("PlayerPersisted", playerData);
    }

    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getTo() == Level.f_46428_ && event.getEntity() instanceof ServerPlayer player) {
            backFromTrap(player);
        }
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player
                && player.m_9236_().m_46472_() == Level.f_46428_) {
            backFromTrap(player);
        }
    }

    private static void backFromTrap(ServerPlayer player) {
        CompoundTag playerData = player.getPersistentData().m_128469_("PlayerPersisted");
        if (!playerData.m_128471_(TRAP_AFTERMATH)) {
            return;
        }
        playerData.m_128473_(TRAP_AFTERMATH);
        player.getPersistentData().m_128365_("PlayerPersisted", playerData);
        happened(player, Kind.TRAP_ESCAPE);
    }

    /** A point beyond pos on the side facing away from center. */
    private static Vec3 awayFrom(BlockPos center, BlockPos pos) {
        return Vec3.m_82512_(pos).m_82490_(2.0).m_82546_(Vec3.m_82512_(center));
    }

    /**
     * Places a standing sign with one of the burned base lines on free, solid ground
     * 4 to 8 blocks from the bed.
     */
    public static void leaveAtBurnedBase(ServerLevel level, BlockPos bedPos, Random random) {
        String line = BURNED_BASE_LINES.get(random.nextInt(BURNED_BASE_LINES.size()));

        for (int distance = 4; distance <= 8; distance++) {
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                for (int dy = 2; dy >= -3; dy--) {
                    BlockPos pos = bedPos.m_5484_(direction, distance).m_6630_(dy);
                    if (!level.m_46859_(pos) || !level.m_46859_(pos.m_7494_())) {
                        continue;
                    }
                    if (!level.m_8055_(pos.m_7495_()).m_60783_(level, pos.m_7495_(), Direction.UP)) {
                        continue;
                    }
                    if (CaveEntranceSigns.placeStandingSign(level, pos, awayFrom(bedPos, pos), line)) {
                        SignAreaLimit.record(level, Vec3.m_82512_(pos));
                        AlexHorrorMod.LOGGER.info("[EventSigns] burned base sign pos={} line='{}'",
                                pos, line);
                        return;
                    }
                }
            }
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || PENDING.isEmpty()) {
            return;
        }
        long now = event.getServer().m_129921_();
        PENDING.entrySet().removeIf(entry -> {
            if (now < entry.getValue().dueTick()) {
                return false;
            }
            ServerPlayer player = event.getServer().m_6846_().m_11259_(entry.getKey());
            if (player == null || !player.m_6084_()) {
                return true;
            }

            List<String> lines = entry.getValue().kind().lines;
            String line = lines.get(player.m_217043_().m_188503_(lines.size()));
            boolean placed = SignController.spawnFixedSignBehind(player.m_284548_(), player, line);

            AlexHorrorMod.LOGGER.info("[EventSigns] player={} event={} line='{}' placed={}",
                    player.m_6302_(), entry.getValue().kind(),
                    line.replace('\n', ' '), placed);
            return true;
        });
    }
}
