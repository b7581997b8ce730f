/*
 * Runs a scripted bedside scare for sleeping players when the from_the_caves mod is loaded. A scan
 * finds a standing spot near the player's bed, an AlexEntity is spawned there, held still for a
 * stare, then walked slowly toward the bed while facing the player. If the player stops sleeping
 * before the scene times out, a pale-demon drag starts instead. Each server tick end runs armed
 * debug waits, then active scenes, then a throttled natural roll, all sharing static maps keyed by
 * player UUID.
 */
package com.example.alexhorror.integration;

import com.example.alexhorror.AlexHorrorMod;
import com.example.alexhorror.ControllerResult;
import com.example.alexhorror.ServerScopedState;
import com.example.alexhorror.entity.AlexEntity;
import com.example.alexhorror.registry.ModEntities;
import com.example.alexhorror.registry.ModSounds;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Registration on the FORGE bus is what delivers server tick and logout events to the two static
 * handlers; the class keeps no instance state.
 */
@Mod.EventBusSubscriber(modid = "alexhorror", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class FromTheCavesBillySleepController {
    private static final String FROM_THE_CAVES_MODID = "from_the_caves";
    /**
     * Natural rolls run on one server tick in every 20, so a sleep that starts and ends between
     * two scans gets no roll.
     */
    private static final int NATURAL_CHECK_INTERVAL_TICKS = 20;
    /**
     * Each sleep session gets at most one roll, so this is the chance per sleep, not per scan.
     */
    private static final double NATURAL_CHANCE_PER_SLEEP = 0.12D;
    /**
     * 20 min × 60 s × 20 ticks × 7 = 168,000 ticks, seven 24,000-tick days of level game time.
     */
    private static final long PLAYER_COOLDOWN_TICKS = 20L * 60L * 20L * 7L;
    /**
     * Converted to ticks when arming: 180 × 20 = 3,600 ticks.
     */
    private static final int DEBUG_WAIT_SECONDS = 180;
    /**
     * Alex is pinned to the spawn point while the scene tick count is below this.
     */
    private static final int STARE_TICKS = 45;
    /**
     * 260 ticks; with 45 ticks of stare this leaves about 215 walking ticks, about 7.5 blocks at
     * 0.035 per tick.
     */
    private static final int MAX_SCENE_TICKS = 20 * 13;
    private static final double WALK_SPEED_PER_TICK = 0.035D;
    /**
     * About 0.85 / 0.035 ≈ 24.3, so a step sound plays on every 25th walking tick.
     */
    private static final double STEP_SOUND_DISTANCE = 0.85D;
    /**
     * Both the scan and the drag look this id up, so a missing entity type blocks the scene as
     * well as the drag.
     */
    private static final ResourceLocation PALE_DEMON_SHADOW_ID =
            new ResourceLocation("from_the_caves", "fromthecavesshadow");
    public static final String STAGED_BY_ALEX = "alexhorror_staged_by_alex";

    /**
     * At most one running scene per player UUID; entries leave when the scene times out, the
     * player logs out, dies or wakes, or Alex can no longer be found.
     */
    private static final Map<UUID, Scene> ACTIVE = new HashMap<>();
    /**
     * Maps player UUID to the level game time before which natural and non-bypassed starts are
     * refused.
     */
    private static final Map<UUID, Long> COOLDOWN_UNTIL = ServerScopedState.clearedOnServerStop(new HashMap<>());
    /**
     * Armed debug triggers: the dimension the player armed in and the last game tick the arm stays
     * valid.
     */
    private static final Map<UUID, DebugWait> DEBUG_WAITING = new HashMap<>();
    /**
     * True once the current sleep session has used its roll; reset to false on any scan that sees
     * the player awake.
     */
    private static final Map<UUID, Boolean> SLEEP_SEEN = new HashMap<>();
    /**
     * Counts server ticks since the last natural scan; shared by all players.
     */
    private static int naturalScanTick;

    private FromTheCavesBillySleepController() {
    }

    public static boolean isFromTheCavesLoaded() {
        return ModList.get().isLoaded(FROM_THE_CAVES_MODID);
    }

    /**
     * Runs the full scan but spawns nothing and checks neither the cooldown nor whether a scene is
     * already running.
     */
    public static boolean canTrigger(ServerPlayer player) {
        return findPlan(player).success();
    }

    /**
     * Debug start with the cooldown neither checked nor written; it still fails unless the player
     * is sleeping and the scan succeeds.
     */
    public static ControllerResult forceTrigger(ServerPlayer player) {
        return start(player, true, true);
    }

    /**
     * Skips the Alex scene entirely and goes straight to the drag.
     */
    public static ControllerResult forcePaleDemonDrag(ServerPlayer player) {
        if (!isFromTheCavesLoaded()) {
            return ControllerResult.failure("FROM_THE_CAVES_NOT_LOADED");
        }
        return startPaleDemonDrag(player);
    }

    /**
     * An already sleeping player starts at once. Otherwise the arm is stored and fired later by
     * tickDebugWaits; arming again replaces the earlier wait.
     */
    public static ControllerResult armDebugSleepTrigger(ServerPlayer player) {
        if (player == null || !(player.m_9236_() instanceof ServerLevel level)) {
            return ControllerResult.failure("NOT_SERVER_LEVEL");
        }
        if (!isFromTheCavesLoaded()) {
            return ControllerResult.failure("FROM_THE_CAVES_NOT_LOADED");
        }
        if (player.m_5803_()) {
            return forceTrigger(player);
        }
        // Example: armed at game time 1,000, the wait stays valid through tick 4,600.
        DEBUG_WAITING.put(player.m_20148_(), new DebugWait(level.m_46472_(), level.m_46467_() + DEBUG_WAIT_SECONDS * 20L));
        return ControllerResult.success();
    }

    /**
     * Only reports map sizes; "branch" is the server's mod name, or "no-server" when none is
     * given.
     */
    public static String debugStatus(net.minecraft.server.MinecraftServer server) {
        return "[FromTheCavesBillySleep] loaded=" + isFromTheCavesLoaded()
                + " active=" + ACTIVE.size()
                + " armed=" + DEBUG_WAITING.size()
                + " cooldowns=" + COOLDOWN_UNTIL.size()
                + " branch=" + (server == null ? "no-server" : server.getServerModName());
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Tick events fire in a start and an end phase; filtering to END makes each pass run once
        // per server tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        MinecraftServer server = event.getServer();
        if (server == null) {
            return;
        }
        // Order matters: a scene started by a debug wait gets its first scene tick in this same
        // server tick, while a natural start added below is first ticked on the next one.
        tickDebugWaits(server);
        tickActiveScenes(server);
        tickNaturalSleepStarts(server);
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // The cooldown entry is kept, so logging out and back in does not reset it.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        DEBUG_WAITING.remove(player.m_20148_());
        SLEEP_SEEN.remove(player.m_20148_());
        // Removing the scene also discards its Alex so none is left behind in the world.
        Scene scene = ACTIVE.remove(player.m_20148_());
        if (scene != null && player.m_20194_() != null) {
            cleanupAlex(player.m_20194_(), scene);
        }
    }

    private static void tickNaturalSleepStarts(MinecraftServer server) {
        if (!isFromTheCavesLoaded()) {
            return;
        }
        // The scan runs when the counter reaches 20, then the counter is reset to zero, giving one
        // scan per 20 calls.
        naturalScanTick++;
        if (naturalScanTick < NATURAL_CHECK_INTERVAL_TICKS) {
            return;
        }
        naturalScanTick = 0;

        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            // Roll once per sleep: only the first scan that sees the player
            // sleeping after being awake gets a chance to start the scene.
            boolean sleeping = player.m_5803_();
            boolean seenThisSleep = SLEEP_SEEN.getOrDefault(player.m_20148_(), false);
            if (!sleeping) {
                // Marking the player awake is what allows the next sleep session to roll again.
                SLEEP_SEEN.put(player.m_20148_(), false);
                continue;
            }
            if (seenThisSleep) {
                // Already rolled for this sleep session; do not roll again.
                continue;
            }
            // The flag is set before the dimension, cooldown, active and chance checks, so a sleep
            // blocked by any of them still uses up its one roll.
            SLEEP_SEEN.put(player.m_20148_(), true);

            if (!(player.m_9236_() instanceof ServerLevel level)) {
                continue;
            }
            Long cooldownUntil = COOLDOWN_UNTIL.get(player.m_20148_());
            if (cooldownUntil != null && level.m_46467_() < cooldownUntil) {
                continue;
            }
            if (ACTIVE.containsKey(player.m_20148_())) {
                continue;
            }
            // The roll passes only when the random value is below 0.12.
            if (level.f_46441_.m_188500_() >= NATURAL_CHANCE_PER_SLEEP) {
                continue;
            }
            ControllerResult result = start(player, false, false);
            if (result.success) {
                COOLDOWN_UNTIL.put(player.m_20148_(), level.m_46467_() + PLAYER_COOLDOWN_TICKS);
            } else {
                // A failed start writes no cooldown here, so the next sleep session can roll
                // again.
                AlexHorrorMod.LOGGER.info("[FromTheCavesBillySleep] natural_start_failed player={} reason={}",
                        player.m_6302_(), result.reason);
            }
        }
    }

    /**
     * Each armed entry gets a single start attempt: it is removed after the attempt whether the
     * start succeeds or fails.
     */
    private static void tickDebugWaits(MinecraftServer server) {
        if (DEBUG_WAITING.isEmpty()) {
            return;
        }
        var iterator = DEBUG_WAITING.entrySet().iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next();
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            DebugWait wait = entry.getValue();
            // Leaving the armed dimension or going offline silently cancels the arm.
            if (player == null || !(player.m_9236_() instanceof ServerLevel level) || !level.m_46472_().equals(wait.dimension())) {
                iterator.remove();
                continue;
            }
            // The comparison is strict, so the wait is still valid on the tick equal to
            // expiresAtTick.
            if (level.m_46467_() > wait.expiresAtTick()) {
                player.m_213846_(Component.m_237113_("[From the Caves Billy] Debug wait expired before sleeping."));
                iterator.remove();
                continue;
            }
            // An armed player who is still awake simply keeps waiting.
            if (!player.m_5803_()) {
                continue;
            }
            ControllerResult result = start(player, true, true);
            if (result.success) {
                player.m_213846_(Component.m_237113_("[From the Caves Billy] Scene started."));
            } else {
                player.m_213846_(Component.m_237113_("[From the Caves Billy] Failed: " + result.reason));
            }
            iterator.remove();
        }
    }

    /**
     * Advances every running scene by one tick and ends it on player loss, death, a missing Alex,
     * waking, or timeout.
     */
    private static void tickActiveScenes(MinecraftServer server) {
        if (ACTIVE.isEmpty()) {
            return;
        }
        var iterator = ACTIVE.entrySet().iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next();
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            Scene scene = entry.getValue();
            ServerLevel level = server.m_129880_(scene.dimension());
            // A missing player or level, or a failed m_6084_ check, ends the scene and discards
            // Alex.
            if (player == null || level == null || !player.m_6084_()) {
                cleanupAlex(server, scene);
                iterator.remove();
                continue;
            }
            Entity entity = level.m_8791_(scene.alexId());
            // If the stored id no longer resolves to an AlexEntity in that level, there is nothing
            // to discard, so only the entry is dropped.
            if (!(entity instanceof AlexEntity alex)) {
                iterator.remove();
                continue;
            }
            // Waking mid-scene is the payoff: the drag is tried, its result only logged, and Alex
            // is discarded whether or not the drag started.
            if (!player.m_5803_()) {
                ControllerResult result = startPaleDemonDrag(player);
                AlexHorrorMod.LOGGER.info("[FromTheCavesBillySleep] wake_payoff player={} result={} reason={}",
                        player.m_6302_(), result.success, result.reason);
                cleanupAlex(server, scene);
                iterator.remove();
                continue;
            }

            // The counter is raised before moving, so the stare covers ticks 1 to 44 and walking
            // begins at tick 45. Timeout hits at tick 261, after that tick's move has run.
            scene.ticks++;
            moveAlex(level, player, scene, alex);
            if (scene.ticks > MAX_SCENE_TICKS) {
                AlexHorrorMod.LOGGER.info("[FromTheCavesBillySleep] scene_timeout player={} ticks={}",
                        player.m_6302_(), scene.ticks);
                cleanupAlex(server, scene);
                iterator.remove();
            }
        }
    }

    /**
     * Checks run in a fixed order and the first failure's code is returned. A scene is stored only
     * after Alex has been successfully added to the level.
     */
    private static ControllerResult start(ServerPlayer player, boolean debug, boolean bypassCooldown) {
        if (!isFromTheCavesLoaded()) {
            return ControllerResult.failure("FROM_THE_CAVES_NOT_LOADED");
        }
        if (player == null || !(player.m_9236_() instanceof ServerLevel level)) {
            return ControllerResult.failure("NOT_SERVER_LEVEL");
        }
        if (!player.m_5803_()) {
            return ControllerResult.failure("NOT_SLEEPING");
        }
        if (ACTIVE.containsKey(player.m_20148_())) {
            return ControllerResult.failure("ALREADY_ACTIVE");
        }
        if (!bypassCooldown) {
            Long cooldownUntil = COOLDOWN_UNTIL.get(player.m_20148_());
            if (cooldownUntil != null && level.m_46467_() < cooldownUntil) {
                return ControllerResult.failure("COOLDOWN");
            }
        }

        ScanResult scan = findPlan(player);
        if (!scan.success()) {
            AlexHorrorMod.LOGGER.info("[FromTheCavesBillySleep] start_scan_failed player={} debug={} bypassCooldown={} reason={}",
                    player.m_6302_(), debug, bypassCooldown, scan.reason());
            return ControllerResult.failure(scan.reason());
        }

        // m_20615_ can yield null, reported as CREATE_FAILED.
        AlexEntity alex = ModEntities.ALEX.get().m_20615_(level);
        if (alex == null) {
            return ControllerResult.failure("CREATE_FAILED");
        }
        Scene scene = scan.scene();
        // Alex is placed at the spawn point already turned toward the point m_146892_ gives for
        // the player.
        alex.m_7678_(scene.spawnPos().f_82479_, scene.spawnPos().f_82480_, scene.spawnPos().f_82481_,
                yawToward(scene.spawnPos(), player.m_146892_()), 0.0F);
        alex.m_20331_(true);
        alex.m_21557_(true);
        alex.m_20225_(true);
        alex.getPersistentData().m_128379_("suppress_laugh", true);
        alex.getPersistentData().m_128379_("alexhorror_from_the_caves_billy_sleep", true);
        faceEntityAt(alex, player.m_146892_());
        // If the level refuses the entity, nothing is stored, so no scene or cooldown exists for
        // this attempt.
        if (!level.m_7967_(alex)) {
            return ControllerResult.failure("ADD_ENTITY_FAILED");
        }

        // alexId stays null until this point; cleanupAlex treats a null id as nothing to discard.
        scene.alexId = alex.m_20148_();
        ACTIVE.put(player.m_20148_(), scene);
        // Played at the player's position on the MASTER source at volume 4.0.
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), ModSounds.BILLY_IS_HERE.get(), SoundSource.MASTER, 4.0F, 1.0F);
        // Bypassed starts, the debug path, leave the cooldown map untouched.
        if (!bypassCooldown) {
            COOLDOWN_UNTIL.put(player.m_20148_(), level.m_46467_() + PLAYER_COOLDOWN_TICKS);
        }
        AlexHorrorMod.LOGGER.info("[FromTheCavesBillySleep] scene_started player={} debug={} bed={} spawn={} target={}",
                player.m_6302_(), debug, scene.bedPos(), formatVec(scene.spawnPos()), formatVec(scene.targetPos()));
        return ControllerResult.success();
    }

    /**
     * Builds the scene plan without touching the world. Because the spawn search runs before the
     * entity and difficulty checks, a peaceful world with no free spot reports NO_VALID_ALEX_SPAWN
     * rather than PEACEFUL.
     */
    private static ScanResult findPlan(ServerPlayer player) {
        if (player == null || !(player.m_9236_() instanceof ServerLevel level)) {
            return ScanResult.failure("NOT_SERVER_LEVEL");
        }
        if (!isFromTheCavesLoaded()) {
            return ScanResult.failure("FROM_THE_CAVES_NOT_LOADED");
        }
        if (!player.m_6084_() || player.m_5833_()) {
            return ScanResult.failure("INVALID_PLAYER");
        }
        if (!player.m_5803_()) {
            return ScanResult.failure("NOT_SLEEPING");
        }
        BlockPos bedPos = getSleepingBedPos(player);
        // A missing sleeping position or one failing m_46749_ gives NO_BED_POS.
        if (bedPos == null || !level.m_46749_(bedPos)) {
            return ScanResult.failure("NO_BED_POS");
        }
        Direction bedFacing = getBedFacing(level, bedPos, player);
        // footDir, derived from the bed facing with m_122424_, is the axis findSpawn searches
        // along first.
        Direction footDir = bedFacing.m_122424_();
        Vec3 spawn = findSpawn(level, bedPos, footDir);
        if (spawn == null) {
            return ScanResult.failure("NO_VALID_ALEX_SPAWN");
        }
        if (!ForgeRegistries.ENTITY_TYPES.containsKey(PALE_DEMON_SHADOW_ID)) {
            return ScanResult.failure("PALE_DEMON_MISSING");
        }
        if (level.m_46791_() == Difficulty.PEACEFUL) {
            return ScanResult.failure("PEACEFUL");
        }

        // The walk target is the m_82539_ vector of the bed block, lifted 0.05 on Y.
        Vec3 target = Vec3.m_82539_(bedPos).m_82520_(0.0D, 0.05D, 0.0D);
        // The plan starts with no Alex id, zero ticks and a full step-sound budget; the stored bed
        // position is bedPos.m_7949_().
        return ScanResult.success(new Scene(player.m_20148_(), level.m_46472_(), bedPos.m_7949_(), spawn, target,
                null, 0, STEP_SOUND_DISTANCE));
    }

    /**
     * During the stare Alex is reset to the spawn point every tick. Afterwards it moves min(0.035,
     * distance) toward the target and stops once within 0.2 blocks. Example: from 3.0 blocks away,
     * 24 steps spend 0.84 of the 0.85 budget, so the 25th step plays a sound and refills it.
     */
    private static void moveAlex(ServerLevel level, ServerPlayer player, Scene scene, AlexEntity alex) {
        if (scene.ticks < STARE_TICKS) {
            alex.m_6034_(scene.spawnPos().f_82479_, scene.spawnPos().f_82480_, scene.spawnPos().f_82481_);
        } else {
            Vec3 current = alex.m_20182_();
            Vec3 toTarget = scene.targetPos().m_82546_(current);
            double distance = toTarget.m_82553_();
            if (distance > 0.2D) {
                double step = Math.min(WALK_SPEED_PER_TICK, distance);
                Vec3 next = current.m_82549_(toTarget.m_82541_().m_82490_(step));
                alex.m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);
                scene.distanceUntilStepSound -= step;
                if (scene.distanceUntilStepSound <= 0.0D) {
                    playStepSound(level, alex);
                    scene.distanceUntilStepSound = STEP_SOUND_DISTANCE;
                }
            }
        }
        // Facing is reapplied every tick, including after Alex has stopped, so it keeps tracking
        // the player.
        faceEntityAt(alex, player.m_146892_());
    }

    /**
     * Does not check whether from_the_caves is loaded; it relies on the registry lookup and
     * reports PALE_DEMON_MISSING when the type is absent.
     */
    static ControllerResult startPaleDemonDrag(ServerPlayer player) {
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return ControllerResult.failure("NOT_SERVER_LEVEL");
        }
        if (level.m_46791_() == Difficulty.PEACEFUL) {
            return ControllerResult.failure("PEACEFUL");
        }
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.containsKey(PALE_DEMON_SHADOW_ID)
                ? ForgeRegistries.ENTITY_TYPES.getValue(PALE_DEMON_SHADOW_ID) : null;
        if (type == null) {
            return ControllerResult.failure("PALE_DEMON_MISSING");
        }

        int startY = player.m_20183_().m_123342_();
        // The two random rolls are drawn here and passed in, so dragTargetY itself stays
        // deterministic.
        int targetY = dragTargetY(
                startY,
                level.m_141937_(),
                level.f_46441_.m_188503_(31),
                level.f_46441_.m_188503_(13)
        );
        ControllerResult result = PaleDemonDrag.start(player, type, targetY);
        if (result.success) {
            // The encounter is recorded only when the drag actually started.
            PaleDemonMemory.record(player, PaleDemonMemory.Encounter.DRAGGED, true);
        }
        return result;
    }

    /**
     * Picks the Y the player is dragged down to. Players already at or below
     * {@code Y = -32} land {@code deepRoll} blocks above the build floor, never above
     * where they are; others drop {@code 8 + depthRoll} blocks, never below the build floor.
     */
    static int dragTargetY(int startY, int minBuildHeight, int deepRoll, int depthRoll) {
        // Example: startY −32, floor −64, deepRoll 40 gives min(−32, −24) = −32, so the player
        // stays level. Exactly −32 takes this deep branch.
        if (startY <= -32) {
            return Math.min(startY, minBuildHeight + deepRoll);
        }
        // Example: startY 64, floor −64, depthRoll 5 gives max(−64, 64 − 13) = 51.
        return Math.max(minBuildHeight, startY - (8 + depthRoll));
    }

    /**
     * Tries seven distances along footDir from 5.0 down to 2.0, so the farthest free spot wins. It
     * then tries five distances, 2.0 up to 4.0, first to the left and then to the right. It
     * returns the first grounded block, or null when none of the 17 probes succeeds.
     */
    private static Vec3 findSpawn(ServerLevel level, BlockPos bedPos, Direction footDir) {
        for (double distance = 5.0D; distance >= 2.0D; distance -= 0.5D) {
            Vec3 center = Vec3.m_82539_(bedPos).m_82549_(directionVec(footDir).m_82490_(distance));
            // Neighbouring half-block distances can round to the same block, so some probes repeat
            // a check.
            BlockPos pos = BlockPos.m_274446_(center);
            BlockPos grounded = findGrounded(level, pos);
            if (grounded != null) {
                return Vec3.m_82539_(grounded);
            }
        }
        Direction left = footDir.m_122428_();
        Direction right = footDir.m_122427_();
        Vec3 bedCenter = Vec3.m_82539_(bedPos);
        for (Direction side : new Direction[]{left, right}) {
            for (double distance = 2.0D; distance <= 4.0D; distance += 0.5D) {
                BlockPos pos = BlockPos.m_274446_(bedCenter.m_82549_(directionVec(side).m_82490_(distance)));
                BlockPos grounded = findGrounded(level, pos);
                if (grounded != null) {
                    return Vec3.m_82539_(grounded);
                }
            }
        }
        return null;
    }

    /**
     * Tries five heights from one above the probe down to three below, upper first. Example: near
     * y 64 checks 65, 64, 63, 62, then 61.
     */
    private static BlockPos findGrounded(ServerLevel level, BlockPos near) {
        for (int dy = 1; dy >= -3; dy--) {
            BlockPos candidate = near.m_7918_(0, dy, 0);
            if (isBodyOpen(level, candidate) && hasFloor(level, candidate.m_7495_())) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * A spot needs two open blocks, the position and the one above it.
     */
    private static boolean isBodyOpen(ServerLevel level, BlockPos pos) {
        return isOpen(level, pos) && isOpen(level, pos.m_7494_());
    }

    /**
     * A position that fails m_46749_ counts as closed, so a spot is never chosen where the check
     * cannot be made.
     */
    private static boolean isOpen(ServerLevel level, BlockPos pos) {
        if (!level.m_46749_(pos)) {
            return false;
        }
        BlockState state = level.m_8055_(pos);
        return state.m_60795_() || state.m_247087_() || state.m_60812_(level, pos).m_83281_();
    }

    /**
     * Uses the negation of isOpen's three-part test, but a position failing m_46749_ is neither
     * open nor floor.
     */
    private static boolean hasFloor(ServerLevel level, BlockPos pos) {
        if (!level.m_46749_(pos)) {
            return false;
        }
        BlockState state = level.m_8055_(pos);
        return !state.m_60795_() && !state.m_247087_() && !state.m_60812_(level, pos).m_83281_();
    }

    /**
     * An empty optional becomes null, which findPlan reports as NO_BED_POS.
     */
    private static BlockPos getSleepingBedPos(ServerPlayer player) {
        return player.m_21257_().orElse(null);
    }

    /**
     * Uses the block's bed facing property when present; otherwise the player's m_6350_ direction
     * serves as the fallback.
     */
    private static Direction getBedFacing(ServerLevel level, BlockPos bedPos, ServerPlayer fallbackPlayer) {
        BlockState state = level.m_8055_(bedPos);
        if (state.m_60734_() instanceof BedBlock && state.m_61138_(BedBlock.f_54117_)) {
            return state.m_61143_(BedBlock.f_54117_);
        }
        return fallbackPlayer.m_6350_();
    }

    /**
     * Uses the sound type of the block under Alex, played quietly at volume 0.35 and pitch 0.75 on
     * the HOSTILE source.
     */
    private static void playStepSound(ServerLevel level, AlexEntity alex) {
        BlockPos below = alex.m_20183_().m_7495_();
        BlockState state = level.m_8055_(below);
        SoundType soundType = state.getSoundType(level, below, alex);
        level.m_6263_(null, alex.m_20185_(), alex.m_20186_(), alex.m_20189_(),
                soundType.m_56776_(), SoundSource.HOSTILE, 0.35F, 0.75F);
    }

    /**
     * Writes the same yaw into every rotation field and setter used here and zeroes pitch through
     * both m_146926_ and f_19860_, so all of them agree on each tick.
     */
    private static void faceEntityAt(AlexEntity alex, Vec3 target) {
        float yaw = yawToward(alex.m_20182_(), target);
        alex.m_146922_(yaw);
        alex.f_19859_ = yaw;
        alex.m_5616_(yaw);
        alex.f_20886_ = yaw;
        alex.f_20883_ = yaw;
        alex.f_20884_ = yaw;
        alex.m_146926_(0.0F);
        alex.f_19860_ = 0.0F;
    }

    /**
     * Only the X and Z difference are used; the m_14136_ result is scaled by 180/π, converting
     * radians to degrees.
     */
    private static float yawToward(Vec3 from, Vec3 to) {
        Vec3 direction = to.m_82546_(from);
        return (float) (Mth.m_14136_(-direction.f_82479_, direction.f_82481_) * (180.0D / Math.PI));
    }

    /**
     * Built from the direction's m_122429_ and m_122431_ with Y at zero, then passed through
     * m_82541_ before scaling by a distance.
     */
    private static Vec3 directionVec(Direction direction) {
        return new Vec3(direction.m_122429_(), 0.0D, direction.m_122431_()).m_82541_();
    }

    /**
     * No-op when the dimension's level is gone or the scene never received an Alex id.
     */
    private static void cleanupAlex(MinecraftServer server, Scene scene) {
        ServerLevel level = server.m_129880_(scene.dimension());
        if (level == null || scene.alexId() == null) {
            return;
        }
        Entity entity = level.m_8791_(scene.alexId());
        if (entity != null) {
            entity.m_146870_();
        }
    }

    /**
     * Two decimals per axis, and the literal "null" for a null vector.
     */
    private static String formatVec(Vec3 vec) {
        if (vec == null) {
            return "null";
        }
        return String.format("%.2f,%.2f,%.2f", vec.f_82479_, vec.f_82480_, vec.f_82481_);
    }

    /**
     * expiresAtTick is an absolute level game time, compared against m_46467_ of the player's
     * current level.
     */
    private record DebugWait(ResourceKey<Level> dimension, long expiresAtTick) {
    }

    /**
     * Plan and live state of one scene. The positions are fixed at scan time; alexId, ticks and
     * distanceUntilStepSound change while the scene runs.
     */
    private static final class Scene {
        private final UUID playerId;
        private final ResourceKey<Level> dimension;
        private final BlockPos bedPos;
        private final Vec3 spawnPos;
        private final Vec3 targetPos;
        private UUID alexId;
        private int ticks;
        private double distanceUntilStepSound;

        private Scene(UUID playerId, ResourceKey<Level> dimension, BlockPos bedPos,
                      Vec3 spawnPos, Vec3 targetPos, UUID alexId, int ticks, double distanceUntilStepSound) {
            this.playerId = playerId;
            this.dimension = dimension;
            this.bedPos = bedPos;
            this.spawnPos = spawnPos;
            this.targetPos = targetPos;
            this.alexId = alexId;
            this.ticks = ticks;
            this.distanceUntilStepSound = distanceUntilStepSound;
        }

        private ResourceKey<Level> dimension() {
            return dimension;
        }

        private BlockPos bedPos() {
            return bedPos;
        }

        private Vec3 spawnPos() {
            return spawnPos;
        }

        private Vec3 targetPos() {
            return targetPos;
        }

        private UUID alexId() {
            return alexId;
        }
    }

    /**
     * A success carries a scene and an empty reason; a failure carries a reason code and a null
     * scene.
     */
    private record ScanResult(boolean success, String reason, Scene scene) {
        private static ScanResult success(Scene scene) {
            return new ScanResult(true, "", scene);
        }

        private static ScanResult failure(String reason) {
            return new ScanResult(false, reason, null);
        }
    }
}
