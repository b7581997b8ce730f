/*
 * Remembers owned pets that die and later spawns a copy of each that only its owner can see and
 * that nothing can hurt. Each death becomes a Record in a saved Store; the server tick scans the
 * records every RETURN_CHECK_INTERVAL ticks for natural returns, and chat lines that match REQUEST
 * start a requested return. Each spawned copy is held in ACTIVE, keyed by its fresh UUID, and is
 * driven every tick through GRAVE, FOLLOW and RUSH modes until it vanishes, after which a natural
 * return queues a delayed sign in SIGNS. Event handlers cancel damage, interaction and reloading
 * for tagged copies and hide them from every player but the owner. Every path that spawns a copy
 * checks hasActive first, so an owner has at most one copy present.
 */
package com.example.alexhorror.pet;

import com.example.alexhorror.AlexHorrorMod;
import com.example.alexhorror.ServerScopedState;
import com.example.alexhorror.network.ModNetwork;
import com.example.alexhorror.network.ReturnedPetPacket;
import com.example.alexhorror.sign.SignController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.Fox;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

// An owned pet that dies is remembered. It comes back in one of two ways:
//
//   Natural:  one to four days after death, while its owner is online. It either waits sitting
//             at its death spot (when the owner is near it) or appears behind the owner. After
//             it vanishes, a sign is placed behind the owner.
//   Request:  the owner asks for it ("bring my dog back"), by name, kind or just "it". Once
//             per pet.
//
// While present it follows its owner; stared at long enough or hit by its owner, it rushes
// them and vanishes. It cries its cause-of-death sound every 25-45 s. Only the owner sees it
// and nothing can hurt it.

@Mod.EventBusSubscriber(modid = "alexhorror", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ReturnedPets {
    /**
     * Persistent-data flag set on every spawned copy; onDeath, refuse and onJoin all key on it,
     * and it stops a copy's own death from becoming a new record.
     */
    static final String TAG = "alexhorror_returned_pet";
    /**
     * Key under which store() saves and looks up the Store.
     */
    private static final String DATA_NAME = "alexhorror_returned_pets";

    private static final long MIN_RETURN_DELAY_TICKS = 24_000L; // one Minecraft day
    /**
     * returnAt = death time + 24000 + a random value in [0, 72000); a pet that dies at tick 100000
     * is due between tick 124000 and tick 195999.
     */
    private static final int RETURN_DELAY_SPREAD_TICKS = 72_000; // + up to 3 days: roughly 1-4 days after death
    /**
     * After a failed natural spawn, returnAt is set to now + 1200, so the record becomes due again
     * about one minute later.
     */
    private static final long RETRY_TICKS = 20 * 60L; // retry in a minute
    /**
     * Only the record scan is throttled by this; returnCheckTicks counts up to it, giving one scan
     * every 100 ticks.
     */
    private static final int RETURN_CHECK_INTERVAL = 100;
    // The grave waits at the pet's death spot only when the owner is within this range.
    private static final double GRAVE_RANGE = 48.0;
    // A waiting grave wakes up when the owner comes this close.
    private static final double GRAVE_WAKE_DISTANCE = 5.0;
    /**
     * Angle limits for looksAt: within 12 degrees counts as staring, and anything outside 70
     * degrees, hidden from sight or beyond 32 blocks counts as unseen.
     */
    private static final double STARE_DEGREES = 12.0;
    private static final double OUT_OF_VIEW_DEGREES = 70.0;
    /**
     * The stare counter gains 1 per staring tick and loses 2 otherwise, so 50 ticks of staring
     * followed by 10 ticks of looking away leaves 30.
     */
    private static final int STARE_TICKS_TO_RUSH = 60; // ~3 s of staring
    /**
     * Speed modifier passed to navigation toward the owner while rushing.
     */
    private static final double RUSH_SPEED = 3.0;
    /**
     * A rush ends at 1.6 blocks from the owner or once rushTicks exceeds 200, that is on its 201st
     * tick.
     */
    private static final double RUSH_VANISH_DISTANCE = 1.6;
    private static final int RUSH_MAX_TICKS = 200;
    private static final double FOLLOW_DISTANCE = 6.0;
    /**
     * Vanishing needs more than 600 ticks of life; after that an unseen copy has a 1-in-600 chance
     * each tick and is sure to vanish once life passes 9600.
     */
    private static final int MIN_LIFE_BEFORE_VANISH = 600;
    private static final int MAX_LIFE = 200 * 48;
    private static final int VANISH_ODDS_PER_TICK = 600;
    /**
     * Cries come 500 + random [0, 400) life ticks apart, so 25 to just under 45 seconds at 20
     * ticks per second.
     */
    private static final int DEATH_SOUND_MIN_TICKS = 500; // every 25-45 s
    private static final int DEATH_SOUND_SPREAD_TICKS = 400;
    // After a natural return ends, a sign is placed behind the owner a little later.
    // Requested returns get no sign.
    private static final long SIGN_MIN_DELAY_TICKS = 20 * 20L;
    /**
     * Sign due = end tick + 400 + random [0, 800), so 20 to just under 60 seconds after the copy
     * ends.
     */
    private static final int SIGN_DELAY_SPREAD_TICKS = 40 * 20;

    /**
     * Matches a request verb followed anywhere later by the word "back", or revive/resurrect
     * alone: "bring my dog back" matches, "back to bring" does not.
     */
    private static final Pattern REQUEST = Pattern.compile(
            "\\b(bring|give|want|need|come|send|get)\\b.*\\bback\\b|\\b(revive|resurrect)\\b");
    /**
     * A vague mention that lets any of the owner's pets count; "bring it back" matches this as
     * well as REQUEST.
     */
    private static final Pattern PRONOUN = Pattern.compile("\\b(it|him|her|them|my pet|our pet)\\b");

    /**
     * RUSH is never left once entered; GRAVE only moves on to FOLLOW.
     */
    private enum Mode { FOLLOW, GRAVE, RUSH }

    /**
     * Live state for one present copy, created in spawnReturn and dropped in tickActive; life
     * counts ticks since it spawned, and nextSound is the life value at which it next cries.
     */
    private static final class Active {
        final UUID owner;
        final Record record;
        final LivingEntity entity;
        final boolean natural;
        Mode mode;
        int life;
        int stare;
        int rushTicks;
        int nextSound;
        /**
         * Set by onAttacked when the owner hits the copy; tick turns it into RUSH.
         */
        boolean provoked;

        Active(UUID owner, Record record, LivingEntity entity, boolean natural, Mode mode, int nextSound) {
            this.owner = owner;
            this.record = record;
            this.entity = entity;
            this.natural = natural;
            this.mode = mode;
            this.nextSound = nextSound;
        }
    }

    /**
     * dueTick is measured on the same server tick counter that end writes and tickSigns reads.
     */
    private record PendingSign(long dueTick, String line) {}

    /**
     * Keyed by the copy's UUID rather than the owner's, which is why hasActive scans the values.
     */
    private static final Map<UUID, Active> ACTIVE = ServerScopedState.clearedOnServerStop(new HashMap<>());
    /**
     * Keyed by owner, so each owner has at most one pending sign; end skips queueing while one is
     * waiting.
     */
    private static final Map<UUID, PendingSign> SIGNS = ServerScopedState.clearedOnServerStop(new HashMap<>());
    /**
     * Held only in memory and not saved.
     */
    private static int returnCheckTicks;

    private ReturnedPets() {}

    // --- remembering deaths -------------------------------------------------------------------

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // Returns early for tagged copies so a returned pet that dies is never remembered again.
        LivingEntity pet = event.getEntity();
        if (pet.m_9236_().m_5776_() || pet.getPersistentData().m_128471_(TAG)) return;
        // A server is needed for both the clock and the Store.
        if (pet.m_20194_() == null) return;
        UUID owner = ownerOf(pet);
        if (owner == null) return;

        Record record = new Record();
        record.owner = owner;
        // Saved as a full registry id string; spawnReturn parses it back and kindWords drops its
        // namespace.
        record.type = EntityType.m_20613_(pet.m_6095_()).toString();
        record.nbt = lookOf(pet);
        record.name = pet.m_8077_() ? pet.m_7770_().getString() : null;
        record.cause = event.getSource().m_19385_();
        record.dimension = pet.m_9236_().m_46472_().m_135782_().toString();
        record.deathPos = pet.m_20183_();
        // Time is read from the same level as in onServerTick, so diedAt and returnAt compare
        // directly with that method's now.
        long now = pet.m_20194_().m_129783_().m_46467_();
        record.diedAt = now;
        record.returnAt = now + MIN_RETURN_DELAY_TICKS + pet.m_217043_().m_188503_(RETURN_DELAY_SPREAD_TICKS);

        Store store = store(pet.m_20194_());
        store.records.add(record);
        // Flags the store for saving after the new record is added.
        store.m_77762_();
        AlexHorrorMod.LOGGER.info("[ReturnedPets] remembered type={} name={} owner={} cause={} returnsInTicks={}",
                record.type, record.name, owner, record.cause, record.returnAt - now);
    }

    /**
     * Owner of a tamed tamable or tamed horse, or for a fox the first UUID in its saved "Trusted"
     * list; null for everything else, which makes onDeath ignore the death.
     */
    static UUID ownerOf(LivingEntity entity) {
        if (entity instanceof TamableAnimal tamable && tamable.m_21824_()) return tamable.m_21805_();
        if (entity instanceof AbstractHorse horse && horse.m_30614_()) return horse.m_21805_();
        if (entity instanceof Fox fox) {
            ListTag trusted = fox.m_20240_(new CompoundTag()).m_128437_("Trusted", Tag.TAG_INT_ARRAY);
            if (!trusted.isEmpty()) return NbtUtils.m_129233_(trusted.get(0));
        }
        return null;
    }

    /** Full save data without per-life state, so the resurrection is a fresh life. */
    private static CompoundTag lookOf(LivingEntity pet) {
        // Serializes the whole entity, then strips identity, placement, transient combat and
        // breeding state, inventories and health, keeping what it looks like; spawnReturn sets a
        // new UUID and position afterwards.
        CompoundTag tag = pet.m_20240_(new CompoundTag());
        for (String key : new String[]{"UUID", "Pos", "Motion", "Rotation", "FallDistance", "Fire", "Air",
                "DeathTime", "HurtTime", "HurtByTimestamp", "Leash", "Passengers", "ActiveEffects", "Brain",
                "Items", "Inventory", "HandItems", "Health", "AngerTime", "AngryAt", "InLove", "LoveCause"}) {
            tag.m_128473_(key);
        }
        return tag;
    }

    // --- natural comings back ------------------------------------------------------------------

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per tick, in the END phase only.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = event.getServer();
        // Active copies and pending signs advance every tick; only the record scan below waits for
        // the interval.
        tickActive(server);
        tickSigns(server);
        if (++returnCheckTicks < RETURN_CHECK_INTERVAL) return;
        returnCheckTicks = 0;

        Store store = store(server);
        long now = server.m_129783_().m_46467_();
        for (Record record : store.records) {
            // Records whose natural return has already happened, or is not yet due, are skipped.
            if (record.naturalDone || now < record.returnAt) continue;
            ServerPlayer owner = server.m_6846_().m_11259_(record.owner);
            // An owner who is offline, fails either state check or already has a copy present is
            // skipped without touching returnAt, so the record is tried again on the next scan.
            if (owner == null || !owner.m_6084_() || owner.m_5833_() || hasActive(record.owner)) continue;
            if (spawnReturn(owner, record, true)) {
                record.naturalDone = true;
            } else {
                record.returnAt = now + RETRY_TICKS; // no room this time: try again in a minute
            }
            // Marked for saving on both branches, since either naturalDone or returnAt has
            // changed.
            store.m_77762_();
        }
    }

    // --- requested comings back -----------------------------------------------------------------

    @SubscribeEvent
    public static void onChat(ServerChatEvent event) {
        onSpeech(event.getPlayer(), event.getRawText());
    }

    /**
     * Returns true when the line is a return request that picks one of the player's pets, even if
     * a copy is already present or the spawn fails; false lets the caller treat the line as
     * ordinary chat.
     */
    public static boolean onSpeech(ServerPlayer player, String said) {
        if (player == null || said == null || player.m_20194_() == null) return false;
        // Normalizing first makes the patterns case- and punctuation-blind: "Bring Rex's back!"
        // becomes "bring rexs back".
        String text = normalize(said);
        if (!isReturnRequest(text)) return false;

        // One pet per request at most: the first one named, else the most recently died.
        Store store = store(player.m_20194_());
        // A record counts if it names the pet (by name or kind word) or the line is vague; among
        // vague-only matches the latest death wins, and the first named match replaces any earlier
        // choice and ends the loop. Example: with a dog dead at tick 100 and a cat at tick 300,
        // "bring it back" picks the cat, while "bring my dog back" skips the cat and picks the
        // dog.
        Record chosen = null;
        for (Record record : store.records) {
            if (!record.owner.equals(player.m_20148_()) || record.requestDone) continue;
            boolean named = refersTo(text, record.name, kindWords(record.type));
            boolean vague = mentionsAPet(text);
            if (!named && !vague) continue;
            if (chosen == null || (named && !refersTo(text, chosen.name, kindWords(chosen.type))) || record.diedAt > chosen.diedAt) {
                chosen = record;
            }
            if (named) break;
        }
        if (chosen == null) return false;
        // A request while a copy is present still returns true, so the line counts as handled, but
        // nothing spawns.
        if (hasActive(player.m_20148_())) return true; // already on its way: swallow the line
        // requestDone is set only on a successful spawn, so a failed attempt leaves the request
        // available.
        if (spawnReturn(player, chosen, false)) {
            chosen.requestDone = true;
            store.m_77762_();
        }
        return true;
    }

    static boolean isReturnRequest(String normalized) {
        return REQUEST.matcher(normalized).find();
    }

    static boolean mentionsAPet(String normalized) {
        return PRONOUN.matcher(normalized).find();
    }

    /**
     * The name is normalized and quoted so symbols in it match literally as a whole word ("Mr.
     * Fluff" matches "mr fluff"); kind words also match with a trailing "s", so "dogs" matches a
     * wolf.
     */
    static boolean refersTo(String normalized, String petName, List<String> kindWords) {
        if (petName != null && !petName.isBlank()) {
            Pattern name = Pattern.compile("\\b" + Pattern.quote(normalize(petName)) + "\\b");
            if (name.matcher(normalized).find()) return true;
        }
        for (String word : kindWords) {
            if (Pattern.compile("\\b" + word + "s?\\b").matcher(normalized).find()) return true;
        }
        return false;
    }

    /**
     * Apostrophes are removed before other symbols become spaces, so "dog's" becomes "dogs" rather
     * than "dog s", which the plural rule in refersTo still matches.
     */
    static String normalize(String text) {
        return text.toLowerCase(Locale.ROOT).replace("'", "").replace("\u2019", "")
                .replaceAll("[^a-z0-9 ]", " ").replaceAll("\\s+", " ").strip();
    }

    /**
     * The first word is used as the generic name in signs and in forceReturn; unlisted kinds fall
     * back to their id path with spaces, e.g. "minecraft:skeleton_horse" gives "skeleton horse"
     * and "pet".
     */
    static List<String> kindWords(String typeId) {
        String path = typeId.contains(":") ? typeId.substring(typeId.indexOf(':') + 1) : typeId;
        return switch (path) {
            case "wolf" -> List.of("dog", "doggy", "doggo", "puppy", "pup", "wolf");
            case "cat" -> List.of("cat", "kitty", "kitten");
            case "parrot" -> List.of("parrot", "bird");
            case "horse" -> List.of("horse", "pony");
            case "trader_llama" -> List.of("llama");
            default -> List.of(path.replace('_', ' '), "pet");
        };
    }

    // --- one life of the pet ---------------------------------------------------------------------

    private static boolean spawnReturn(ServerPlayer owner, Record record, boolean natural) {
        // The copy is spawned in the owner's current level, whatever dimension it died in.
        ServerLevel level = owner.m_284548_();
        EntityType<?> type = EntityType.m_20632_(record.type).orElse(null);
        // An id that no longer parses to a type fails the spawn; natural returns then retry a
        // minute later.
        if (type == null) return false;
        Entity spawned = type.m_20615_(level);
        if (!(spawned instanceof LivingEntity pet)) return false;

        pet.m_20258_(record.nbt.m_6426_());
        // A fresh UUID is needed because lookOf dropped the old one, and it is the key of the
        // ACTIVE entry.
        pet.m_20084_(UUID.randomUUID());
        pet.getPersistentData().m_128379_(TAG, true);
        pet.m_20225_(true);
        pet.m_21153_(pet.m_21233_());
        pet.m_20095_();
        if (pet instanceof Mob mob) mob.m_21530_();

        // GRAVE is chosen only when the owner is in the death dimension within 48 blocks of the
        // death spot, a random coin flip passes, and the spot has room; otherwise the copy goes
        // behind the owner, and failing both the spawn fails.
        Mode mode = Mode.FOLLOW;
        boolean sameDimension = record.dimension.equals(level.m_46472_().m_135782_().toString());
        if (sameDimension && owner.m_20183_().m_123314_(record.deathPos, GRAVE_RANGE)
                && owner.m_217043_().m_188499_() && fitsAt(level, pet, record.deathPos)) {
            mode = Mode.GRAVE; // it waits where it died until its owner happens by
        } else if (!placeBehind(level, owner, pet)) {
            return false;
        }
        // Grave copies start sitting; followers start standing.
        setSitting(pet, mode == Mode.GRAVE);
        // Active before it is added: players start tracking it while it is added, and others must get it hidden.
        ACTIVE.put(pet.m_20148_(), new Active(owner.m_20148_(), record, pet, natural, mode,
                DEATH_SOUND_MIN_TICKS + owner.m_217043_().m_188503_(DEATH_SOUND_SPREAD_TICKS)));
        // If the level refuses the entity, the ACTIVE entry put in beforehand is removed again so
        // hasActive does not block later returns.
        if (!level.m_7967_(pet)) {
            ACTIVE.remove(pet.m_20148_());
            return false;
        }

        // Tells the owner's client which entity id is a returned pet; end later sends the same
        // packet with false.
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> owner),
                new ReturnedPetPacket(pet.m_19879_(), true));
        AlexHorrorMod.LOGGER.info("[ReturnedPets] returned type={} name={} owner={} mode={} natural={} pos={}",
                record.type, record.name, owner.m_6302_(), mode, natural, pet.m_20183_());
        return true;
    }

    /** Standing room for the returned pet at an exact spot; moves the pet there. */
    private static boolean fitsAt(ServerLevel level, LivingEntity pet, BlockPos pos) {
        // The block below must have a solid top face and the spot itself must hold no fluid.
        BlockPos floor = pos.m_7495_();
        if (!level.m_8055_(floor).m_60783_(level, floor, Direction.UP)) return false;
        if (!level.m_6425_(pos).m_76178_()) return false;
        // Centres the copy on the block with a random facing; this move stays even if the
        // collision check then fails, and a later candidate overwrites it.
        pet.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, pet.m_217043_().m_188501_() * 360f, 0f);
        return level.m_45786_(pet); // m_45786_ = noCollision
    }

    /** Somewhere standing at the owner's back and out of their view, tried at a few distances and angles. */
    private static boolean placeBehind(ServerLevel level, ServerPlayer owner, LivingEntity pet) {
        // Tries up to 4 distances x 5 angle offsets x 7 heights = 140 spots, preferring 8 blocks
        // straight behind. Example: an owner facing yaw 0 gives yaw 180 degrees, sin 0 and cos -1,
        // so the first spot is 8 blocks toward negative z.
        for (int dist : new int[]{8, 10, 6, 12}) {
            for (int spread : new int[]{0, 30, -30, 60, -60}) {
                double yaw = Math.toRadians(owner.m_146908_() + 180f + spread);
                double x = owner.m_20185_() - Math.sin(yaw) * dist;
                double z = owner.m_20189_() + Math.cos(yaw) * dist;
                BlockPos column = BlockPos.m_274561_(x, owner.m_20186_(), z);
                for (int dy : new int[]{0, 1, -1, 2, -2, 3, -3}) {
                    BlockPos at = column.m_6630_(dy);
                    // A spot counts only if the copy would be outside the 70-degree view cone or
                    // hidden from sight there.
                    if (fitsAt(level, pet, at) && !looksAt(owner, pet, OUT_OF_VIEW_DEGREES)) return true;
                }
            }
        }
        return false;
    }

    private static void setSitting(LivingEntity pet, boolean sitting) {
        // Tamables get two calls so both the sit order and the sitting pose follow the flag; other
        // mobs get one flag call.
        if (pet instanceof TamableAnimal tamable) {
            tamable.m_21839_(sitting);
            tamable.m_21837_(sitting);
        } else if (pet instanceof Mob mob) {
            mob.m_21557_(sitting);
        }
    }

    private static void tickActive(MinecraftServer server) {
        // An explicit iterator lets entries be removed during the loop; end is called after
        // removal so hasActive already reports the owner as free.
        Iterator<Map.Entry<UUID, Active>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            Active active = it.next().getValue();
            LivingEntity pet = active.entity;
            ServerPlayer owner = server.m_6846_().m_11259_(active.owner);
            // The copy ends when it has been removed, its owner is offline, or the owner is in
            // another level.
            if (pet.m_213877_() || owner == null || owner.m_9236_() != pet.m_9236_()) {
                pet.m_146870_(); // else, its owner gone to another dimension, it would stay in the world for all to see
                it.remove();
                end(server, active, owner);
                continue;
            }
            if (!tick(active, owner)) {
                pet.m_146870_();
                it.remove();
                end(server, active, owner);
            }
        }
    }

    /** @return false when the pet vanishes this tick. */
    private static boolean tick(Active active, ServerPlayer owner) {
        // Per-tick order: stare counter, possible switch to RUSH, timed cry, mode behaviour, then
        // the vanish check.
        LivingEntity pet = active.entity;
        Mob mob = pet instanceof Mob m ? m : null;
        active.life++;
        // The target is cleared every tick, so a target set elsewhere lasts at most one tick.
        if (mob != null) mob.m_6710_(null); // it never targets anything

        boolean staring = looksAt(owner, pet, STARE_DEGREES);
        active.stare = staring ? active.stare + 1 : Math.max(0, active.stare - 2);
        // Either the owner hitting it or 60 net ticks of staring starts the rush, and the copy
        // stands up to run.
        if ((active.mode != Mode.RUSH) && (active.provoked || active.stare >= STARE_TICKS_TO_RUSH)) {
            active.mode = Mode.RUSH;
            setSitting(pet, false);
        }

        // nextSound is counted in life ticks, so each cry schedules the next one 500 to 899 ticks
        // later.
        if (active.life >= active.nextSound) {
            playDeathSound(owner, pet, active.record.cause);
            active.nextSound = active.life + DEATH_SOUND_MIN_TICKS
                    + owner.m_217043_().m_188503_(DEATH_SOUND_SPREAD_TICKS);
        }

        switch (active.mode) {
            case GRAVE -> {
                // It waits at its death spot until the owner comes close.
                if (pet.m_20270_(owner) <= GRAVE_WAKE_DISTANCE) {
                    setSitting(pet, false);
                    active.mode = Mode.FOLLOW;
                }
            }
            case RUSH -> {
                active.rushTicks++;
                if (mob != null) {
                    mob.m_21573_().m_5624_(owner, RUSH_SPEED);
                    mob.m_21563_().m_24960_(owner, 30f, 30f);
                }
                // Reaching the owner or running out of rush time ends it with one final cry.
                if (pet.m_20270_(owner) <= RUSH_VANISH_DISTANCE || active.rushTicks > RUSH_MAX_TICKS) {
                    playDeathSound(owner, pet, active.record.cause);
                    return false;
                }
            }
            case FOLLOW -> {
                // A tamed pet keeps its normal follow behaviour; only untamed kinds trot with us.
                if (mob != null && !(pet instanceof TamableAnimal) && active.life % 10 == 0
                        && pet.m_20270_(owner) > FOLLOW_DISTANCE) {
                    mob.m_21573_().m_5624_(owner, 1.0);
                }
            }
        }

        // Vanishes while out of sight: by chance after a while, at the latest after its maximum life.
        boolean unseen = !looksAt(owner, pet, OUT_OF_VIEW_DEGREES);
        // Rushing copies are exempt so a rush always ends at the owner or on its time limit.
        // Example: at life 9601, unseen, the copy vanishes whatever the random roll.
        if (active.mode != Mode.RUSH && unseen && active.life > MIN_LIFE_BEFORE_VANISH
                && (active.life > MAX_LIFE || owner.m_217043_().m_188503_(VANISH_ODDS_PER_TICK) == 0)) {
            return false;
        }
        return true;
    }

    static boolean looksAt(ServerPlayer owner, LivingEntity pet, double degrees) {
        // The vector runs eye to eye; beyond 32 blocks the pet counts as not looked at.
        Vec3 toPet = pet.m_146892_().m_82546_(owner.m_146892_());
        if (toPet.m_82556_() > 32.0 * 32.0) return false;
        // The angle between the owner's view direction and the direction to the pet; the dot
        // product is clamped so rounding just past 1 cannot make acos return NaN. A pet dead ahead
        // gives a dot of 1 and an angle of 0.
        double angle = Math.toDegrees(Math.acos(Mth.m_14008_(owner.m_20154_().m_82526_(toPet.m_82541_()), -1.0, 1.0)));
        return angle <= degrees && owner.m_142582_(pet); // hasLineOfSight
    }

    private static void playDeathSound(ServerPlayer owner, LivingEntity pet, String cause) {
        // Known damage-message ids choose the sound of how the pet died; null, the empty string
        // from a loaded record, and unknown ids fall back to the pet's own death sound.
        SoundEvent sound = switch (cause == null ? "" : cause) {
            case "drown" -> SoundEvents.f_11917_;
            case "fall" -> SoundEvents.f_11908_;
            case "explosion", "explosion.player", "fireworks" -> SoundEvents.f_11913_;
            case "lava", "inFire", "onFire", "hotFloor", "lightningBolt" -> SoundEvents.f_11909_;
            case "freeze" -> SoundEvents.f_144205_;
            default -> deathSoundOf(pet);
        };
        // The explosion sound plays at 0.4 instead of 0.9; pitch varies between 0.85 and 0.95.
        float volume = sound == SoundEvents.f_11913_ ? 0.4f : 0.9f;
        // Packet, not a world event: only the owner hears their pet, wherever it stands.
        owner.f_8906_.m_9829_(new ClientboundSoundPacket(
                BuiltInRegistries.f_256894_.m_263177_(sound),
                SoundSource.NEUTRAL, pet.m_20185_(), pet.m_20186_(), pet.m_20189_(),
                volume, 0.85f + owner.m_217043_().m_188501_() * 0.1f, owner.m_217043_().m_188505_()));
    }

    private static SoundEvent deathSoundOf(LivingEntity pet) {
        // Chosen by the type's id path, so every listed kind gets its own sound and any other kind
        // gets the default.
        String path = EntityType.m_20613_(pet.m_6095_()).m_135815_();
        return switch (path) {
            case "wolf" -> SoundEvents.f_12618_;
            case "cat" -> SoundEvents.f_11787_;
            case "parrot" -> SoundEvents.f_12189_;
            case "horse" -> SoundEvents.f_11975_;
            case "donkey" -> SoundEvents.f_11812_;
            case "mule" -> SoundEvents.f_12079_;
            case "llama", "trader_llama" -> SoundEvents.f_12095_;
            case "fox" -> SoundEvents.f_11946_;
            case "camel" -> SoundEvents.f_243972_;
            default -> SoundEvents.f_11910_;
        };
    }

    private static void end(MinecraftServer server, Active active, ServerPlayer owner) {
        // With no owner online nothing is sent; a natural return still queues a sign, which
        // tickSigns drops if the owner is absent when it falls due.
        if (owner != null) {
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> owner),
                    new ReturnedPetPacket(active.entity.m_19879_(), false));
        }
        if (active.natural && !SIGNS.containsKey(active.owner)) {
            // A natural return leaves a sign behind a little later.
            long due = server.m_129921_() + SIGN_MIN_DELAY_TICKS
                    + server.m_129783_().m_213780_().m_188503_(SIGN_DELAY_SPREAD_TICKS);
            List<String> lines = signLines(active.record.name, active.record.type);
            // The line is picked at random from the two signLines gives.
            SIGNS.put(active.owner, new PendingSign(due, lines.get(server.m_129783_().m_213780_().m_188503_(lines.size()))));
        }
        AlexHorrorMod.LOGGER.info("[ReturnedPets] gone type={} name={} natural={}",
                active.record.type, active.record.name, active.natural);
    }

    /** The sign's words: the pet's name (at most 15 characters), or "your" and its kind. */
    static List<String> signLines(String name, String typeId) {
        // Name first normalized, then cut to 15 characters and stripped: "Sir Barkington III"
        // becomes "sir barkington iii", then "sir barkington " and finally "sir barkington".
        String who = name != null && !name.isBlank()
                ? normalize(name).substring(0, Math.min(15, normalize(name).length())).strip()
                : "your " + kindWords(typeId).get(0);
        // A name made only of symbols normalizes to nothing, so the kind fallback is used again
        // here.
        if (who.isBlank()) who = "your " + kindWords(typeId).get(0);
        return List.of("we brought " + who + " back", who + " missed you");
    }

    private static void tickSigns(MinecraftServer server) {
        if (SIGNS.isEmpty()) return;
        long now = server.m_129921_();
        // Every due entry is removed whether or not the sign was placed; entries not yet due stay.
        SIGNS.entrySet().removeIf(entry -> {
            if (now < entry.getValue().dueTick) return false;
            ServerPlayer owner = server.m_6846_().m_11259_(entry.getKey());
            if (owner == null || !owner.m_6084_()) return true; // owner not around: the sign is dropped
            boolean placed = SignController.spawnFixedSignBehind(
                    owner.m_284548_(), owner, entry.getValue().line);
            AlexHorrorMod.LOGGER.info("[ReturnedPets] sign player={} line='{}' placed={}",
                    owner.m_6302_(), entry.getValue().line, placed);
            return true;
        });
    }

    /**
     * Linear scan over all present copies, since ACTIVE is keyed by copy UUID.
     */
    static boolean hasActive(UUID owner) {
        for (Active active : ACTIVE.values()) {
            if (active.owner.equals(owner)) return true;
        }
        return false;
    }

    private static Active activeFor(Entity entity) {
        return entity == null ? null : ACTIVE.get(entity.m_20148_());
    }

    // --- nobody touches it -----------------------------------------------------------------------

    /**
     * A returned pet takes no damage from anything. An attack by its owner provokes it into
     * rushing them.
     */
    @SubscribeEvent
    public static void onAttacked(LivingAttackEvent event) {
        // Every attack on a copy is cancelled, whoever or whatever causes it.
        if (activeFor(event.getEntity()) == null) return;
        event.setCanceled(true);
        // Only a hit whose source entity is the owner sets provoked; tick starts the rush on the
        // next server tick.
        if (event.getSource().m_7639_() instanceof ServerPlayer player && player.m_20148_().equals(activeFor(event.getEntity()).owner)) {
            activeFor(event.getEntity()).provoked = true;
        }
    }

    /**
     * Nobody can interact with a returned pet. Food offered to it falls to the ground at its
     * feet instead.
     */
    @SubscribeEvent
    public static void onInteract(PlayerInteractEvent.EntityInteract event) {
        refuse(event, event.getTarget());
    }

    @SubscribeEvent
    public static void onInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        refuse(event, event.getTarget());
    }

    private static void refuse(PlayerInteractEvent event, Entity target) {
        // Untagged entities are left to normal interaction handling.
        if (!target.getPersistentData().m_128471_(TAG)) return;
        event.setCanceled(true);
        // Cancelled with SUCCESS, so the click counts as handled and the entity's own interaction
        // does not run.
        event.setCancellationResult(InteractionResult.SUCCESS);
        // Only the server side and the main hand go on, so one click drops at most one item.
        if (event.getLevel().m_5776_() || event.getHand() != InteractionHand.MAIN_HAND) return;
        ItemStack held = event.getItemStack();
        // Only food or pet items are dropped; anything else is just refused.
        if (held.m_41619_() || !isPetFood(held)) return;
        // One item drops at the pet's feet; in creative the hand keeps it.
        ItemStack one = event.getEntity().m_150110_().f_35937_ ? held.m_255036_(1) : held.m_41620_(1);
        event.getLevel().m_7967_(new ItemEntity(event.getLevel(),
                target.m_20185_(), target.m_20186_() + 0.2, target.m_20189_(), one));
    }

    /** Any food, or an item pets are fed or tamed with. */
    private static boolean isPetFood(ItemStack stack) {
        // Edible items, a fixed list of items, or anything in one item tag count as pet food.
        return stack.m_41614_()
                || stack.m_150930_(Items.f_42500_) || stack.m_150930_(Items.f_42405_)
                || stack.m_150930_(Items.f_42129_) || stack.m_150930_(Items.f_42780_)
                || stack.m_150930_(Items.f_151079_) || stack.m_150930_(Items.f_42501_)
                || stack.m_150930_(Items.f_42404_) || stack.m_150930_(Items.f_42578_)
                || stack.m_150930_(Items.f_42577_) || stack.m_150930_(Items.f_42733_)
                || stack.m_204117_(ItemTags.f_13156_);
    }

    /**
     * Only the owner sees the pet: any other player who starts tracking it gets it removed
     * again at once.
     */
    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        // Non-copies are ignored; this only works for a copy being added because spawnReturn puts
        // it into ACTIVE before adding it.
        Active active = activeFor(event.getTarget());
        if (active == null || !(event.getEntity() instanceof ServerPlayer viewer)) return;
        if (viewer.m_20148_().equals(active.owner)) {
            // Tell the owner's client again that this entity is a returned pet.
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer),
                    new ReturnedPetPacket(event.getTarget().m_19879_(), true));
        } else {
            // Every other viewer is told at once to remove the entity, so it never stays visible
            // to them.
            viewer.f_8906_.m_9829_(new ClientboundRemoveEntitiesPacket(
                    event.getTarget().m_19879_()));
        }
    }

    /** A returned pet loaded back from disk never joins the world. */
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // ACTIVE lives only in memory, so a tagged copy saved to disk would come back with no
        // driving state; it is cancelled instead.
        if (event.loadedFromDisk() && event.getEntity().getPersistentData().m_128471_(TAG)) {
            event.setCanceled(true);
        }
    }

    /**
     * Discarding is enough: on the next tick tickActive sees the copy removed and calls end with
     * no owner.
     */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Its record stays; the present pet is discarded.
        for (Active active : ACTIVE.values()) {
            if (active.owner.equals(event.getEntity().m_20148_())) active.entity.m_146870_();
        }
    }

    // --- saved data --------------------------------------------------------------------------------

    static final class Record {
        /**
         * One remembered death; naturalDone and requestDone track the two returns separately, so a
         * pet can come back once each way.
         */
        UUID owner;
        String type;
        CompoundTag nbt;
        String name;
        String cause;
        String dimension;
        BlockPos deathPos;
        long diedAt;
        long returnAt;
        boolean naturalDone;
        boolean requestDone;

        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            // A null cause is saved as the empty string, so a loaded record never has a null
            // cause.
            tag.m_128362_("Owner", owner);
            tag.m_128359_("Type", type);
            tag.m_128365_("Look", nbt);
            if (name != null) tag.m_128359_("Name", name);
            tag.m_128359_("Cause", cause == null ? "" : cause);
            tag.m_128359_("Dimension", dimension);
            tag.m_128365_("DeathPos", NbtUtils.m_129224_(deathPos));
            tag.m_128356_("DiedAt", diedAt);
            tag.m_128356_("ReturnAt", returnAt);
            tag.m_128379_("NaturalDone", naturalDone);
            tag.m_128379_("RequestDone", requestDone);
            return tag;
        }

        static Record load(CompoundTag tag) {
            Record record = new Record();
            record.owner = tag.m_128342_("Owner");
            record.type = tag.m_128461_("Type");
            record.nbt = tag.m_128469_("Look");
            // A missing Name key loads as null, matching the save side, which writes no key for a
            // null name.
            record.name = tag.m_128441_("Name") ? tag.m_128461_("Name") : null;
            record.cause = tag.m_128461_("Cause");
            record.dimension = tag.m_128461_("Dimension");
            record.deathPos = NbtUtils.m_129239_(tag.m_128469_("DeathPos"));
            record.diedAt = tag.m_128454_("DiedAt");
            record.returnAt = tag.m_128454_("ReturnAt");
            record.naturalDone = tag.m_128471_("NaturalDone");
            record.requestDone = tag.m_128471_("RequestDone");
            return record;
        }
    }

    /**
     * Holds every remembered death for all players; only a server-level lookup via store() should
     * create or reach it.
     */
    static final class Store extends SavedData {
        final List<Record> records = new ArrayList<>();

        static Store load(CompoundTag tag) {
            Store store = new Store();
            // Reads the same "Pets" list of compounds that the save method below writes.
            for (Tag entry : tag.m_128437_("Pets", Tag.TAG_COMPOUND)) {
                store.records.add(Record.load((CompoundTag) entry));
            }
            return store;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            ListTag list = new ListTag();
            for (Record record : records) list.add(record.save());
            tag.m_128365_("Pets", list);
            return tag;
        }
    }

    private static Store store(MinecraftServer server) {
        // Loads the saved store under DATA_NAME, or makes an empty one, from the data storage of
        // the level returned by the server call.
        return server.m_129783_().m_8895_().m_164861_(Store::load, Store::new, DATA_NAME);
    }

    /** A remembered dead pet. */
    public record DeadPet(String type, CompoundTag look, String name) {}

    /** The dead pets remembered for a player. */
    public static List<DeadPet> deadPets(ServerPlayer owner) {
        // Includes records whose returns have already happened.
        List<DeadPet> pets = new ArrayList<>();
        for (Record record : store(owner.m_20194_()).records) {
            if (record.owner.equals(owner.m_20148_())) {
                pets.add(new DeadPet(record.type, record.nbt, record.name));
            }
        }
        return pets;
    }

    /**
     * Brings the owner's most recently died pet back right now, as a natural return.
     * Returns a chat line for the player.
     */
    public static String forceReturn(ServerPlayer owner) {
        // Picks the latest death regardless of the done flags.
        Record latest = null;
        for (Record record : store(owner.m_20194_()).records) {
            if (record.owner.equals(owner.m_20148_()) && (latest == null || record.diedAt > latest.diedAt)) latest = record;
        }
        if (latest == null) return "No dead pet remembered for you";
        if (hasActive(owner.m_20148_())) return "One of your pets is already back";
        // Runs as a natural return, so a sign follows, but naturalDone is not set, so the
        // scheduled natural return still happens later.
        return spawnReturn(owner, latest, true)
                ? "Your " + kindWords(latest.type).get(0) + " came back" : "No room nearby for it";
    }
}
