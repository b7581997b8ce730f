/*
 * Runs a scripted underground encounter for one survival player standing in a narrow mined tunnel
 * in the overworld below y 40. start validates the surroundings through findPlan and spawns a
 * motionless Alex behind the player. onServerTick then moves each Scene in ACTIVE through three
 * phases. First it waits until the player looks at Alex, which re-anchors the geometry and carves
 * a hidden chamber behind a staged wall ahead. A reveal follows, triggered by breaking the prompt
 * sign or a block touching the chamber, or by a 75-second stall, and spawns a roadblock mob. Last
 * come timed fake mining, an escape corridor and a teleport to another dimension.
 */
package com.example.alexhorror;

import com.example.alexhorror.entity.AlexEntity;
import com.example.alexhorror.entity.CaveFindAlexEntity;
import com.example.alexhorror.entity.FakePlayerMinerEntity;
import com.example.alexhorror.entity.NullEntity;
import com.example.alexhorror.entity.StaticAlexEntity;
import com.example.alexhorror.registry.ModEntities;
import com.example.alexhorror.registry.ModSounds;
import com.example.alexhorror.sign.EscalatedSigns;
import com.example.alexhorror.sign.EventSigns;
import com.example.alexhorror.sign.SignTextWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.WallTorchBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.helpers.MessageFormatter;

@Mod.EventBusSubscriber(modid = "alexhorror", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class StripMiningTrapController {
    /**
     * Mod ids and entity registry ids for the two possible roadblock mobs. pickRoadblockType
     * accepts one only when its mod is loaded and its entity id is also registered.
     */
    private static final String CAVE_DWELLER_MODID = "cave_dweller";
    private static final String ANOMALY_MODID = "anomaly_rephased";
    private static final ResourceLocation CAVE_DWELLER_ID = new ResourceLocation(CAVE_DWELLER_MODID, "cave_dweller");
    private static final ResourceLocation A_HAPPY_ID = new ResourceLocation(ANOMALY_MODID, "a_happy");
    /**
     * findPlan rejects a player whose feet y is above 40.
     */
    private static final int MAX_Y = 40;
    /**
     * 48000 ticks is 40 minutes of game time, two full day-night cycles of 24000 ticks each; debug
     * starts skip this check.
     */
    private static final int MIN_WORLD_AGE_TICKS = 48000;
    /**
     * 20 ticks × 60 × 180 = 216000 ticks, three hours of game time between non-debug starts for
     * the same player.
     */
    private static final int LOCAL_COOLDOWN_TICKS = 20 * 60 * 180;
    /**
     * 1800 ticks (90 s) counted from the reveal, after which the scene ends without a teleport.
     * PRE_REVEAL_TIMEOUT_TICKS is 1500 ticks (75 s), counted from start or from preparation.
     */
    private static final int MAX_SCENE_TICKS = 20 * 90;
    private static final int PRE_REVEAL_TIMEOUT_TICKS = 20 * 75;
    /**
     * How far behind the origin, against forward, the confinement box and the escape corridor
     * begin.
     */
    private static final int CONFINE_BACK = 2;
    /**
     * The reveal wall sits 1 block ahead of the origin, between the player's tunnel and the
     * chamber.
     */
    private static final int REVEAL_WALL_DISTANCE = 1;
    private static final int PROMPT_SIGN_MIN_TICK = 20;
    /**
     * The chamber spans forward offsets 2 through 6 from the origin (CHAMBER_START up to
     * CHAMBER_START + CHAMBER_DEPTH - 1). CHAMBER_HEIGHT sizes the side walls and the safety scan,
     * while carving uses the measured tunnel height.
     */
    private static final int CHAMBER_START = 2;
    private static final int CHAMBER_DEPTH = 5;
    private static final int CHAMBER_HEIGHT = 3;
    /**
     * Each side of the measured tunnel counts at most 2 extra columns, so the widest tunnel
     * handled is 5 blocks.
     */
    private static final int MAX_TUNNEL_HALF_WIDTH = 2;
    /**
     * The fake miner spawns 7 blocks sideways from its anchor and digs back toward the tunnel, one
     * block per FAKE_MINING_BLOCK_TICKS counter ticks.
     */
    private static final int FAKE_MINER_DISTANCE = 7;
    private static final int FAKE_MINING_BLOCK_TICKS = 8;
    /**
     * The escape corridor is 18 blocks long and 3 high. Fake mining starts at tick 55 after the
     * reveal and the corridor opens at tick 145, about 7 s later than that.
     */
    private static final int ESCAPE_LENGTH = 18;
    private static final int ESCAPE_HEIGHT = 3;
    private static final int FAKE_MINING_START_TICK = 55;
    private static final int ESCAPE_OPEN_TICK = 145;
    /**
     * Alex's spawn point lies between 4 and 24 blocks behind the player along the tunnel.
     */
    private static final int ALEX_SPAWN_MIN = 4;
    private static final int ALEX_SPAWN_MAX = 24;
    /**
     * 0.028 blocks per tick is 0.56 blocks per second. A step sound plays after each 0.85 blocks
     * moved, roughly every 31 moving ticks.
     */
    private static final double ALEX_STEP_PER_TICK = 0.028D;
    private static final double ALEX_MIN_TARGET_DISTANCE = 3.2D;
    private static final double ALEX_STEP_SOUND_DISTANCE = 0.85D;
    /**
     * A companion is a survival player within 8 blocks. Any other living non-spectator player
     * between 10 and 42 blocks away blocks the start.
     */
    private static final double COMPANION_RADIUS = 8.0D;
    private static final double DOMAIN_RADIUS = 42.0D;
    private static final double DOMAIN_COMPANION_RADIUS = 10.0D;
    /**
     * Boolean key kept in the destination sign's block entity data, so a later arrival recognises
     * the sign and does not overwrite it.
     */
    private static final String DESTINATION_SIGN_MARKER = "alexhorror_strip_mining_destination_sign";
    /**
     * Running scenes keyed by the trapped player's UUID. findPlan's ALREADY_ACTIVE check keeps
     * this to one scene per player.
     */
    private static final Map<UUID, Scene> ACTIVE = new HashMap<>();
    /**
     * Persistent-data flag set on the trap's own Alex so isOtherAlex exempts it from removal and
     * from join blocking.
     */
    private static final String TRAP_ALEX_TAG = "alexhorror_strip_mining_trap";
    /**
     * Maps a player UUID to the game time before which a non-debug start is refused; start writes
     * it.
     */
    private static final Map<UUID, Long> COOLDOWN_UNTIL = ServerScopedState.clearedOnServerStop(new HashMap<>());

    private StripMiningTrapController() {
    }

    /**
     * Key of the optional deep-void dimension. server.getLevel returns null when that dimension
     * does not exist, which debugStatus and finish use as the presence test.
     */
    private static ResourceKey<Level> deepVoidDim() {
        return ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_deep_void", "deep_void"));
    }

    /**
     * Read-only check: runs the non-debug plan with failure tracing off and spawns nothing. It
     * does not change blocks.
     */
    public static boolean canTrigger(ServerPlayer player) {
        return findPlan(player, false, false).success();
    }

    /**
     * These entry points differ only in the flags passed to start. debug skips the world-age,
     * mining and cooldown checks and writes no cooldown.
     */
    public static ControllerResult forceTrigger(ServerPlayer player) {
        return start(player, false, false);
    }

    public static ControllerResult forceTriggerDebug(ServerPlayer player) {
        return start(player, true, false);
    }

    /**
     * Same as the debug trigger, but passes true for allowSoloCompanionBypass through to findPlan.
     */
    public static ControllerResult forceTriggerDebugSolo(ServerPlayer player) {
        return start(player, true, true);
    }

    /**
     * One-line diagnostic summary. server may be null, and then deepVoidLoaded reports false.
     */
    public static String debugStatus(MinecraftServer server) {
        return "[StripMiningTrap] active=" + ACTIVE.size()
                + " cooldowns=" + COOLDOWN_UNTIL.size()
                + " caveDwellerLoaded=" + ModList.get().isLoaded(CAVE_DWELLER_MODID)
                + " anomalyLoaded=" + ModList.get().isLoaded(ANOMALY_MODID)
                + " deepVoidLoaded=" + (server != null && server.m_129880_(deepVoidDim()) != null);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per tick at END phase; the START phase is ignored.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        MinecraftServer server = event.getServer();
        // Entries are removed through the iterator so scenes can end inside the loop. Every branch
        // that ends a scene calls remove and then moves to the next entry.
        if (server != null && !ACTIVE.isEmpty()) {
        Iterator<Map.Entry<UUID, Scene>> iterator = ACTIVE.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Scene> entry = iterator.next();
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            Scene scene = entry.getValue();
            ServerLevel level = server.m_129880_(scene.dimension);
            // A logged-out or dead player, or an unloaded scene dimension, ends the scene: its
            // entities are discarded and the entry dropped.
            if (player == null || level == null || !player.m_6084_()) {
                cleanup(server, scene);
                iterator.remove();
                continue;
            }
            // Confinement applies only once the chamber exists. Before that the player can walk
            // freely, and reanchorAtPlayer follows them.
            if (scene.prepared) {
                confine(player, scene);
            }

            // Pre-reveal phase. ticks counts from 0 at construction and is carried across a
            // re-anchor.
            if (!scene.revealed) {
                scene.ticks++;
                // The first time the player looks at Alex, the plan is rebuilt around the player's
                // current block, because they may have walked since start. The new Scene replaces
                // the map value so later ticks use it.
                if (!scene.alexSpotted && isPlayerLookingAt(level, player, scene.alexId)) {
                    Scene reanchored = reanchorAtPlayer(level, player, scene);
                    if (reanchored == null) {
                        trace(player, "prepare_failed", "reason=POST_SPOT_REANCHOR_FAILED oldOrigin={} playerPos={}", scene.origin(), player.m_20183_());
                        cleanup(server, scene);
                        iterator.remove();
                        continue;
                    }
                    scene = reanchored;
                    entry.setValue(scene);
                    // The chamber is carved only after the re-anchor so its blocks line up with
                    // where the player now stands. Failure ends the scene before any block
                    // changes.
                    if (!prepareChamber(level, scene)) {
                        trace(player, "prepare_failed", "reason=POST_SPOT_PREPARE_FAILED chamber={} escapeStart={}", scene.chamberCenter, scene.escapeStart);
                        cleanup(server, scene);
                        iterator.remove();
                        continue;
                    }
                    // preparedAtTick starts the stall timer. lastSafePos is seeded with the
                    // current position so confine has somewhere to return the player before the
                    // first in-bounds tick refreshes it.
                    scene.prepared = true;
                    scene.preparedAtTick = scene.ticks;
                    scene.lastSafePos = player.m_20182_();
                    trace(player, "alex_spotted_scene_prepared", "alexId={} revealWall={} width={}", scene.alexId, scene.revealWallBase(), scene.tunnelWidth());
                }
                // Alex motion and the prompt sign are attempted every pre-reveal tick; each
                // returns early until its own conditions hold.
                tickAlex(level, player, scene);
                maybePlacePromptSign(level, player, scene);
                // Stall path: 1500 ticks after preparation without a breach, the wall is broken
                // open and the reveal forced. When the reveal fails, reveal has already cleaned
                // up, so only the map entry is left to drop.
                if (scene.prepared && scene.ticks - scene.preparedAtTick > PRE_REVEAL_TIMEOUT_TICKS) {
                    trace(player, "stall_wall_crumble", "revealWall={}", scene.revealWallBase());
                    crumbleRevealWall(level, scene);
                    reveal(level, player, scene);
                    if (!scene.revealed) {
                        iterator.remove();
                    }
                } else if (!scene.prepared && scene.ticks > PRE_REVEAL_TIMEOUT_TICKS) {
                    trace(player, "pre_reveal_timeout", "origin={} chamber={} revealWall={}", scene.origin(), scene.chamberCenter, scene.revealWallBase());
                    cleanup(server, scene);
                    iterator.remove();
                }
                continue;
            }

            // Post-reveal phase. reveal reset ticks to 0, so FAKE_MINING_START_TICK,
            // ESCAPE_OPEN_TICK and MAX_SCENE_TICKS all count from the reveal.
            scene.ticks++;
            tickAlex(level, player, scene);
            tickCaveDwellerSpottedCue(level, player, scene);
            tickFakeMining(level, scene);
            // escapeOpened makes the corridor carve happen exactly once.
            if (scene.ticks >= ESCAPE_OPEN_TICK && !scene.escapeOpened) {
                openEscapePath(level, scene);
            }
            // Reaching the far end of the corridor finishes the scene; finish runs cleanup itself
            // before teleporting.
            if (scene.escapeOpened && isPlayerAtEscapeEnd(player, scene)) {
                finish(server, player, scene);
                iterator.remove();
                continue;
            }
            // After 90 s past the reveal the scene ends with entities discarded, no teleport and
            // no completion marks.
            if (scene.ticks > MAX_SCENE_TICKS) {
                cleanup(server, scene);
                iterator.remove();
            }
        }
    }
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        // Only acts for a scene that is prepared, not yet revealed, and in the same dimension as
        // the break. The break event is never cancelled, so the block still breaks.
        if (!(event.getPlayer() instanceof ServerPlayer player) || !(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        Scene scene = ACTIVE.get(player.m_20148_());
        if (scene == null || scene.revealed || !scene.prepared) {
            return;
        }
        if (!level.m_46472_().equals(scene.dimension)) {
            return;
        }
        BlockPos broken = event.getPos();
        // A break at promptSignPos counts as the sign only after the sign was placed.
        // bordersChamber covers any block face-adjacent to the chamber interior: the reveal wall
        // cells, side walls, floor, ceiling and far end.
        boolean promptSign = scene.promptSignPlaced && broken.equals(scene.promptSignPos());
        boolean breach = promptSign || bordersChamber(scene, broken);
        trace(player, "block_break_while_armed", "pos={} breach={} promptSign={} revealWall={} chamber={}",
                broken, breach, promptSign, scene.revealWallBase(), scene.chamberCenter);
        if (breach) {
            // Only the sign path crumbles the reveal wall. For a bordering block, the player's own
            // break opens the way into the chamber.
            if (promptSign) {
                crumbleRevealWall(level, scene);
            }
            reveal(level, player, scene);
            // When the roadblock failed to spawn, reveal already ran cleanup, so only the entry is
            // removed here.
            if (!scene.revealed) {
                ACTIVE.remove(player.m_20148_());
            }
        }
    }

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // While any scene runs, cancels the join of every Alex-type entity that lacks
        // TRAP_ALEX_TAG. Client-side joins are ignored.
        if (ACTIVE.isEmpty() || event.getLevel().m_5776_() || !isOtherAlex(event.getEntity())) {
            return;
        }
        event.setCanceled(true);
        AlexHorrorMod.LOGGER.info("[StripMiningTrap] refused_other_alex type={} pos={}",
                event.getEntity().m_6095_().m_20675_(), event.getEntity().m_20183_());
    }

    static boolean isOtherAlex(Entity entity) {
        // Precedence groups the first two tests: an AlexEntity that is not a NullEntity, or a
        // StaticAlexEntity, or a CaveFindAlexEntity. In every case the entity must also lack the
        // trap tag.
        boolean alex = entity instanceof AlexEntity && !(entity instanceof NullEntity)
                || entity instanceof StaticAlexEntity
                || entity instanceof CaveFindAlexEntity;
        return alex && !entity.getPersistentData().m_128471_(TRAP_ALEX_TAG);
    }

    /**
     * Searches every server level. Matches are collected first and discarded afterwards, so the
     * level's entity iteration is not changed while it runs.
     */
    private static void removeOtherAlexes(MinecraftServer server) {
        if (server == null) {
            return;
        }
        for (ServerLevel level : server.m_129785_()) {
            List<Entity> others = new ArrayList<>();
            for (Entity entity : level.m_8583_()) {
                if (isOtherAlex(entity)) {
                    others.add(entity);
                }
            }
            for (Entity other : others) {
                AlexHorrorMod.LOGGER.info("[StripMiningTrap] removed_other_alex type={} pos={}",
                        other.m_6095_().m_20675_(), other.m_20183_());
                other.m_146870_();
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // The entry is removed before cleanup, so the tick loop never sees the scene again.
        // Cleanup needs the server, so it is skipped when the player has none.
        Scene scene = ACTIVE.remove(player.m_20148_());
        if (scene != null && player.m_20194_() != null) {
            cleanup(player.m_20194_(), scene);
        }
    }

    /**
     * Plans the scene, spawns Alex and arms it. No blocks change here; the chamber is built only
     * once Alex is spotted. Failures are traced because traceFailures is passed as true.
     */
    private static ControllerResult start(ServerPlayer player, boolean debug, boolean allowSoloCompanionBypass) {
        ScanResult scan = findPlan(player, debug, true, allowSoloCompanionBypass);
        if (!scan.success()) {
            return ControllerResult.failure(scan.reason());
        }
        Scene scene = scan.scene();
        ServerLevel level = player.m_284548_();
        trace(player, "prepare_start", "debug={} roadblock={} origin={} revealWall={} chamber={} escapeStart={} fakeSide={} escapeSide={} alexSpawn={}",
                debug, scene.roadblockType, scene.origin(), scene.revealWallBase(), scene.chamberCenter, scene.escapeStart, scene.fakeDir, scene.escapeDir, scene.alexSpawn);
        // Alex failing to spawn returns before the scene enters ACTIVE, and nothing else has been
        // spawned, so there is nothing to clean up.
        AlexEntity alex = spawnAlex(level, player, scene);
        if (alex == null) {
            trace(player, "prepare_failed", "reason=ALEX_SPAWN_FAILED alexSpawn={}", scene.alexSpawn);
            return ControllerResult.failure("ALEX_SPAWN_FAILED");
        }
        scene.alexId = alex.m_20148_();
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11689_.m_203334_(), SoundSource.AMBIENT, 1.0F, 0.85F);
        // Added to ACTIVE before removeOtherAlexes, so the join filter is already active once the
        // existing Alexes are discarded. The trap's own Alex carries TRAP_ALEX_TAG and survives.
        ACTIVE.put(player.m_20148_(), scene);
        removeOtherAlexes(level.m_7654_());
        // The cooldown starts when the scene is armed, not when it completes, so a failed or
        // abandoned scene still counts.
        if (!debug) {
            COOLDOWN_UNTIL.put(player.m_20148_(), level.m_46467_() + LOCAL_COOLDOWN_TICKS);
        }
        trace(player, "armed_alex_spawned_waiting_for_turn_forward",
                "companion={} roadblock={} alexId={} revealWall={} chamber={} firstFaceBlocksIntact={}",
                scene.companionId, scene.roadblockType, scene.alexId, scene.revealWallBase(), scene.chamberCenter,
                revealWallState(level, scene));
        return ControllerResult.success();
    }

    private static ScanResult findPlan(ServerPlayer player, boolean debug, boolean traceFailures) {
        return findPlan(player, debug, traceFailures, false);
    }

    /**
     * Checks run in order and stop at the first failure with its reason code. The order is server
     * level, overworld, living non-spectator non-creative player, height, then world age and
     * mining for non-debug starts only. After those come one scene per player, cooldown, an
     * available roadblock mob, nearby players, tunnel geometry, the reveal wall and block safety.
     */
    private static ScanResult findPlan(ServerPlayer player, boolean debug, boolean traceFailures, boolean allowSoloCompanionBypass) {
        if (player == null || !(player.m_9236_() instanceof ServerLevel level)) {
            return reject(player, traceFailures, "NOT_SERVER_LEVEL", "playerOrLevelInvalid");
        }
        if (!level.m_46472_().equals(Level.f_46428_)) {
            return reject(player, traceFailures, "NOT_OVERWORLD", "dimension={}", level.m_46472_().m_135782_());
        }
        if (!player.m_6084_() || player.m_5833_() || player.m_7500_()) {
            return reject(player, traceFailures, "INVALID_PLAYER", "alive={} spectator={} creative={}", player.m_6084_(), player.m_5833_(), player.m_7500_());
        }
        if (player.m_20186_() > MAX_Y) {
            return reject(player, traceFailures, "TOO_HIGH", "y={} maxY={}", fmt(player.m_20186_()), MAX_Y);
        }
        if (!debug && level.m_46467_() < MIN_WORLD_AGE_TICKS) {
            return reject(player, traceFailures, "WORLD_TOO_YOUNG", "gameTime={} min={}", level.m_46467_(), MIN_WORLD_AGE_TICKS);
        }
        if (!debug && !EventDirector.isMining(player)) {
            return reject(player, traceFailures, "NOT_MINING", "debug={} mining=false", debug);
        }
        if (ACTIVE.containsKey(player.m_20148_())) {
            return reject(player, traceFailures, "ALREADY_ACTIVE", "activeScenes={}", ACTIVE.size());
        }
        Long cooldown = COOLDOWN_UNTIL.get(player.m_20148_());
        if (!debug && cooldown != null && level.m_46467_() < cooldown) {
            return reject(player, traceFailures, "COOLDOWN", "remainingTicks={}", cooldown - level.m_46467_());
        }
        RoadblockType roadblock = pickRoadblockType();
        if (roadblock == null) {
            return reject(player, traceFailures, "NO_ROADBLOCK_MOD",
                    "caveDwellerLoaded={} anomalyLoaded={} caveDwellerEntity={} aHappyEntity={}",
                    ModList.get().isLoaded(CAVE_DWELLER_MODID),
                    ModList.get().isLoaded(ANOMALY_MODID),
                    ForgeRegistries.ENTITY_TYPES.getValue(CAVE_DWELLER_ID) != null,
                    ForgeRegistries.ENTITY_TYPES.getValue(A_HAPPY_ID) != null);
        }

        // The companion only fills Scene.companionId and the logs and never rejects. Among the
        // player checks here, only the outside-witness scan can reject.
        CompanionScan companionScan = findCompanionInDomain(player);
        OutsideWitnessScan outsideWitnessScan = findOutsideDomainWitness(player);
        if (outsideWitnessScan.blocked()) {
            return reject(player, traceFailures, "PLAYER_OUTSIDE_EVENT_DOMAIN", "domainRadius={} companionDomainRadius={} witness={}", DOMAIN_RADIUS, DOMAIN_COMPANION_RADIUS, outsideWitnessScan.details());
        }

        DirectionSearch directionSearch = findTrapDirection(level, player);
        if (directionSearch.plan() == null) {
            return reject(player, traceFailures, directionSearch.reason(), "details={}", directionSearch.details());
        }
        Direction forward = directionSearch.plan().forward();
        StripMineScan tunnelScan = directionSearch.plan().tunnelScan();
        BlockPos alexSpawn = directionSearch.plan().alexSpawn();
        // Width and height are measured at the player's block across the chosen forward direction.
        TunnelShape tunnelShape = measureTunnelShape(level, player.m_20183_(), forward);
        // The fake miner's side is a random left or right, and the escape always opens on the
        // other side.
        Direction fakeDir = level.f_46441_.m_188499_() ? forward.m_122428_() : forward.m_122427_();
        Direction escapeDir = fakeDir.m_122424_();
        int floorY = player.m_20183_().m_123342_();
        BlockPos chamberCenter = player.m_20183_().m_5484_(forward, CHAMBER_DEPTH);
        // The corridor starts in the column just past the tunnel's edge on escapeDir's side, 2
        // blocks behind the player. Example: leftExtent 1 with escapeDir equal to left gives
        // offset 2, so the tunnel covers w 0 to 1 and the corridor begins at w 2.
        int escapeOffset = escapeDir == forward.m_122428_() ? tunnelShape.leftExtent() + 1 : tunnelShape.rightExtent() + 1;
        BlockPos escapeStart = player.m_20183_().m_5484_(forward.m_122424_(), CONFINE_BACK).m_5484_(escapeDir, escapeOffset);
        // chamberCenter is the player's block plus 5 forward, so Scene.origin() gives back the
        // player's block as the origin.
        Scene scene = new Scene(player.m_20148_(), companionScan.companionId(), level.m_46472_(), roadblock, forward, fakeDir, escapeDir, floorY,
                chamberCenter.m_7949_(), escapeStart.m_7949_(), alexSpawn.m_7949_(), tunnelShape.leftExtent(), tunnelShape.rightExtent(), tunnelShape.height());
        // The reveal wall and the whole mutation volume are checked before anything spawns, so a
        // rejected plan leaves the world unchanged.
        if (!canStageRevealWall(level, scene)) {
            return reject(player, traceFailures, "NO_REVEAL_WALL", "revealWall={} state={}", scene.revealWallBase(), revealWallState(level, scene));
        }
        MutationScan mutationScan = scanMutationSafety(level, scene);
        if (!mutationScan.safe()) {
            return reject(player, traceFailures, "UNSAFE_TRAP_VOLUME", "pos={} reason={} scanned={}",
                    mutationScan.failedPos(), mutationScan.reason(), mutationScan.scanned());
        }
        if (traceFailures) {
            trace(player, "plan_ok", "debug={} companion={} roadblock={} forward={} chamber={} revealWall={} escapeStart={} alexSpawn={} tunnelSamples={} tunnelTight={}",
                    debug, companionScan.companionId(), roadblock, forward, chamberCenter, scene.revealWallBase(), escapeStart, alexSpawn,
                    tunnelScan.samples(), tunnelScan.tight());
        }
        return ScanResult.success(scene);
    }

    /**
     * Rebuilds the scene around the player's current block, keeping forward, the fake and escape
     * sides and the Alex spawn. It reruns the tunnel check, width measurement, wall check and
     * safety scan, and checks that no player overlaps a cell to be changed. Only alexId and ticks
     * are copied, alexSpotted is forced true, and prepared starts false. Returns null on any
     * failure.
     */
    private static Scene reanchorAtPlayer(ServerLevel level, ServerPlayer player, Scene original) {
        BlockPos origin = player.m_20183_().m_7949_();
        StripMineScan tunnelScan = scanStripMine(level, origin, original.forward);
        if (!tunnelScan.valid()) {
            trace(player, "reanchor_rejected", "reason=NOT_STRIP_MINE_TUNNEL oldOrigin={} newOrigin={} details={}",
                    original.origin(), origin, tunnelScan.details());
            return null;
        }
        TunnelShape tunnelShape = measureTunnelShape(level, origin, original.forward);
        BlockPos chamberCenter = origin.m_5484_(original.forward, CHAMBER_DEPTH);
        int escapeOffset = original.escapeDir == original.forward.m_122428_() ? tunnelShape.leftExtent() + 1 : tunnelShape.rightExtent() + 1;
        BlockPos escapeStart = origin.m_5484_(original.forward.m_122424_(), CONFINE_BACK).m_5484_(original.escapeDir, escapeOffset);
        Scene reanchored = new Scene(original.playerId, original.companionId, original.dimension, original.roadblockType,
                original.forward, original.fakeDir, original.escapeDir, origin.m_123342_(), chamberCenter, escapeStart,
                original.alexSpawn, tunnelShape.leftExtent(), tunnelShape.rightExtent(), tunnelShape.height());
        reanchored.alexId = original.alexId;
        reanchored.ticks = original.ticks;
        reanchored.alexSpotted = true;
        if (!canStageRevealWall(level, reanchored)) {
            trace(player, "reanchor_rejected", "reason=NO_REVEAL_WALL oldOrigin={} newOrigin={}", original.origin(), origin);
            return null;
        }
        MutationScan mutationScan = scanMutationSafety(level, reanchored);
        if (!mutationScan.safe()) {
            trace(player, "reanchor_rejected", "reason=UNSAFE_TRAP_VOLUME oldOrigin={} newOrigin={} pos={} detail={}",
                    original.origin(), origin, mutationScan.failedPos(), mutationScan.reason());
            return null;
        }
        // Unlike findPlan, this also refuses when any living non-spectator player, the trapped one
        // included, overlaps a cell that carving or walling is about to change.
        ServerPlayer blockingPlayer = findPlayerInMutationVolume(level, reanchored);
        if (blockingPlayer != null) {
            trace(player, "reanchor_rejected", "reason=PLAYER_IN_MUTATION_VOLUME oldOrigin={} newOrigin={} blockingPlayer={} blockingPos={}",
                    original.origin(), origin, blockingPlayer.m_6302_(), blockingPlayer.m_20183_());
            return null;
        }
        trace(player, "scene_reanchored", "oldOrigin={} newOrigin={} revealWall={} chamber={} escapeStart={} width={}",
                original.origin(), origin, reanchored.revealWallBase(), chamberCenter, escapeStart, reanchored.tunnelWidth());
        return reanchored;
    }

    private static ServerPlayer findPlayerInMutationVolume(ServerLevel level, Scene scene) {
        List<BlockPos> positions = plannedMutationPositions(scene);
        // Tests each player's bounding box against each unit block cell of the planned volume and
        // returns the first player with an overlap, or null.
        for (ServerPlayer candidate : level.m_6907_()) {
            if (!candidate.m_6084_() || candidate.m_5833_()) {
                continue;
            }
            AABB bounds = candidate.m_20191_();
            for (BlockPos pos : positions) {
                if (bounds.m_82381_(new AABB(pos))) {
                    return candidate;
                }
            }
        }
        return null;
    }

    /**
     * Prefers CAVE_DWELLER when both mobs are available. Returns null when neither mod is loaded
     * with its entity registered.
     */
    private static RoadblockType pickRoadblockType() {
        if (ModList.get().isLoaded(CAVE_DWELLER_MODID) && ForgeRegistries.ENTITY_TYPES.getValue(CAVE_DWELLER_ID) != null) {
            return RoadblockType.CAVE_DWELLER;
        }
        if (ModList.get().isLoaded(ANOMALY_MODID) && ForgeRegistries.ENTITY_TYPES.getValue(A_HAPPY_ID) != null) {
            return RoadblockType.A_HAPPY;
        }
        return null;
    }

    /**
     * Returns the first qualifying player within 8 blocks, in player-list order, plus a summary of
     * every other online player for the logs. Players in other dimensions are listed with a
     * distance computed from raw coordinates.
     */
    private static CompanionScan findCompanionInDomain(ServerPlayer player) {
        StringBuilder details = new StringBuilder();
        int totalPlayers = player.f_8924_.m_6846_().m_11309_();
        int otherPlayers = 0;
        int sameDimensionSurvivalPlayers = 0;
        for (ServerPlayer other : player.f_8924_.m_6846_().m_11314_()) {
            if (other == player) {
                continue;
            }
            otherPlayers++;
            double distance = Math.sqrt(other.m_20280_(player));
            details.append(other.m_6302_())
                    .append("{dim=").append(other.m_9236_().m_46472_().m_135782_())
                    .append(",dist=").append(fmt(distance))
                    .append(",alive=").append(other.m_6084_())
                    .append(",spectator=").append(other.m_5833_())
                    .append(",creative=").append(other.m_7500_())
                    .append("};");
            // Only same-dimension, living, non-spectator, non-creative players can be companions.
            if (!other.m_9236_().m_46472_().equals(player.m_9236_().m_46472_())
                    || !other.m_6084_()
                    || other.m_5833_()
                    || other.m_7500_()) {
                continue;
            }
            sameDimensionSurvivalPlayers++;
            if (distance <= COMPANION_RADIUS) {
                return new CompanionScan(other.m_20148_(), companionDetails(totalPlayers, otherPlayers, sameDimensionSurvivalPlayers, details));
            }
        }
        return new CompanionScan(null, companionDetails(totalPlayers, otherPlayers, sameDimensionSurvivalPlayers, details));
    }

    private static String companionDetails(int totalPlayers, int otherPlayers, int sameDimensionSurvivalPlayers, StringBuilder candidates) {
        return "online=" + totalPlayers
                + " others=" + otherPlayers
                + " sameDimSurvival=" + sameDimensionSurvivalPlayers
                + " candidates=" + (candidates.length() == 0 ? "none" : candidates.toString());
    }

    /**
     * Blocks the start if a living non-spectator player in the same dimension is farther than the
     * companion radius but within the domain radius. Creative players count here, unlike in the
     * companion search.
     */
    private static OutsideWitnessScan findOutsideDomainWitness(ServerPlayer player) {
        StringBuilder details = new StringBuilder();
        for (ServerPlayer other : player.f_8924_.m_6846_().m_11314_()) {
            if (other == player
                    || !other.m_9236_().m_46472_().equals(player.m_9236_().m_46472_())
                    || !other.m_6084_()
                    || other.m_5833_()) {
                continue;
            }
            double distanceSqr = other.m_20280_(player);
            // Compared as squared distances: 100 < d² ≤ 1764. Example: a player 25 blocks away
            // blocks the start, while players at 9 or 50 blocks do not.
            if (distanceSqr <= DOMAIN_RADIUS * DOMAIN_RADIUS && distanceSqr > DOMAIN_COMPANION_RADIUS * DOMAIN_COMPANION_RADIUS) {
                details.append(other.m_6302_())
                        .append("{dist=").append(fmt(Math.sqrt(distanceSqr))).append("};");
                return new OutsideWitnessScan(true, details.toString());
            }
        }
        return new OutsideWitnessScan(false, "none");
    }

    private static DirectionSearch findTrapDirection(ServerLevel level, ServerPlayer player) {
        // Tries the player's facing first, then its opposite, then counterclockwise and clockwise.
        // The first direction with a valid tunnel and a usable Alex spawn behind the player wins.
        Direction preferred = player.m_6350_();
        // A vertical facing is replaced by NORTH so the horizontal rotations below are defined.
        if (preferred.m_122434_().m_122478_()) {
            preferred = Direction.NORTH;
        }
        Direction[] candidates = new Direction[] {
                preferred,
                preferred.m_122424_(),
                preferred.m_122428_(),
                preferred.m_122427_()
        };
        boolean sawValidTunnel = false;
        StringBuilder details = new StringBuilder();
        for (Direction forward : candidates) {
            StripMineScan tunnelScan = scanStripMine(level, player.m_20183_(), forward);
            details.append(forward).append("{samples=").append(tunnelScan.samples())
                    .append(",tight=").append(tunnelScan.tight());
            if (!tunnelScan.valid()) {
                details.append(",validTunnel=false};");
                continue;
            }
            sawValidTunnel = true;
            BlockPos alexSpawn = findAlexSpawn(level, player, forward);
            details.append(",validTunnel=true,alexSpawn=").append(alexSpawn).append("};");
            if (alexSpawn != null) {
                return new DirectionSearch(new DirectionPlan(forward, tunnelScan, alexSpawn), "OK", details.toString());
            }
        }
        // NO_ALEX_SPAWN means at least one direction passed the tunnel test but none had 4 or more
        // tunnel blocks behind the player.
        return new DirectionSearch(null, sawValidTunnel ? "NO_ALEX_SPAWN" : "NOT_STRIP_MINE_TUNNEL", details.toString());
    }

    /**
     * Samples 8 positions, from 3 behind to 4 ahead of origin along forward. Unloaded positions
     * are skipped rather than failed, and valid needs at least 4 loaded samples with at least 3
     * tight. Example: 8 loaded samples with 3 tight is valid; 3 loaded samples is not, however
     * tight they are.
     */
    private static StripMineScan scanStripMine(ServerLevel level, BlockPos origin, Direction forward) {
        Direction left = forward.m_122428_();
        Direction right = forward.m_122427_();
        int samples = 0;
        int tight = 0;
        StringBuilder details = new StringBuilder();
        for (int d = -3; d <= 4; d++) {
            BlockPos pos = origin.m_5484_(forward, d);
            if (!level.m_46749_(pos)) {
                details.append("d=").append(d).append(":unloaded;");
                continue;
            }
            samples++;
            // A sample is tight when its 2-high body is open, at least one side column is mostly
            // solid, and there is a closed block 3 or 4 above the floor.
            boolean bodyOpen = isOpen(level, pos) && isOpen(level, pos.m_7494_());
            boolean sideBounded = isMostlyBoundary(level, pos.m_121945_(left)) || isMostlyBoundary(level, pos.m_121945_(right));
            boolean ceilingNearby = !isOpen(level, pos.m_6630_(3)) || !isOpen(level, pos.m_6630_(4));
            if (bodyOpen && sideBounded && ceilingNearby) {
                tight++;
            }
            details.append("d=").append(d)
                    .append("{body=").append(bodyOpen)
                    .append(",side=").append(sideBounded)
                    .append(",ceil=").append(ceilingNearby)
                    .append("};");
        }
        return new StripMineScan(samples >= 4 && tight >= 3, samples, tight, details.toString());
    }

    private static boolean isMostlyBoundary(ServerLevel level, BlockPos pos) {
        // Counts non-open blocks in the 3-high column starting at pos. Two of three solid counts
        // as a wall, so a single gap or torch does not break it.
        int solid = 0;
        for (int dy = 0; dy <= 2; dy++) {
            if (!isOpen(level, pos.m_6630_(dy))) {
                solid++;
            }
        }
        return solid >= 2;
    }

    /**
     * Counts open 2-high columns outward from origin on each side, stopping at the first closed
     * one or at 2. Height is 3 when the block two above origin is open, else 2. Example: a 3-wide
     * tunnel centred on the player gives extents 1 and 1, width 3.
     */
    private static TunnelShape measureTunnelShape(ServerLevel level, BlockPos origin, Direction forward) {
        Direction left = forward.m_122428_();
        int leftExtent = 0;
        int rightExtent = 0;
        while (leftExtent < MAX_TUNNEL_HALF_WIDTH && isBodyOpen(level, origin.m_5484_(left, leftExtent + 1))) {
            leftExtent++;
        }
        // The right side is the opposite of left, that is, forward turned clockwise.
        while (rightExtent < MAX_TUNNEL_HALF_WIDTH && isBodyOpen(level, origin.m_5484_(left.m_122424_(), rightExtent + 1))) {
            rightExtent++;
        }
        int height = isOpen(level, origin.m_6630_(2)) ? 3 : 2;
        return new TunnelShape(leftExtent, rightExtent, height);
    }

    /**
     * Walks backward from the player up to 24 blocks and stops at the first position that is not
     * tunnel. It keeps the furthest position at least 4 back. Example: tunnel holds for 10 blocks
     * and fails at 11, so Alex spawns 10 behind; a failure at 3 returns null.
     */
    private static BlockPos findAlexSpawn(ServerLevel level, ServerPlayer player, Direction forward) {
        BlockPos furthestTunnelPos = null;
        for (int distance = 1; distance <= ALEX_SPAWN_MAX; distance++) {
            BlockPos candidate = player.m_20183_().m_5484_(forward.m_122424_(), distance);
            if (!isContiguousStripMine(level, candidate, forward)) {
                break;
            }
            if (distance >= ALEX_SPAWN_MIN) {
                furthestTunnelPos = candidate.m_7949_();
            }
        }
        return furthestTunnelPos;
    }

    private static boolean isContiguousStripMine(ServerLevel level, BlockPos pos, Direction forward) {
        // A tunnel cell has an open 2-high body over a real floor and, on each side, a mostly
        // solid column within 3 blocks. It also needs a closed block 2 or 3 above the floor.
        if (!level.m_46749_(pos) || !isBodyOpen(level, pos) || !hasFloor(level, pos.m_7495_())) {
            return false;
        }
        Direction left = forward.m_122428_();
        return hasTunnelBoundary(level, pos, left) && hasTunnelBoundary(level, pos, left.m_122424_()) && (!isOpen(level, pos.m_6630_(2)) || !isOpen(level, pos.m_6630_(3)));
    }

    private static boolean hasTunnelBoundary(ServerLevel level, BlockPos pos, Direction side) {
        for (int offset = 1; offset <= 3; offset++) {
            if (isMostlyBoundary(level, pos.m_5484_(side, offset))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Re-runs the safety scan at preparation time, since blocks may have changed between planning
     * and the moment Alex was spotted.
     */
    private static boolean canPrepare(ServerLevel level, Scene scene) {
        return scanMutationSafety(level, scene).safe();
    }

    /**
     * Walks plannedMutationPositions in order and stops at the first unloaded or unsafe cell. It
     * reports that cell, its reason and how many cells were checked.
     */
    private static MutationScan scanMutationSafety(ServerLevel level, Scene scene) {
        int scanned = 0;
        for (BlockPos pos : plannedMutationPositions(scene)) {
            scanned++;
            if (!level.m_46749_(pos)) {
                return new MutationScan(false, pos, "UNLOADED", scanned);
            }
            String reason = unsafeMutationReason(level, pos);
            if (reason != null) {
                return new MutationScan(false, pos, reason, scanned);
            }
        }
        return new MutationScan(true, null, "OK", scanned);
    }

    /**
     * The reveal wall is staged last, after carving and side walls, so it closes the opening
     * between the tunnel and the freshly carved chamber. carveChamber and stageRevealWall do not
     * check blocks one by one, so this entry check is their only guard.
     */
    private static boolean prepareChamber(ServerLevel level, Scene scene) {
        if (!canPrepare(level, scene)) {
            return false;
        }
        carveChamber(level, scene);
        sealChamber(level, scene);
        stageRevealWall(level, scene);
        return true;
    }

    private static void reveal(ServerLevel level, ServerPlayer player, Scene scene) {
        // Spawns the roadblock and switches the scene to its post-reveal phase. A spawn failure
        // runs cleanup, leaves revealed false, and the caller removes the entry.
        trace(player, "reveal_start", "breakthrough={} chamber={} roadblock={} alexId={}", scene.revealWallBase(), scene.chamberCenter, scene.roadblockType, scene.alexId);
        Entity roadblock = spawnRoadblock(level, player, scene);
        if (roadblock == null) {
            trace(player, "reveal_failed", "reason=ROADBLOCK_SPAWN_FAILED roadblock={}", scene.roadblockType);
            cleanup(player.m_20194_(), scene);
            return;
        }
        scene.roadblockId = roadblock.m_20148_();
        scene.revealed = true;
        // Resetting ticks makes every post-reveal threshold count from this moment.
        scene.ticks = 0;
        trace(player, "revealed", "roadblockId={} roadblockPos={} alexId={} promptSignPlaced={} fakeMiningStartsAt={} escapeOpensAt={}",
                scene.roadblockId, roadblock.m_20183_(), scene.alexId, scene.promptSignPlaced, FAKE_MINING_START_TICK, ESCAPE_OPEN_TICK);
    }

    /**
     * Clears forward offsets 2 through 6 across the measured width and up to the measured height.
     * Where the block beneath a column is open, a floor block is placed so the chamber has ground.
     */
    private static void carveChamber(ServerLevel level, Scene scene) {
        Direction left = scene.forward.m_122428_();
        for (int d = CHAMBER_START; d < CHAMBER_START + CHAMBER_DEPTH; d++) {
            BlockPos center = scene.origin().m_5484_(scene.forward, d);
            for (int w = -scene.rightExtent; w <= scene.leftExtent; w++) {
                BlockPos column = center.m_5484_(left, w);
                ensureFloor(level, column.m_7495_());
                for (int h = 0; h < scene.tunnelHeight; h++) {
                    setAir(level, column.m_6630_(h));
                }
            }
        }
    }

    /**
     * Fills only open cells in the column just outside each side of the chamber, 3 high, with
     * wallBlock for the floor level. Blocks already solid stay as they are.
     */
    private static void sealChamber(ServerLevel level, Scene scene) {
        Direction left = scene.forward.m_122428_();
        for (int d = CHAMBER_START; d < CHAMBER_START + CHAMBER_DEPTH; d++) {
            BlockPos center = scene.origin().m_5484_(scene.forward, d);
            BlockPos[] walls = new BlockPos[] {center.m_5484_(left, scene.leftExtent + 1), center.m_5484_(left.m_122424_(), scene.rightExtent + 1)};
            for (BlockPos wall : walls) {
                for (int h = 0; h < CHAMBER_HEIGHT; h++) {
                    if (isOpen(level, wall.m_6630_(h))) {
                        level.m_7731_(wall.m_6630_(h), wallBlock(scene.floorY), 3);
                    }
                }
            }
        }
    }

    /**
     * Carves an 18-block corridor in escapeDir: a floor under each cell, 3 blocks of air and
     * walled sides, with torches along the way. Tracing is skipped when the player is offline.
     */
    private static void openEscapePath(ServerLevel level, Scene scene) {
        ServerPlayer player = level.m_7654_() == null ? null : level.m_7654_().m_6846_().m_11259_(scene.playerId);
        if (player != null) {
            trace(player, "escape_open_start", "escapeStart={} escapeDir={} length={}", scene.escapeStart, scene.escapeDir, ESCAPE_LENGTH);
        }
        int torchesPlaced = 0;
        for (int d = 0; d < ESCAPE_LENGTH; d++) {
            BlockPos center = scene.escapeStart.m_5484_(scene.escapeDir, d);
            ensureFloor(level, center.m_7495_());
            setAir(level, center);
            setAir(level, center.m_7494_());
            setAir(level, center.m_6630_(2));
            sealEscapeWalls(level, scene, center);
            // d % 4 == 1 picks d 1, 5, 9, 13 and 17, so at most 5 torches, each one block above
            // the corridor floor on a side wall.
            if (d % 4 == 1 && placeRedstoneTorch(level, center, scene.escapeDir)) {
                torchesPlaced++;
            }
        }
        scene.escapeOpened = true;
        level.m_5594_(null, scene.escapeStart, SoundEvents.f_12312_, SoundSource.BLOCKS, 1.1F, 0.65F);
        if (player != null) {
            trace(player, "escape_opened", "escapeEnd={} torchesPlaced={}", scene.escapeStart.m_5484_(scene.escapeDir, ESCAPE_LENGTH - 1), torchesPlaced);
        }
    }

    private static void sealEscapeWalls(ServerLevel level, Scene scene, BlockPos center) {
        // Both sides of the corridor get their open cells filled, 3 high, so the corridor stays a
        // single column wide.
        Direction left = scene.escapeDir.m_122428_();
        for (Direction side : new Direction[] {left, left.m_122424_()}) {
            BlockPos wall = center.m_121945_(side);
            for (int h = 0; h < ESCAPE_HEIGHT; h++) {
                BlockPos pos = wall.m_6630_(h);
                if (isOpen(level, pos)) {
                    level.m_7731_(pos, wallBlock(scene.floorY), 3);
                }
            }
        }
    }

    private static void tickFakeMining(ServerLevel level, Scene scene) {
        // On the first tick at or after 55, the lane is prepared and the miner spawned once;
        // fakeMiningLogged keeps this from repeating even when it fails.
        if (scene.ticks < FAKE_MINING_START_TICK) {
            return;
        }
        ServerPlayer player = level.m_7654_() == null ? null : level.m_7654_().m_6846_().m_11259_(scene.playerId);
        if (!scene.fakeMiningLogged) {
            scene.fakeMiningLogged = true;
            if (player == null || !prepareFakeMiningLane(level, player, scene)) {
                if (player != null) {
                    trace(player, "fake_miner_spawn_failed", "side={} reason=UNSAFE_DYNAMIC_LANE", scene.fakeDir);
                }
                return;
            }
            FakePlayerMinerEntity fakeMiner = spawnFakeMiner(level, player, scene);
            if (fakeMiner != null) {
                scene.fakeMinerId = fakeMiner.m_20148_();
                trace(player, "fake_miner_spawned", "id={} pos={} side={} anchor={} targetBlock={}",
                        scene.fakeMinerId, fakeMiner.m_20183_(), scene.fakeDir, scene.fakeMiningAnchor, scene.fakeMiningTarget());
            } else {
                trace(player, "fake_miner_spawn_failed", "side={} targetBlock={}", scene.fakeDir, scene.fakeMiningTarget());
            }
            trace(player, "fake_mining_started", "side={} block={}", scene.fakeDir, scene.fakeMiningTarget());
        }
        // Digging runs only with a live miner and an anchor, and stops once fakeMiningDistance
        // drops below the tunnel side-wall column.
        if (scene.fakeMinerId == null || scene.fakeMiningAnchor == null || scene.fakeMiningDistance < scene.fakeMiningWallDistance) {
            return;
        }
        scene.fakeMiningBlockTicks++;
        // Every fourth counter tick the miner swings and the target block's hit sound plays.
        if (scene.fakeMiningBlockTicks % 4 == 0) {
            BlockPos pos = scene.fakeMiningTarget();
            swingFakeMiner(level, scene);
            BlockState state = level.m_8055_(pos);
            SoundType sound = state.getSoundType(level, pos, null);
            level.m_5594_(null, pos, sound.m_56778_(), SoundSource.BLOCKS, 0.9F, 0.75F);
            // A block breaks when the counter reaches 8 on one of those swings, so each block
            // takes two swings. If the block has become unsafe, the counter keeps rising and later
            // swings repeat without breaking it.
            if (scene.fakeMiningBlockTicks < FAKE_MINING_BLOCK_TICKS || !isSafeToMutate(level, pos)) {
                return;
            }
            setAir(level, pos);
            level.m_5594_(null, pos, sound.m_56775_(), SoundSource.BLOCKS, 1.0F, 0.8F);
            scene.fakeMiningBlockTicks = 0;
            // Lower block first, then upper. After the upper one the miner steps into the cleared
            // column and the target moves one column toward the tunnel. Example: extent 0 gives
            // wall distance 1, so columns 6 to 1 are dug, 12 blocks over about 96 counter ticks,
            // the last being the tunnel's own side wall.
            if (scene.fakeMiningUpperBlock) {
                moveFakeMinerForward(level, scene);
                scene.fakeMiningDistance--;
                scene.fakeMiningUpperBlock = false;
            } else {
                scene.fakeMiningUpperBlock = true;
            }
            if (player != null) {
                trace(player, "fake_mining_block_broken", "side={} block={} next={}", scene.fakeDir, pos,
                        scene.fakeMiningDistance < scene.fakeMiningWallDistance ? "complete" : scene.fakeMiningTarget());
            }
        }
    }

    private static boolean prepareFakeMiningLane(ServerLevel level, ServerPlayer player, Scene scene) {
        // The anchor is the tunnel cell level with the player along forward, clamped to the
        // confinement range -2 to 0, so the lane ends beside the player. Example: a player at d -1
        // gets an anchor one block behind origin.
        int d = Mth.m_14045_(TrapCoords.of(scene.origin(), scene.forward, player.m_20183_()).d(), -2, 0);
        scene.fakeMiningAnchor = scene.origin().m_5484_(scene.forward, d);
        // Digging starts at column 6 and ends at the tunnel side-wall column on fakeDir's side.
        scene.fakeMiningWallDistance = scene.fakeSideExtent() + 1;
        scene.fakeMiningDistance = FAKE_MINER_DISTANCE - 1;
        // All lane cells, and the spawn cell with its head and floor, are checked before any edit,
        // so a refused lane leaves every block unchanged.
        for (int distance = scene.fakeMiningWallDistance; distance < FAKE_MINER_DISTANCE; distance++) {
            BlockPos lower = scene.fakeMiningAnchor.m_5484_(scene.fakeDir, distance);
            for (BlockPos pos : new BlockPos[] {lower, lower.m_7494_()}) {
                if (!isSafeToMutate(level, pos)) {
                    return false;
                }
            }
        }
        BlockPos spawn = scene.fakeMinerPos();
        if (!isSafeToMutate(level, spawn) || !isSafeToMutate(level, spawn.m_7494_()) || !isSafeToMutate(level, spawn.m_7495_())) {
            return false;
        }

        // Open lane cells are filled so the miner has blocks to dig. The spawn cell gets a floor
        // and 2 blocks of air.
        BlockState wall = wallBlock(scene.floorY);
        for (int distance = scene.fakeMiningWallDistance; distance < FAKE_MINER_DISTANCE; distance++) {
            BlockPos lower = scene.fakeMiningAnchor.m_5484_(scene.fakeDir, distance);
            for (BlockPos pos : new BlockPos[] {lower, lower.m_7494_()}) {
                if (isOpen(level, pos)) {
                    level.m_7731_(pos, wall, 3);
                }
            }
        }
        ensureFloor(level, spawn.m_7495_());
        setAir(level, spawn);
        setAir(level, spawn.m_7494_());
        return true;
    }

    private static void maybePlacePromptSign(ServerLevel level, ServerPlayer player, Scene scene) {
        // Tried once, after Alex was spotted, the chamber prepared and at least 20 ticks counted,
        // on the first tick the player faces forward.
        if (scene.promptSignPlaced || scene.promptSignAttempted || !scene.alexSpotted || !scene.prepared || scene.ticks < PROMPT_SIGN_MIN_TICK) {
            return;
        }
        if (!isPlayerFacingMiningDirection(player, scene.forward)) {
            return;
        }

        // Marked as attempted before the checks, so a blocked or unsupported spot is not retried.
        scene.promptSignAttempted = true;
        BlockPos signPos = scene.promptSignPos();
        if (!isOpen(level, signPos)) {
            trace(player, "prompt_sign_failed", "reason=SIGN_SPACE_BLOCKED signPos={} state={}", signPos, blockKey(level, signPos));
            return;
        }

        // Facing forward's opposite hangs the sign on the reveal wall's upper block, readable from
        // the tunnel. Example: origin (0,-30,0) facing NORTH puts the wall base at (0,-30,-1) and
        // the sign at (0,-29,0).
        BlockState signState = promptWallSignBlock(level).m_49966_().m_61124_(WallSignBlock.f_58064_, scene.forward.m_122424_());
        if (!signState.m_60710_(level, signPos)) {
            trace(player, "prompt_sign_failed", "reason=CANNOT_SURVIVE signPos={} revealWall={}", signPos, scene.revealWallBase());
            return;
        }

        level.m_7731_(signPos, signState, 3);
        // promptSignPlaced is set only when the placed block has a sign block entity to take the
        // text.
        if (level.m_7702_(signPos) instanceof SignBlockEntity sign) {
            SignTextWriter.setLinesAndSync(
                    level,
                    signPos,
                    signState,
                    sign,
                    Component.m_237113_("Are you ready"),
                    Component.m_237113_("to find out"),
                    Component.m_237113_("what's ahead?"),
                    Component.m_237119_()
            );
            scene.promptSignPlaced = true;
            trace(player, "prompt_sign_placed", "signPos={} signBlock={} revealWall={}", signPos, blockKey(level, signPos), scene.revealWallBase());
        } else {
            trace(player, "prompt_sign_failed", "reason=NO_SIGN_BLOCK_ENTITY signPos={}", signPos);
        }
    }

    private static WallSignBlock promptWallSignBlock(ServerLevel level) {
        // Looks up a specific optional wall sign in the block registry. If the lookup misses, or
        // the block is not a WallSignBlock, it falls back to a built-in wall sign block.
        Registry<Block> blockRegistry = level.m_9598_().m_175515_(Registries.f_256747_);
        Block signBlock = blockRegistry.m_6612_(ResourceLocation.fromNamespaceAndPath("ecologics", "flowering_azalea_wall_sign")).orElse(Blocks.f_50016_);
        return signBlock instanceof WallSignBlock wallSign ? wallSign : (WallSignBlock) Blocks.f_50158_;
    }

    private static Entity spawnRoadblock(ServerLevel level, ServerPlayer player, Scene scene) {
        // Resolves the entity type from the scene's RoadblockType. A missing registration, a null
        // creation or a refused add all return null, which reveal treats as failure.
        ResourceLocation id = scene.roadblockType == RoadblockType.CAVE_DWELLER ? CAVE_DWELLER_ID : A_HAPPY_ID;
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id);
        if (type == null) {
            return null;
        }
        Entity entity = type.m_20615_(level);
        if (entity == null) {
            return null;
        }
        // Placed one block past the chamber centre, at forward offset 6, the chamber's far end,
        // turned toward the player's eyes. It is invulnerable, and a Mob also gets no AI and
        // persistence until tickCaveDwellerSpottedCue turns AI back on.
        BlockPos pos = scene.chamberCenter.m_5484_(scene.forward, 1);
        entity.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, yawToward(Vec3.m_82539_(pos), player.m_146892_()), 0.0F);
        entity.m_20331_(true);
        if (entity instanceof Mob mob) {
            mob.m_21557_(true);
            mob.m_21530_();
        }
        if (!level.m_7967_(entity)) {
            return null;
        }
        return entity;
    }

    private static FakePlayerMinerEntity spawnFakeMiner(ServerLevel level, ServerPlayer player, Scene scene) {
        // Hands the player's snapshot fields (name, uuid, slim flag, skin texture value and
        // signature) to setPlayerData, then passes equipment through
        // MimicEquipment.applyFromBestSource.
        FakePlayerMinerEntity fakeMiner = ModEntities.FAKE_PLAYER_MINER.get().m_20615_(level);
        if (fakeMiner == null) {
            return null;
        }
        PlayerDataStorage.PlayerData mimicData = PlayerDataStorage.PlayerData.fromPlayerSnapshot(player);
        fakeMiner.setPlayerData(
                mimicData.name,
                mimicData.uuid,
                mimicData.isSlim,
                mimicData.skinTextureValue,
                mimicData.skinTextureSignature
        );
        MimicEquipment.applyFromBestSource(fakeMiner, player, mimicData, true);

        // Ensures a floor and 2 blocks of clearance at the spawn cell and turns the miner toward
        // the origin's centre. It is persistent, AI-free, invulnerable and tagged in persistent
        // data.
        BlockPos pos = scene.fakeMinerPos();
        ensureFloor(level, pos.m_7495_());
        setAir(level, pos);
        setAir(level, pos.m_7494_());
        fakeMiner.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D,
                yawToward(Vec3.m_82539_(pos), Vec3.m_82512_(scene.origin())), 0.0F);
        fakeMiner.m_21530_();
        fakeMiner.m_21557_(true);
        fakeMiner.m_20331_(true);
        fakeMiner.getPersistentData().m_128379_("alexhorror_strip_mining_trap_fake_miner", true);
        return level.m_7967_(fakeMiner) ? fakeMiner : null;
    }

    private static void swingFakeMiner(ServerLevel level, Scene scene) {
        // Swings the main hand and re-aims the miner at the anchor's centre. Does nothing if the
        // miner is gone or the id is unset.
        if (scene.fakeMinerId == null) {
            return;
        }
        Entity entity = level.m_8791_(scene.fakeMinerId);
        if (entity instanceof FakePlayerMinerEntity fakeMiner) {
            fakeMiner.m_21011_(InteractionHand.MAIN_HAND, true);
            faceEntityAt(fakeMiner, Vec3.m_82512_(scene.fakeMiningAnchor));
        }
    }

    private static void moveFakeMinerForward(ServerLevel level, Scene scene) {
        if (scene.fakeMinerId == null) {
            return;
        }
        Entity entity = level.m_8791_(scene.fakeMinerId);
        if (entity instanceof FakePlayerMinerEntity fakeMiner) {
            // next is the column just dug, because fakeMiningDistance is decremented only after
            // this call returns.
            BlockPos next = scene.fakeMiningAnchor.m_5484_(scene.fakeDir, scene.fakeMiningDistance);
            float yaw = yawToward(Vec3.m_82539_(next), Vec3.m_82512_(scene.fakeMiningAnchor));
            fakeMiner.m_6021_(next.m_123341_() + 0.5D, next.m_123342_(), next.m_123343_() + 0.5D);
            // Body, head and yaw are all set to the same angle so the miner turns as a whole when
            // it teleports.
            fakeMiner.m_146922_(yaw);
            fakeMiner.m_5616_(yaw);
            fakeMiner.m_5618_(yaw);
            ServerPlayer player = level.m_7654_() == null ? null : level.m_7654_().m_6846_().m_11259_(scene.playerId);
            if (player != null) {
                trace(player, "fake_miner_advanced", "id={} pos={} targetAnchor={}",
                        scene.fakeMinerId, fakeMiner.m_20183_(), scene.fakeMiningAnchor);
            }
        }
    }

    private static AlexEntity spawnAlex(ServerLevel level, ServerPlayer player, Scene scene) {
        // Spawned at the planned spot facing the player's eyes, invulnerable, without AI and
        // silent, and tagged so isOtherAlex ignores it. tickAlex moves it by setting its position
        // directly.
        AlexEntity alex = ModEntities.ALEX.get().m_20615_(level);
        if (alex == null) {
            return null;
        }
        BlockPos pos = scene.alexSpawn;
        alex.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, yawToward(Vec3.m_82539_(pos), player.m_146892_()), 0.0F);
        alex.m_20331_(true);
        alex.m_21557_(true);
        alex.m_20225_(true);
        alex.getPersistentData().m_128379_("suppress_laugh", true);
        alex.getPersistentData().m_128379_(TRAP_ALEX_TAG, true);
        faceEntityAt(alex, player.m_146892_());
        return level.m_7967_(alex) ? alex : null;
    }

    private static boolean isPlayerFacingMiningDirection(ServerPlayer player, Direction forward) {
        // Compares the horizontal part of the look vector with forward. 0.72 is about 44 degrees
        // to either side; looking straight up or down has no horizontal part and fails.
        Vec3 look = player.m_20252_(1.0F);
        Vec3 flatLook = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        if (flatLook.m_82556_() < 1.0E-6D) {
            return false;
        }
        return flatLook.m_82541_().m_82526_(directionVec(forward)) >= 0.72D;
    }

    private static void tickAlex(ServerLevel level, ServerPlayer player, Scene scene) {
        // Alex always turns toward the player's eyes, even when it does not move this tick.
        Entity entity = level.m_8791_(scene.alexId);
        if (!(entity instanceof AlexEntity alex)) {
            return;
        }
        faceEntityAt(alex, player.m_146892_());
        // Alex stays still until spotted, while the player is looking at it, and whenever it is
        // within 3.2 blocks.
        if (!scene.alexSpotted || isPlayerLookingAt(player, alex) || alex.m_20270_(player) <= ALEX_MIN_TARGET_DISTANCE) {
            return;
        }

        Vec3 current = alex.m_20182_();
        Vec3 tunnelEnd = Vec3.m_82539_(scene.origin());
        // Before clearing the tunnel, Alex heads for the origin's floor centre. Within 0.6 blocks
        // (0.36 squared) it switches to a point 12 blocks from origin in the player's current
        // horizontal facing, fixed from then on.
        Vec3 target = scene.alexClearedTunnel ? Vec3.m_82539_(scene.origin().m_5484_(scene.alexPostTunnelDirection, 12)) : tunnelEnd;
        if (!scene.alexClearedTunnel && current.m_82557_(tunnelEnd) <= 0.36D) {
            scene.alexClearedTunnel = true;
            scene.alexPostTunnelDirection = player.m_6350_();
            target = Vec3.m_82539_(scene.origin().m_5484_(scene.alexPostTunnelDirection, 12));
            trace(player, "alex_cleared_tunnel", "origin={} playerDirection={}", scene.origin(), scene.alexPostTunnelDirection);
        }

        Vec3 toTarget = target.m_82546_(current);
        double distance = toTarget.m_82553_();
        // Alex stops 0.25 short of the origin and 3.2 short of the post-tunnel point.
        double stopDistance = scene.alexClearedTunnel ? ALEX_MIN_TARGET_DISTANCE : 0.25D;
        if (distance <= stopDistance) {
            return;
        }

        // The step never overshoots the stop distance. Example: 3.21 from the cleared target with
        // stop 3.2 gives a step of 0.01, ending exactly at 3.2.
        double step = Math.min(ALEX_STEP_PER_TICK, distance - stopDistance);
        Vec3 next = current.m_82549_(toTarget.m_82541_().m_82490_(step));
        // Tries the same height, then one up, then one down. If none has an open body over a
        // floor, Alex stays put and no step-sound distance is used up.
        Vec3 standableNext = findAlexStep(level, next);
        if (standableNext != null) {
            alex.m_6034_(standableNext.f_82479_, standableNext.f_82480_, standableNext.f_82481_);
            // The approaching sound plays once per scene, on Alex's first successful move.
            if (!scene.approachingSoundPlayed) {
                scene.approachingSoundPlayed = true;
                level.m_5594_(null, alex.m_20183_(), ModSounds.STRIP_MINING_TRAP_APPROACHING.get(), SoundSource.AMBIENT, 2.0F, 1.0F);
                trace(player, "alex_approaching_sound", "alexId={} pos={}", scene.alexId, alex.m_20183_());
            }
            scene.alexStepSoundLeft -= step;
            if (scene.alexStepSoundLeft <= 0.0D) {
                playAlexStepSound(level, alex);
                scene.alexStepSoundLeft = ALEX_STEP_SOUND_DISTANCE;
            }
        }
    }

    /**
     * 0.88 is about 28 degrees off the look direction. Past that test, a block-collision ray from
     * eye to eye, ignoring fluids, must reach the target with nothing in the way. Coinciding eyes
     * count as looking.
     */
    private static boolean isPlayerLookingAt(ServerPlayer player, Entity target) {
        Vec3 toTarget = target.m_146892_().m_82546_(player.m_146892_());
        if (toTarget.m_82556_() < 1.0E-6D) {
            return true;
        }
        double dot = player.m_20252_(1.0F).m_82541_().m_82526_(toTarget.m_82541_());
        if (dot < 0.88D) {
            return false;
        }

        ClipContext ctx = new ClipContext(
                player.m_146892_(),
                target.m_146892_(),
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                player
        );
        return player.m_9236_().m_45547_(ctx).m_6662_() == HitResult.Type.MISS;
    }

    private static void tickCaveDwellerSpottedCue(ServerLevel level, ServerPlayer player, Scene scene) {
        // One-time cue for CAVE_DWELLER roadblocks only: the first time the player looks at it,
        // its AI is re-enabled and the spotted sound plays.
        if (scene.caveDwellerSpottedSoundPlayed || scene.roadblockType != RoadblockType.CAVE_DWELLER) {
            return;
        }
        Entity roadblock = level.m_8791_(scene.roadblockId);
        if (roadblock == null || !isPlayerLookingAt(player, roadblock)) {
            return;
        }

        scene.caveDwellerSpottedSoundPlayed = true;
        if (roadblock instanceof Mob caveDweller) {
            caveDweller.m_21557_(false);
        }
        level.m_5594_(null, roadblock.m_20183_(), ModSounds.STRIP_MINING_TRAP_CAVE_DWELLER_SPOTTED.get(), SoundSource.AMBIENT, 2.0F, 1.0F);
        trace(player, "cave_dweller_spotted_sound", "roadblockId={} pos={}", scene.roadblockId, roadblock.m_20183_());
    }

    private static boolean isPlayerLookingAt(ServerLevel level, ServerPlayer player, UUID entityId) {
        // A null id or an entity not found in this level counts as not looking.
        if (entityId == null) {
            return false;
        }
        Entity entity = level.m_8791_(entityId);
        return entity != null && isPlayerLookingAt(player, entity);
    }

    private static boolean canAlexStandAt(ServerLevel level, Vec3 pos) {
        // Uses the block containing the point as the feet cell, needing 2 open blocks over a real
        // floor.
        BlockPos feet = BlockPos.m_274561_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        return isBodyOpen(level, feet) && hasFloor(level, feet.m_7495_());
    }

    private static Vec3 findAlexStep(ServerLevel level, Vec3 next) {
        if (canAlexStandAt(level, next)) {
            return next;
        }
        Vec3 upOne = next.m_82520_(0.0D, 1.0D, 0.0D);
        if (canAlexStandAt(level, upOne)) {
            return upOne;
        }
        Vec3 downOne = next.m_82520_(0.0D, -1.0D, 0.0D);
        if (canAlexStandAt(level, downOne)) {
            return downOne;
        }
        return null;
    }

    private static boolean isPlayerAtEscapeEnd(ServerPlayer player, Scene scene) {
        // Projects the player's offset from escapeStart's floor centre onto escapeDir. At least 16
        // of the 18 blocks along counts, with up to 2.5 blocks sideways and 4 blocks of height
        // difference from floorY. Example: a player 16 blocks along escapeDir gives along 16 and
        // passes.
        Vec3 rel = player.m_20182_().m_82546_(Vec3.m_82539_(scene.escapeStart));
        Vec3 dir = directionVec(scene.escapeDir);
        double along = rel.m_82526_(dir);
        if (along < ESCAPE_LENGTH - 2) {
            return false;
        }
        Vec3 side = rel.m_82546_(dir.m_82490_(along));
        return Math.abs(side.f_82479_) <= 2.5D && Math.abs(side.f_82481_) <= 2.5D && Math.abs(player.m_20186_() - scene.floorY) <= 4.0D;
    }

    private static void finish(MinecraftServer server, ServerPlayer player, Scene scene) {
        // Applies two hidden status effects (100 and 60 ticks, level 0, ambient and visible
        // false), discards the scene entities, and then teleports.
        trace(player, "finish_start", "escapeStart={} destinationPreference={}", scene.escapeStart, server.m_129880_(deepVoidDim()) != null ? "DEEP_VOID" : "END");
        player.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 100, 0, false, false));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 60, 0, false, false));
        cleanup(server, scene);
        // The End is tried only when the deep void is missing. Completion is marked only when one
        // of the teleports ran.
        boolean teleported = teleportToDeepVoid(server, player) || teleportToEnd(server, player);
        if (teleported) {
            EventDirector.markStripMiningTrapCompleted(player);
            EventSigns.markTrapEscaped(player);
        }
    }

    private static boolean teleportToDeepVoid(MinecraftServer server, ServerPlayer player) {
        ServerLevel deepVoid = server.m_129880_(deepVoidDim());
        if (deepVoid == null) {
            return false;
        }
        // Uses the dimension's shared spawn position, or (0,80,0) only if that is null.
        BlockPos center = deepVoid.m_220360_();
        if (center == null) {
            center = new BlockPos(0, 80, 0);
        }
        prepareSafePlatform(deepVoid, center);
        teleport(player, deepVoid, center);
        placeDestinationSignIfMissing(deepVoid, center);
        trace(player, "teleported", "destination=DEEP_VOID pos={}", center);
        return true;
    }

    private static boolean teleportToEnd(MinecraftServer server, ServerPlayer player) {
        ServerLevel end = server.m_129880_(Level.f_46430_);
        if (end == null) {
            return false;
        }
        // The End fallback always uses the fixed point (100,50,0).
        BlockPos center = new BlockPos(100, 50, 0);
        prepareSafePlatform(end, center);
        teleport(player, end, center);
        placeDestinationSignIfMissing(end, center);
        trace(player, "teleported", "destination=END pos={}", center);
        return true;
    }

    /**
     * Fills only replaceable blocks in a 5×5 square at center's height, so existing solid ground
     * stays. It clears two blocks of headroom above center and clears the sign cell unless it
     * already holds the marked sign.
     */
    private static void prepareSafePlatform(ServerLevel level, BlockPos center) {
        BlockPos destinationSignPos = destinationSignPos(center);
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                BlockPos floor = center.m_7918_(dx, 0, dz);
                if (level.m_8055_(floor).m_247087_()) {
                    level.m_7731_(floor, Blocks.f_50080_.m_49966_(), 3);
                }
            }
        }
        level.m_7731_(center.m_7494_(), Blocks.f_50016_.m_49966_(), 3);
        level.m_7731_(center.m_6630_(2), Blocks.f_50016_.m_49966_(), 3);
        if (!isDestinationMessageSign(level, destinationSignPos)) {
            level.m_7731_(destinationSignPos, Blocks.f_50016_.m_49966_(), 3);
        }
    }

    /**
     * Places the sign only when the marked one is not already there, so repeated arrivals keep a
     * single sign.
     */
    private static void placeDestinationSignIfMissing(ServerLevel level, BlockPos center) {
        BlockPos signPos = destinationSignPos(center);
        if (isDestinationMessageSign(level, signPos)) {
            return;
        }

        BlockState signState = Blocks.f_50095_.m_49966_().m_61124_(StandingSignBlock.f_56987_, 0);
        level.m_7731_(signPos, signState, 3);
        if (level.m_7702_(signPos) instanceof SignBlockEntity sign) {
            // The marker goes into the block entity's persistent data, and setChanged flags the
            // block entity for saving so the marker survives.
            sign.getPersistentData().m_128379_(DESTINATION_SIGN_MARKER, true);
            sign.m_6596_();
            SignTextWriter.setLinesAndSync(
                    level,
                    signPos,
                    signState,
                    sign,
                    Component.m_237113_("What will you"),
                    Component.m_237113_("do now?"),
                    Component.m_237119_(),
                    Component.m_237119_()
            );
        }
    }

    private static boolean isDestinationMessageSign(ServerLevel level, BlockPos pos) {
        return level.m_7702_(pos) instanceof SignBlockEntity sign && sign.getPersistentData().m_128471_(DESTINATION_SIGN_MARKER);
    }

    private static BlockPos destinationSignPos(BlockPos center) {
        // Two blocks north of center and one up, on the platform's north row, level with the
        // player's feet.
        return center.m_5484_(Direction.NORTH, 2).m_7494_();
    }

    private static void teleport(ServerPlayer player, ServerLevel destination, BlockPos center) {
        // Clears velocity and fall distance before the cross-dimension teleport, then lands the
        // player one block above center's block at the block centre, facing south.
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0.0F;
        player.m_8999_(destination, center.m_123341_() + 0.5D, center.m_123342_() + 1.0D, center.m_123343_() + 0.5D, Direction.SOUTH.m_122435_(), 0.0F);
    }

    private static void cleanup(MinecraftServer server, Scene scene) {
        // Discards the scene's Alex, roadblock and fake miner if present. Changed blocks are left
        // as they are, and the ACTIVE entry is left for the caller to remove.
        ServerLevel level = server.m_129880_(scene.dimension);
        if (level == null) {
            return;
        }
        ServerPlayer player = server.m_6846_().m_11259_(scene.playerId);
        if (player != null) {
            trace(player, "cleanup", "revealed={} ticks={} alexId={} roadblockId={}", scene.revealed, scene.ticks, scene.alexId, scene.roadblockId);
        }
        discard(level, scene.alexId);
        discard(level, scene.roadblockId);
        discard(level, scene.fakeMinerId);
    }

    private static void discard(ServerLevel level, UUID id) {
        // A null id or an entity no longer in this level is skipped.
        if (id == null) {
            return;
        }
        Entity entity = level.m_8791_(id);
        if (entity != null) {
            entity.m_146870_();
        }
    }

    /**
     * Must cover every cell that stageRevealWall, carveChamber, sealChamber and openEscapePath can
     * write, because those methods do not re-check blocks one by one. The fake-mining lane is
     * checked separately in prepareFakeMiningLane. Example: width 1 and height 2 give 2 wall
     * cells, 5 × 3 × 4 = 60 chamber cells and 18 × 10 = 180 corridor cells, 242 in all.
     */
    private static List<BlockPos> plannedMutationPositions(Scene scene) {
        List<BlockPos> positions = new ArrayList<>();
        Direction left = scene.forward.m_122428_();

        BlockPos revealBase = scene.revealWallBase();
        for (int w = -scene.rightExtent; w <= scene.leftExtent; w++) {
            BlockPos column = revealBase.m_5484_(left, w);
            for (int h = 0; h < scene.tunnelHeight; h++) {
                positions.add(column.m_6630_(h));
            }
        }

        // The chamber entry is one column wider than the tunnel on each side to include the side
        // walls, plus the floor row and 3 cells of height.
        for (int d = CHAMBER_START; d < CHAMBER_START + CHAMBER_DEPTH; d++) {
            BlockPos center = scene.origin().m_5484_(scene.forward, d);
            for (int w = -scene.rightExtent - 1; w <= scene.leftExtent + 1; w++) {
                BlockPos column = center.m_5484_(left, w);
                positions.add(column.m_7495_());
                for (int h = 0; h < CHAMBER_HEIGHT; h++) {
                    positions.add(column.m_6630_(h));
                }
            }
        }

        // Each corridor step lists its floor, 3 body cells and 3 cells on each side wall.
        for (int d = 0; d < ESCAPE_LENGTH; d++) {
            BlockPos center = scene.escapeStart.m_5484_(scene.escapeDir, d);
            positions.add(center.m_7495_());
            for (int h = 0; h < ESCAPE_HEIGHT; h++) {
                positions.add(center.m_6630_(h));
            }
            Direction escapeLeft = scene.escapeDir.m_122428_();
            for (Direction side : new Direction[] {escapeLeft, escapeLeft.m_122424_()}) {
                BlockPos wall = center.m_121945_(side);
                for (int h = 0; h < ESCAPE_HEIGHT; h++) {
                    positions.add(wall.m_6630_(h));
                }
            }
        }
        return positions;
    }

    private static boolean isSafeToMutate(ServerLevel level, BlockPos pos) {
        return unsafeMutationReason(level, pos) == null;
    }

    private static String unsafeMutationReason(ServerLevel level, BlockPos pos) {
        // Checked in order: any fluid or liquid block, any block entity, a chest, then the
        // SPAWNER, BEDROCK and PORTAL blocks. The first match gives the reason and null means the
        // cell may change.
        BlockState state = level.m_8055_(pos);
        if (!state.m_60819_().m_76178_() || state.m_60734_() instanceof LiquidBlock) {
            return "FLUID";
        }
        if (level.m_7702_(pos) != null) {
            return "BLOCK_ENTITY";
        }
        if (state.m_60734_() instanceof ChestBlock) {
            return "CHEST_BLOCK";
        }
        if (state.m_60713_(Blocks.f_50085_)) {
            return "SPAWNER";
        }
        if (state.m_60713_(Blocks.f_50752_)) {
            return "BEDROCK";
        }
        if (state.m_60713_(Blocks.f_50258_) || state.m_60713_(Blocks.f_50257_) || state.m_60713_(Blocks.f_50142_)) {
            return "PORTAL";
        }
        return null;
    }

    private static boolean canStageRevealWall(ServerLevel level, Scene scene) {
        // Every cell of the reveal wall, across the measured width and height, must pass the
        // mutation check.
        BlockPos base = scene.revealWallBase();
        Direction left = scene.forward.m_122428_();
        for (int w = -scene.rightExtent; w <= scene.leftExtent; w++) {
            BlockPos column = base.m_5484_(left, w);
            for (int h = 0; h < scene.tunnelHeight; h++) {
                if (!isSafeToMutate(level, column.m_6630_(h))) {
                    return false;
                }
            }
        }
        return true;
    }

    private static void stageRevealWall(ServerLevel level, Scene scene) {
        BlockPos base = scene.revealWallBase();
        // One wall block is chosen per staging and placed only in open cells, so solid blocks
        // already in the wall stay as they are.
        BlockState wall = localWallBlock(level, scene, base);
        Direction left = scene.forward.m_122428_();
        for (int w = -scene.rightExtent; w <= scene.leftExtent; w++) {
            BlockPos column = base.m_5484_(left, w);
            for (int h = 0; h < scene.tunnelHeight; h++) {
                BlockPos pos = column.m_6630_(h);
                if (isOpen(level, pos)) {
                    level.m_7731_(pos, wall, 3);
                }
            }
        }
    }

    /**
     * Copies the first sample that is loaded, solid, fluid-free and has no block entity, so the
     * staged wall matches the nearby rock. The samples are the wall base's two sides, the cells
     * below and two above it, and the origin's two sides. Otherwise wallBlock(floorY).
     */
    private static BlockState localWallBlock(ServerLevel level, Scene scene, BlockPos base) {
        Direction left = scene.forward.m_122428_();
        BlockPos[] samples = new BlockPos[] {
                base.m_121945_(left),
                base.m_121945_(left.m_122424_()),
                base.m_7495_(),
                base.m_6630_(2),
                scene.origin().m_121945_(left),
                scene.origin().m_121945_(left.m_122424_())
        };
        for (BlockPos sample : samples) {
            if (!level.m_46749_(sample)) {
                continue;
            }
            BlockState state = level.m_8055_(sample);
            if (state.m_60795_() || state.m_247087_()) {
                continue;
            }
            if (state.m_60819_().m_76178_() && level.m_7702_(sample) == null && !state.m_60812_(level, sample).m_83281_()) {
                return state;
            }
        }
        return wallBlock(scene.floorY);
    }

    private static void confine(ServerPlayer player, Scene scene) {
        // Only acts in the scene's dimension. An in-bounds player refreshes lastSafePos; otherwise
        // they are snapped back there with velocity and fall distance cleared.
        // EscalatedSigns.trapped runs on the first snap of each scene only.
        if (!player.m_9236_().m_46472_().equals(scene.dimension)) {
            return;
        }
        if (isConfinedPos(scene, player.m_20183_())) {
            scene.lastSafePos = player.m_20182_();
            return;
        }
        Vec3 back = scene.lastSafePos;
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0.0F;
        player.m_6021_(back.f_82479_, back.f_82480_, back.f_82481_);
        if (!scene.toldNoWayOut) {
            scene.toldNoWayOut = true;
            EscalatedSigns.trapped(player);
        }
    }

    static boolean isConfinedPos(Scene scene, BlockPos feet) {
        TrapCoords c = TrapCoords.of(scene.origin(), scene.forward, feet);
        // Before the reveal the box spans forward offsets -2 to 0; after it, up to 6, taking in
        // the chamber. Width follows the measured extents and height the tunnel height. Example:
        // before the reveal, feet one block ahead of origin give d 1 and are outside.
        int maxD = scene.revealed ? CHAMBER_START + CHAMBER_DEPTH - 1 : 0;
        boolean inTunnel = c.d() >= -CONFINE_BACK && c.d() <= maxD
                && c.w() >= -scene.rightExtent && c.w() <= scene.leftExtent
                && c.dy() >= 0 && c.dy() < scene.tunnelHeight;
        // Once the escape opens, the single-column corridor, 18 long and 3 high, is allowed as
        // well.
        if (!inTunnel && scene.escapeOpened) {
            TrapCoords e = TrapCoords.of(scene.escapeStart, scene.escapeDir, feet);
            return e.d() >= 0 && e.d() < ESCAPE_LENGTH && e.w() == 0 && e.dy() >= 0 && e.dy() < ESCAPE_HEIGHT;
        }
        return inTunnel;
    }

    static boolean bordersChamber(Scene scene, BlockPos pos) {
        // A block inside the chamber is not a border. Any block sharing a face with the interior
        // is, including the one at forward offset 1 in front of the chamber.
        if (isChamberInterior(scene, pos)) {
            return false;
        }
        for (Direction dir : Direction.values()) {
            if (isChamberInterior(scene, pos.m_121945_(dir))) {
                return true;
            }
        }
        return false;
    }

    private static boolean isChamberInterior(Scene scene, BlockPos pos) {
        // Interior means forward offsets 2 to 6, the measured width and the measured tunnel
        // height.
        TrapCoords c = TrapCoords.of(scene.origin(), scene.forward, pos);
        return c.d() >= CHAMBER_START && c.d() < CHAMBER_START + CHAMBER_DEPTH
                && c.w() >= -scene.rightExtent && c.w() <= scene.leftExtent
                && c.dy() >= 0 && c.dy() < scene.tunnelHeight;
    }

    private static void crumbleRevealWall(ServerLevel level, Scene scene) {
        // Clears the prompt sign first when a sign block entity is still there. Then it breaks
        // each solid, safe wall cell without drops.
        if (level.m_7702_(scene.promptSignPos()) instanceof SignBlockEntity) {
            level.m_7731_(scene.promptSignPos(), Blocks.f_50016_.m_49966_(), 3);
        }
        BlockPos base = scene.revealWallBase();
        Direction left = scene.forward.m_122428_();
        for (int w = -scene.rightExtent; w <= scene.leftExtent; w++) {
            for (int h = 0; h < scene.tunnelHeight; h++) {
                BlockPos pos = base.m_5484_(left, w).m_6630_(h);
                if (!isOpen(level, pos) && isSafeToMutate(level, pos)) {
                    level.m_46961_(pos, false);
                }
            }
        }
    }

    // Position relative to an origin: d along forward, w toward the left side, dy upward.
    record TrapCoords(int d, int w, int dy) {
        /**
         * Projects the horizontal offset onto forward and onto forward turned counterclockwise.
         * Example: forward NORTH makes left WEST, so an offset of (-1, 0, -3) gives d 3 and w 1.
         */
        static TrapCoords of(BlockPos origin, Direction forward, BlockPos pos) {
            Direction left = forward.m_122428_();
            int dx = pos.m_123341_() - origin.m_123341_();
            int dz = pos.m_123343_() - origin.m_123343_();
            return new TrapCoords(
                    dx * forward.m_122429_() + dz * forward.m_122431_(),
                    dx * left.m_122429_() + dz * left.m_122431_(),
                    pos.m_123342_() - origin.m_123342_());
        }
    }
    /**
     * Reports only the bottom two cells of the central wall column, for logs.
     */
    private static String revealWallState(ServerLevel level, Scene scene) {
        BlockPos base = scene.revealWallBase();
        return "feet=" + blockKey(level, base)
                + ",head=" + blockKey(level, base.m_7494_());
    }

    /**
     * Returns "unloaded" without reading the block when the position is not loaded.
     */
    private static String blockKey(ServerLevel level, BlockPos pos) {
        if (!level.m_46749_(pos)) {
            return "unloaded";
        }
        ResourceLocation key = BuiltInRegistries.f_256975_.m_7981_(level.m_8055_(pos).m_60734_());
        return key == null ? "unknown" : key.toString();
    }

    /**
     * Always returns a failure. It logs only when tracing and the player is non-null, prepending
     * the reason so it fills the leading "reason={}" placeholder.
     */
    private static ScanResult reject(ServerPlayer player, boolean traceFailures, String reason, String detail, Object... args) {
        if (traceFailures && player != null) {
            trace(player, "plan_reject", "reason={} " + detail, prepend(reason, args));
        }
        return ScanResult.failure(reason);
    }

    private static Object[] prepend(Object first, Object[] rest) {
        Object[] out = new Object[rest.length + 1];
        out[0] = first;
        System.arraycopy(rest, 0, out, 1, rest.length);
        return out;
    }

    private static void trace(ServerPlayer player, String stage, String detail, Object... args) {
        // With no args the detail is logged unchanged, so literal braces remain. Otherwise SLF4J's
        // MessageFormatter fills the {} placeholders in order.
        String rendered = args.length == 0 ? detail : MessageFormatter.arrayFormat(detail, args).getMessage();
        AlexHorrorMod.LOGGER.info("[StripMiningTrapTrace] stage={} player={} pos={} {}",
                stage,
                player == null ? "null" : player.m_6302_(),
                player == null ? "null" : player.m_20183_(),
                rendered);
    }

    private static String fmt(double value) {
        // Locale.ROOT keeps the decimal point a '.' whatever the default locale.
        return String.format(Locale.ROOT, "%.2f", value);
    }

    private static void ensureFloor(ServerLevel level, BlockPos pos) {
        // Only an open cell gets a floor block; an existing solid floor is kept.
        if (isOpen(level, pos)) {
            level.m_7731_(pos, floorBlock(pos.m_123342_()), 3);
        }
    }

    private static void setAir(ServerLevel level, BlockPos pos) {
        // Skips cells already air, so unchanged blocks are not rewritten.
        if (!level.m_8055_(pos).m_60795_()) {
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        }
    }

    private static boolean placeRedstoneTorch(ServerLevel level, BlockPos center, Direction escapeDir) {
        // Needs open space one above the corridor floor. It tries the two sideways facings and
        // places the first whose state can survive there.
        BlockPos torch = center.m_7494_();
        if (!isOpen(level, torch)) {
            return false;
        }
        Direction left = escapeDir.m_122428_();
        Direction right = escapeDir.m_122427_();
        for (Direction facing : new Direction[] {left, right}) {
            BlockState state = Blocks.f_50123_.m_49966_().m_61124_(WallTorchBlock.f_58119_, facing);
            if (state.m_60710_(level, torch)) {
                level.m_7731_(torch, state, 3);
                return true;
            }
        }
        return false;
    }

    /**
     * floorBlock and wallBlock map y the same way: one block at or below y 0, another above.
     * Callers pass the scene's floor level, not each cell's height.
     */
    private static BlockState floorBlock(int y) {
        return y <= 0 ? Blocks.f_152550_.m_49966_() : Blocks.f_50069_.m_49966_();
    }

    private static BlockState wallBlock(int y) {
        return y <= 0 ? Blocks.f_152550_.m_49966_() : Blocks.f_50069_.m_49966_();
    }

    /**
     * Two stacked open cells, the space a player's body needs.
     */
    private static boolean isBodyOpen(ServerLevel level, BlockPos pos) {
        return isOpen(level, pos) && isOpen(level, pos.m_7494_());
    }

    /**
     * Unloaded cells count as closed. Air, replaceable blocks and blocks with no collision shape,
     * such as torches, count as open.
     */
    private static boolean isOpen(ServerLevel level, BlockPos pos) {
        if (!level.m_46749_(pos)) {
            return false;
        }
        BlockState state = level.m_8055_(pos);
        return state.m_60795_() || state.m_247087_() || state.m_60812_(level, pos).m_83281_();
    }

    /**
     * A floor must be loaded, not air, not replaceable, fluid-free and have a collision shape.
     */
    private static boolean hasFloor(ServerLevel level, BlockPos pos) {
        if (!level.m_46749_(pos)) {
            return false;
        }
        BlockState state = level.m_8055_(pos);
        return !state.m_60795_() && !state.m_247087_() && state.m_60819_().m_76178_() && !state.m_60812_(level, pos).m_83281_();
    }

    private static void playAlexStepSound(ServerLevel level, AlexEntity alex) {
        // Uses the step sound of the block under Alex, quieter and lower-pitched than normal.
        BlockPos below = alex.m_20183_().m_7495_();
        BlockState state = level.m_8055_(below);
        SoundType sound = state.getSoundType(level, below, alex);
        level.m_6263_(null, alex.m_20185_(), alex.m_20186_(), alex.m_20189_(), sound.m_56776_(), SoundSource.HOSTILE, 0.42F, 0.72F);
    }

    private static void faceEntityAt(Entity entity, Vec3 target) {
        // Also sets the previous-tick yaw and pitch so clients snap to the new angle instead of
        // sweeping to it. Mobs get their head and body rotation fields set the same way.
        float yaw = yawToward(entity.m_20182_(), target);
        entity.m_146922_(yaw);
        entity.f_19859_ = yaw;
        entity.m_146926_(0.0F);
        entity.f_19860_ = 0.0F;
        if (entity instanceof Mob mob) {
            mob.m_5616_(yaw);
            mob.f_20886_ = yaw;
            mob.f_20883_ = yaw;
            mob.f_20884_ = yaw;
        }
    }

    private static float yawToward(Vec3 from, Vec3 to) {
        // Yaw in degrees from atan2(-dx, dz). Example: a target due south (+z) gives 0 and one due
        // west (-x) gives 90.
        Vec3 direction = to.m_82546_(from);
        return (float) (Mth.m_14136_(-direction.f_82479_, direction.f_82481_) * (180.0D / Math.PI));
    }

    private static Vec3 directionVec(Direction direction) {
        // Unit horizontal vector of a direction's x and z steps.
        return new Vec3(direction.m_122429_(), 0.0D, direction.m_122431_()).m_82541_();
    }

    private enum RoadblockType {
        CAVE_DWELLER,
        A_HAPPY
    }

    /**
     * Result of the companion search: the companion's UUID or null, plus a log summary.
     */
    private record CompanionScan(UUID companionId, String details) {
    }

    /**
     * blocked is true when a player stands between the companion and domain radii.
     */
    private record OutsideWitnessScan(boolean blocked, String details) {
    }

    /**
     * success carries a Scene; failure carries only a reason code.
     */
    private record ScanResult(boolean success, String reason, Scene scene) {
        private static ScanResult success(Scene scene) {
            return new ScanResult(true, "", scene);
        }

        private static ScanResult failure(String reason) {
            return new ScanResult(false, reason, null);
        }
    }

    /**
     * A direction with a valid tunnel and an Alex spawn; DirectionSearch wraps it, or null with a
     * reason code.
     */
    private record DirectionPlan(Direction forward, StripMineScan tunnelScan, BlockPos alexSpawn) {
    }

    private record DirectionSearch(DirectionPlan plan, String reason, String details) {
    }

    private record StripMineScan(boolean valid, int samples, int tight, String details) {
    }

    private record TunnelShape(int leftExtent, int rightExtent, int height) {
    }

    /**
     * failedPos and reason describe the first unsafe cell; scanned counts cells checked, including
     * that one.
     */
    private record MutationScan(boolean safe, BlockPos failedPos, String reason, int scanned) {
    }
    /**
     * Final fields fix the geometry chosen at planning or re-anchor time. The remaining fields are
     * runtime state written by the tick loop and the event handlers. A re-anchor builds a new
     * Scene and copies only alexId and ticks into it.
     */
    static final class Scene {
        private final UUID playerId;
        private final UUID companionId;
        private final ResourceKey<Level> dimension;
        private final RoadblockType roadblockType;
        private final Direction forward;
        private final Direction fakeDir;
        private final Direction escapeDir;
        private final int floorY;
        private final BlockPos chamberCenter;
        private final BlockPos escapeStart;
        private final BlockPos alexSpawn;
        private final int leftExtent;
        private final int rightExtent;
        private final int tunnelHeight;
        /**
         * UUIDs of spawned entities; null until spawned, and cleanup skips nulls.
         */
        private UUID alexId;
        private UUID roadblockId;
        private UUID fakeMinerId;
        /**
         * Null until prepareFakeMiningLane runs; fakeMinerPos and fakeMiningTarget fall back to
         * origin.
         */
        private BlockPos fakeMiningAnchor;
        private int fakeMiningWallDistance;
        /**
         * Column currently being dug, counted from the anchor along fakeDir. It falls from 6
         * toward fakeMiningWallDistance.
         */
        private int fakeMiningDistance;
        private int fakeMiningBlockTicks;
        private boolean fakeMiningUpperBlock;
        /**
         * Pre-reveal it counts from start, or is carried over through a re-anchor; reveal resets
         * it to 0.
         */
        private int ticks;
        private boolean revealed;
        private boolean alexSpotted;
        private boolean prepared;
        private int preparedAtTick;
        /**
         * Null until preparation; confine refreshes it on every in-bounds tick.
         */
        private Vec3 lastSafePos;
        private boolean toldNoWayOut;
        private boolean alexClearedTunnel;
        private Direction alexPostTunnelDirection;
        private boolean escapeOpened;
        private boolean promptSignAttempted;
        private boolean promptSignPlaced;
        private boolean fakeMiningLogged;
        private boolean approachingSoundPlayed;
        private boolean caveDwellerSpottedSoundPlayed;
        /**
         * Distance left before the next step sound, refilled to 0.85 after each one.
         */
        private double alexStepSoundLeft = ALEX_STEP_SOUND_DISTANCE;

        Scene(UUID playerId, UUID companionId, ResourceKey<Level> dimension, RoadblockType roadblockType, Direction forward, Direction fakeDir, Direction escapeDir, int floorY,
              BlockPos chamberCenter, BlockPos escapeStart, BlockPos alexSpawn, int leftExtent, int rightExtent, int tunnelHeight) {
            this.playerId = playerId;
            this.companionId = companionId;
            this.dimension = dimension;
            this.roadblockType = roadblockType;
            this.forward = forward;
            this.fakeDir = fakeDir;
            this.escapeDir = escapeDir;
            this.floorY = floorY;
            this.chamberCenter = chamberCenter;
            this.escapeStart = escapeStart;
            this.alexSpawn = alexSpawn;
            this.leftExtent = leftExtent;
            this.rightExtent = rightExtent;
            this.tunnelHeight = tunnelHeight;
        }

        /**
         * Gives back the planning block, since chamberCenter was placed CHAMBER_DEPTH blocks
         * forward of it.
         */
        private BlockPos origin() {
            return chamberCenter.m_5484_(forward.m_122424_(), CHAMBER_DEPTH);
        }

        private BlockPos revealWallBase() {
            return origin().m_5484_(forward, REVEAL_WALL_DISTANCE);
        }

        /**
         * One block above the origin, in front of the reveal wall's upper cell.
         */
        private BlockPos promptSignPos() {
            return revealWallBase().m_121945_(forward.m_122424_()).m_7494_();
        }

        private BlockPos fakeMinerPos() {
            BlockPos anchor = fakeMiningAnchor == null ? origin() : fakeMiningAnchor;
            return anchor.m_5484_(fakeDir, FAKE_MINER_DISTANCE);
        }

        /**
         * The lower block of the current column, or the one above it once fakeMiningUpperBlock is
         * set.
         */
        private BlockPos fakeMiningTarget() {
            BlockPos anchor = fakeMiningAnchor == null ? origin() : fakeMiningAnchor;
            BlockPos lower = anchor.m_5484_(fakeDir, fakeMiningDistance);
            return fakeMiningUpperBlock ? lower.m_7494_() : lower;
        }

        private int fakeSideExtent() {
            // The measured extent on the side the fake miner digs from.
            return fakeDir == forward.m_122428_() ? leftExtent : rightExtent;
        }

        private int tunnelWidth() {
            // Example: extents 1 and 0 give a width of 2.
            return leftExtent + rightExtent + 1;
        }
    }
}
