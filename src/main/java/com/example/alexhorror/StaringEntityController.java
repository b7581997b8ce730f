/*
 * Runs one staring creature per player. forceTrigger picks a cat or a chicken, finds a visible
 * ground spot ahead of the player, spawns the creature there facing the player's eyes and records
 * it in ACTIVE under the player's UUID. At the end of each server tick, onServerTick turns every
 * recorded creature back toward its player and removes the creature in four cases: it was killed,
 * the player left or changed level, the player came within GONE_WITHIN blocks, or MAX_TICKS
 * passed. Chickens also play a random idle clip every IDLE_SOUND_TICKS, and onDamage plays a hit
 * clip when one of them is damaged.
 */
package com.example.alexhorror;

import com.example.alexhorror.registry.ModEntities;
import com.example.alexhorror.registry.ModSounds;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

/**
 * STARING_ENTITY: a chicken or a white-eyed cat stands still where the player can see it and quietly stares at them; it
 * is gone once they come close, or after a minute. The staring chicken has its own sounds, now and then and when hit.
 */
@Mod.EventBusSubscriber(modid = "alexhorror", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class StaringEntityController {
    /**
     * Distances in blocks, used as the outer search loop in this order. 12 is tried first, then
     * nearer and farther in turn, so the search stays within 8 to 16 blocks.
     */
    private static final int[] DISTANCES = {12, 10, 14, 8, 16};
    /**
     * Yaw offsets in degrees, tried in this order for each distance: straight ahead first, then
     * alternating sides out to 40. Five distances times five turns gives at most 25 candidate
     * spots.
     */
    private static final float[] TURNS = {0.0F, 20.0F, -20.0F, 40.0F, -40.0F};
    /**
     * The closeness test is strict: a player at exactly 4.0 blocks does not end the stare.
     */
    private static final double GONE_WITHIN = 4.0;
    /**
     * 1200 server ticks, one minute at 20 ticks per second.
     */
    private static final long MAX_TICKS = 1200L;
    /**
     * Idle sounds fall on elapsed ticks 100, 200 and so on. Tick 0 is excluded by the tick
     * handler.
     */
    private static final long IDLE_SOUND_TICKS = 100L;
    private static final List<RegistryObject<SoundEvent>> CHICKEN_IDLE =
            List.of(ModSounds.CHICKEN_IDLE1, ModSounds.CHICKEN_IDLE2, ModSounds.CHICKEN_IDLE3);
    private static final List<RegistryObject<SoundEvent>> CHICKEN_HIT =
            List.of(ModSounds.CHICKEN_WHENHITORDIES1, ModSounds.CHICKEN_WHENHITORDIES2);

    public enum Kind { CAT, CHICKEN }

    /**
     * startTick is the level's game time when the creature was added. Elapsed ticks are measured
     * against the creature's own level time.
     */
    private record Stare(Kind kind, Mob creature, long startTick) {
    }

    /**
     * Holds one stare per player UUID. canTrigger and forceTrigger both refuse while an entry
     * exists, and only the tick handler removes entries.
     */
    private static final Map<UUID, Stare> ACTIVE = ServerScopedState.clearedOnServerStop(new HashMap<>());

    private StaringEntityController() {
    }

    public static boolean canTrigger(ServerPlayer player) {
        // The spot probe uses the chicken type even though a cat may be picked. forceTrigger
        // searches again with the chosen type and can still fail with NO_SPOT_IN_SIGHT.
        return !ACTIVE.containsKey(player.m_20148_()) && AlexWorldContext.isOverworldSurvivalPlayer(player)
                && findSpot(player, EntityType.f_20555_) != null;
    }

    public static ControllerResult trigger(ServerPlayer player) {
        return AlexWorldContext.isOverworldSurvivalPlayer(player) ? forceTrigger(player, null)
                : ControllerResult.failure("INVALID_TARGET");
    }

    /** Without the event toggle and the survival-in-the-overworld rule; no kind picks one at random. */
    public static ControllerResult forceTrigger(ServerPlayer player, @Nullable Kind kind) {
        if (ACTIVE.containsKey(player.m_20148_())) {
            return ControllerResult.failure("ALREADY_ACTIVE");
        }
        // Draws a random index below the number of kinds, so each of the two kinds is equally
        // likely when none is given.
        Kind picked = kind != null ? kind : Kind.values()[player.m_217043_().m_188503_(Kind.values().length)];
        // The chicken is the vanilla entity type; the cat is the mod's own white-eyed type.
        EntityType<? extends Mob> type = picked == Kind.CAT ? ModEntities.WHITE_EYE_CAT.get() : EntityType.f_20555_;
        Vec3 spot = findSpot(player, type);
        if (spot == null) {
            return ControllerResult.failure("NO_SPOT_IN_SIGHT (no open ground 8-16 blocks in front of you that you can see)");
        }
        ServerLevel level = player.m_284548_();
        Mob creature = type.m_20615_(level);
        if (creature == null) {
            return ControllerResult.failure("CREATE_FAILED");
        }
        // Places the creature at the spot, already turned toward the player's eye position, before
        // it is added to the level.
        AlexSpawnController.face(creature, spot, player.m_146892_());
        creature.m_21557_(true);
        creature.m_20225_(true);
        creature.m_21530_();
        // If the level rejects the entity, nothing is recorded, so no entry is left blocking the
        // player.
        if (!level.m_7967_(creature)) {
            return ControllerResult.failure("ADD_ENTITY_FAILED");
        }
        // Recorded only after a successful add, so each entry refers to a creature that entered
        // the level.
        ACTIVE.put(player.m_20148_(), new Stare(picked, creature, level.m_46467_()));
        AlexHorrorMod.LOGGER.info("[StaringEntity] player={} kind={} at {}", player.m_6302_(), picked,
                BlockPos.m_274446_(spot).m_123344_());
        return ControllerResult.success();
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per server tick, in the END phase. An empty map skips all player lookups.
        if (event.phase != TickEvent.Phase.END || ACTIVE.isEmpty()) return;
        MinecraftServer server = event.getServer();
        // An explicit iterator lets finished stares be removed during the loop.
        Iterator<Map.Entry<UUID, Stare>> stares = ACTIVE.entrySet().iterator();
        while (stares.hasNext()) {
            Map.Entry<UUID, Stare> entry = stares.next();
            Stare stare = entry.getValue();
            Mob creature = stare.creature();
            // Null when the player is offline.
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            long ticks = creature.m_9236_().m_46467_() - stare.startTick();
            // Checks conditions in this order, and the first one that holds names the end: a dead
            // creature, then a missing, dead or other-level player, then distance under 4, then
            // age. The player checks come first so distance is never measured to a null player or
            // across levels. Example: a living creature at tick 1200, with its player 10 blocks
            // away, ends as "ended".
            String end = !creature.m_6084_() ? "killed"
                    : player == null || !player.m_6084_() || player.m_9236_() != creature.m_9236_() ? "player gone"
                    : creature.m_20270_(player) < GONE_WITHIN ? "came close"
                    : ticks >= MAX_TICKS ? "ended" : null;
            if (end != null) {
                // A creature that was already killed is left alone. A living one is removed from
                // the world before its entry is dropped.
                if (creature.m_6084_()) {
                    creature.m_146870_();
                }
                stares.remove();
                // Logs the UUID when the player is offline, since no name is available.
                AlexHorrorMod.LOGGER.info("[StaringEntity] player={} kind={} gone ({})",
                        player == null ? entry.getKey() : player.m_6302_(), stare.kind(), end);
                continue;
            }
            // Reaching this line means end was null, so the player is online and in the same
            // level. The creature keeps its position and only turns toward the player's eyes.
            AlexSpawnController.face(creature, creature.m_20182_(), player.m_146892_());
            // ticks > 0 skips the spawn tick. With a period of 100, the cries fall at ticks 100
            // through 1100, eleven in all, because tick 1200 ends the stare first.
            if (stare.kind() == Kind.CHICKEN && ticks > 0 && ticks % IDLE_SOUND_TICKS == 0) {
                play(creature, CHICKEN_IDLE);
            }
        }
    }

    /** The staring chicken is silent itself: its hurt and death cries are these. */
    @SubscribeEvent
    public static void onDamage(LivingDamageEvent event) {
        // Scans every active stare and compares by identity, so only the exact recorded chicken
        // cries. Damaged cats make no extra sound here.
        for (Stare stare : ACTIVE.values()) {
            if (stare.kind() == Kind.CHICKEN && stare.creature() == event.getEntity()) {
                play(stare.creature(), CHICKEN_HIT);
            }
        }
    }

    private static void play(Mob creature, List<RegistryObject<SoundEvent>> sounds) {
        // Picks a clip from the list uniformly at random, using the creature's own random source.
        SoundEvent sound = sounds.get(creature.m_217043_().m_188503_(sounds.size())).get();
        // Plays at the creature's current position in the NEUTRAL category, with volume and pitch
        // both 1.0.
        creature.m_9236_().m_6263_(null, creature.m_20185_(), creature.m_20186_(), creature.m_20189_(), sound,
                SoundSource.NEUTRAL, 1.0F, 1.0F);
    }

    /** Open ground 8-16 blocks in front of the player (up to 40 degrees aside) where they can see the creature's head. */
    @Nullable
    private static Vec3 findSpot(ServerPlayer player, EntityType<?> type) {
        // Distance is the outer loop, so every turn at 12 blocks is tried before any turn at 10.
        // The first spot that has ground and can be seen wins.
        for (int distance : DISTANCES) {
            for (float turn : TURNS) {
                Vec3 spot = AlexSpawnController.groundSpot(player.m_9236_(), AlexSpawnController.ahead(player, turn, distance, 0.0), type);
                // Tests sight to a point 0.8 of the type's height above the ground spot. For a
                // type 0.7 tall, that point sits 0.56 above the ground.
                if (spot != null && AlexSpawnController.hasLineOfSight(player, spot.m_82520_(0.0, type.m_20680_().f_20378_ * 0.8, 0.0))) {
                    return spot;
                }
            }
        }
        // Reached after all 25 candidates fail; callers treat null as no spot.
        return null;
    }
}
