/*
 * Tracks which online players did one of two deeds during the current game day, and offers another
 * player a sign line telling on them. Block-break and dimension-change events record sightings in
 * DEEDS. Chat marks a sighting as told once the doer names the deed. Every twentieth player tick
 * adds to active time, counted both for the session and in a saved State. take() is called from
 * outside to draw a line; it is gated by a 10% roll, a session warm-up and a spacing since the
 * target's last line, and writes its choice back to State so the same deed and subject are not
 * repeated.
 */
package com.example.alexhorror.sign;

import com.example.alexhorror.ServerScopedState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "alexhorror", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DistrustSigns {

    /**
     * Each deed pairs a chat word with a format template. The word's presence in the doer's chat
     * marks the deed as told, and the template takes the lowercased display name.
     */
    enum Deed {
        DIAMONDS("diamond", "%s found diamonds today. did they tell you"),
        NETHER("nether", "%s went to the nether today. did they tell you");

        final String chatWord;
        final String template;

        Deed(String chatWord, String template) {
            this.chatWord = chatWord;
            this.template = template;
        }
    }

    /**
     * One sighting per player and deed. gameDay is the day index it happened on, and mentioned
     * turns true once the doer says the deed's chat word.
     */
    private record Sighting(Deed deed, long gameDay, boolean mentioned) {
    }

    /**
     * Probability that take() gets past its first check; a roll of 0.10 or more returns null.
     */
    static final double SHARE_OF_AMBIENT_SIGNS = 0.10;
    /**
     * Pacing is in counted active seconds: 1800 in the current session before any line, then 3600
     * of total active time between lines for one target.
     */
    static final int WARMUP_SECONDS = 30 * 60;
    static final int SPACING_SECONDS = 60 * 60;
    /**
     * Number of unmoved samples in a row after which a player stops accruing active time.
     */
    private static final int IDLE_AFTER_SECONDS = 60;
    private static final String SAVE_DATA_NAME = "alexhorror_distrust";

    /**
     * Kept only in memory until server stop and never saved, so sightings vanish on restart while
     * the used keys in State persist.
     */
    private static final Map<UUID, Map<Deed, Sighting>> DEEDS = ServerScopedState.clearedOnServerStop(new HashMap<>());
    private static final Map<UUID, Integer> SESSION_ACTIVE_SECONDS = ServerScopedState.clearedOnServerStop(new HashMap<>());
    private static final Map<UUID, Integer> IDLE_SECONDS = ServerScopedState.clearedOnServerStop(new HashMap<>());
    private static final Map<UUID, Vec3> LAST_LOOK = ServerScopedState.clearedOnServerStop(new HashMap<>());

    private DistrustSigns() {
    }

    /**
     * Returns a line or null. Candidates come from every other online player that passes the
     * checks below. The subject of this target's previous line is excluded, so two lines in a row
     * never name the same person.
     */
    static String take(ServerPlayer target, Random rng) {
        if (!(target.m_9236_() instanceof ServerLevel level) || rng.nextDouble() >= SHARE_OF_AMBIENT_SIGNS) {
            return null;
        }
        State state = state(level);
        State.Target paced = state.target(target.m_20148_());
        if (!pacingAllows(SESSION_ACTIVE_SECONDS.getOrDefault(target.m_20148_(), 0),
                paced.activeSeconds, paced.lastShownAt)) {
            return null;
        }
        // The day index is the level time divided by 24000, so 50000 gives day 2. Only sightings
        // from that same day qualify.
        long today = level.m_46468_() / 24000L;
        List<String[]> options = new ArrayList<>();
        for (ServerPlayer other : level.m_7654_().m_6846_().m_11314_()) {
            if (other == target || other.m_5833_() || other.m_20148_().equals(paced.lastSubject)) {
                continue;
            }
            for (Sighting sighting : DEEDS.getOrDefault(other.m_20148_(), Map.<Deed, Sighting>of()).values()) {
                // The key holds no day, so once a deed for a given player is used it is never
                // offered again to anyone in this save.
                String key = sighting.deed + ":" + other.m_20148_();
                if (!sighting.mentioned && sighting.gameDay == today && !state.usedTemplates.contains(key)) {
                    String name = Nicknames.nameFor(level.m_7654_(), other.m_20148_(), other.m_36316_().getName());
                    String line = String.format(Locale.ROOT, sighting.deed.template, name.toLowerCase(Locale.ROOT));
                    // Lines that would not fit on a sign are dropped, not shortened.
                    if (fitsOnSign(line)) {
                        options.add(new String[]{key, line, other.m_20148_().toString()});
                    }
                }
            }
        }
        if (options.isEmpty()) {
            return null;
        }
        String[] chosen = options.get(rng.nextInt(options.size()));
        state.usedTemplates.add(chosen[0]);
        // Spacing is measured in the target's saved total active seconds, so it carries across
        // sessions.
        paced.lastShownAt = paced.activeSeconds;
        paced.lastSubject = UUID.fromString(chosen[2]);
        state.m_77762_();
        return chosen[1];
    }

    /**
     * Example: session 1800, total 5000 and last shown at 1300 give a gap of 3700, which is at
     * least 3600, so a line is allowed. A target never shown a line has lastShownAt -1 and needs
     * only the warm-up.
     */
    static boolean pacingAllows(int sessionActiveSeconds, int totalActiveSeconds, int lastShownAt) {
        return sessionActiveSeconds >= WARMUP_SECONDS
                && (lastShownAt < 0 || totalActiveSeconds - lastShownAt >= SPACING_SECONDS);
    }

    /**
     * Rejects any single word over 15 characters outright, then requires the wrapped text to take
     * at most four lines.
     */
    static boolean fitsOnSign(String line) {
        for (String word : line.split(" ")) {
            if (word.length() > 15) {
                return false;
            }
        }
        return SignTextLayout.wrapLines(line, 15, 8).size() <= 4;
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        // Players that fail the m_7500_ check record nothing.
        if (!(event.getPlayer() instanceof ServerPlayer player) || player.m_7500_()) {
            return;
        }
        BlockState state = event.getState();
        // Either of the two block types counts as a diamond sighting.
        if (state.m_60713_(Blocks.f_50089_) || state.m_60713_(Blocks.f_152474_)) {
            record(player, Deed.DIAMONDS);
        }
    }

    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && event.getTo() == Level.f_46429_) {
            record(player, Deed.NETHER);
        }
    }

    @SubscribeEvent
    public static void onChat(ServerChatEvent event) {
        Map<Deed, Sighting> deeds = DEEDS.get(event.getPlayer().m_20148_());
        if (deeds == null) {
            return;
        }
        String message = event.getRawText().toLowerCase(Locale.ROOT);
        // Uses a substring match on the lowercased raw text, so "diamonds" also marks the diamond
        // deed. Every deed named in one message is marked at once.
        deeds.replaceAll((deed, sighting) -> message.contains(deed.chatWord)
                ? new Sighting(deed, sighting.gameDay, true) : sighting);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().m_20148_();
        // Clearing the session counters makes the warm-up start over on the next login; saved
        // totals are kept.
        SESSION_ACTIVE_SECONDS.remove(id);
        IDLE_SECONDS.remove(id);
        LAST_LOOK.remove(id);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per 20 of the player's ticks, so each pass counts as one second.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)
                || player.f_19797_ % 20 != 0 || !(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        Vec3 look = player.m_20182_().m_82549_(player.m_20154_());
        Vec3 previous = LAST_LOOK.put(player.m_20148_(), look);
        // A change above 0.01 in the look point counts as movement; the first sample after login
        // always does.
        boolean moved = previous == null || previous.m_82557_(look) > 0.01;
        int idle = moved ? 0 : IDLE_SECONDS.getOrDefault(player.m_20148_(), 0) + 1;
        IDLE_SECONDS.put(player.m_20148_(), idle);
        // After 60 unmoved samples in a row, time stops accruing; idle values from 1 to 59 still
        // count.
        if (idle >= IDLE_AFTER_SECONDS) {
            return;
        }
        SESSION_ACTIVE_SECONDS.merge(player.m_20148_(), 1, Integer::sum);
        State state = state(level);
        state.target(player.m_20148_()).activeSeconds++;
        state.m_77762_();
    }

    private static void record(ServerPlayer player, Deed deed) {
        long today = player.m_9236_().m_46468_() / 24000L;
        Map<Deed, Sighting> deeds = DEEDS.computeIfAbsent(player.m_20148_(), id -> new HashMap<>());
        Sighting existing = deeds.get(deed);
        // A repeat on the same day keeps the existing sighting, including a mentioned flag already
        // set. A new day replaces it with a fresh, unmentioned one.
        if (existing == null || existing.gameDay != today) {
            deeds.put(deed, new Sighting(deed, today, false));
        }
    }

    private static State state(ServerLevel level) {
        // State comes from State::load or State::new under SAVE_DATA_NAME. Every change to it is
        // followed by m_77762_().
        return level.m_7654_().m_129783_().m_8895_().m_164861_(State::load, State::new, SAVE_DATA_NAME);
    }

    /**
     * Saved per world. It holds the used deed keys and, for each target UUID, total active
     * seconds, the active-second count at the last shown line (-1 for never) and that line's
     * subject.
     */
    private static final class State extends SavedData {
        private final Set<String> usedTemplates = new HashSet<>();
        private final Map<UUID, Target> targets = new HashMap<>();

        private static final class Target {
            private int activeSeconds;
            private int lastShownAt = -1;
            private UUID lastSubject;
        }

        Target target(UUID id) {
            return targets.computeIfAbsent(id, ignored -> new Target());
        }

        private static State load(CompoundTag tag) {
            State state = new State();
            // Reads back the string list that the save method writes as "used".
            for (Tag used : tag.m_128437_("used", 8)) {
                state.usedTemplates.add(used.m_7916_());
            }
            CompoundTag targets = tag.m_128469_("targets");
            for (String key : targets.m_128431_()) {
                CompoundTag entry = targets.m_128469_(key);
                Target target = state.target(UUID.fromString(key));
                target.activeSeconds = entry.m_128451_("active");
                // The save method always writes lastShownAt, so a -1 for a target never shown a
                // line survives a reload.
                target.lastShownAt = entry.m_128451_("lastShownAt");
                if (entry.m_128403_("lastSubject")) {
                    target.lastSubject = entry.m_128342_("lastSubject");
                }
            }
            return state;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            ListTag used = new ListTag();
            for (String key : usedTemplates) {
                used.add(StringTag.m_129297_(key));
            }
            tag.m_128365_("used", used);
            CompoundTag targetsTag = new CompoundTag();
            targets.forEach((id, target) -> {
                CompoundTag entry = new CompoundTag();
                entry.m_128405_("active", target.activeSeconds);
                entry.m_128405_("lastShownAt", target.lastShownAt);
                if (target.lastSubject != null) {
                    entry.m_128362_("lastSubject", target.lastSubject);
                }
                targetsTag.m_128365_(id.toString(), entry);
            });
            tag.m_128365_("targets", targetsTag);
            return tag;
        }
    }
}
