/*
 * Runs a scripted scene in which an Alex spawns in a one-block-high tunnel behind a player and
 * crawls toward them, driven by server ticks until it reaches the player, times out or loses a
 * valid target. start checks the spot with findSpawn, spawns the Alex with crawl flags and
 * persistent tags, and records a Scene in the shared ACTIVE map keyed by player UUID. onServerTick
 * then moves each scene forward through tickCrawl or aborts it. Every path that ends a scene calls
 * EventDirector.completeCrawlingTunnel and clears the Alex's flags and tags before removing it.
 * The login, logout and entity-load handlers deal with scenes cut short by disconnects or reloads.
 */
package com.example.alexhorror;

import com.example.alexhorror.entity.AlexEntity;
import com.example.alexhorror.registry.ModEntities;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "alexhorror", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CrawlingTunnelController {
    /**
     * Persistent-data key that marks an Alex belonging to a scene; the same key with "_target"
     * appended holds the player's UUID, and onEntityLoaded checks the plain key after a reload.
     */
    public static final String NBT_CRAWLING_TUNNEL = "alexhorror_crawling_tunnel";

    /**
     * Spawn distances in blocks behind the player; findSpawn tries 11, 10 and so on down to 7, and
     * takes the first one with an unbroken tunnel.
     */
    private static final int MIN_SPAWN_DISTANCE = 7;
    private static final int MAX_SPAWN_DISTANCE = 11;
    /**
     * A scene still running after 400 ticks (20 seconds at the usual 20 ticks per second) is
     * aborted.
     */
    private static final int MAX_EVENT_TICKS = 400;
    private static final int BLINDNESS_TICKS = 60;
    /**
     * Horizontal motion set on the Alex each tick; covering the longest distance of 11 blocks at
     * 0.045 takes about 245 ticks, which fits inside MAX_EVENT_TICKS.
     */
    private static final double CRAWL_SPEED = 0.045;
    /**
     * Kept squared so it compares directly with the squared distance in tickCrawl; the scene ends
     * once the Alex is within 1.5 blocks.
     */
    private static final double FINISH_DISTANCE_SQR = 1.5D * 1.5D;
    /**
     * Plain HashMap shared by the handlers and start; start refuses a second scene for the same
     * player, so each player has at most one entry.
     */
    private static final Map<UUID, Scene> ACTIVE = new HashMap<>();

    private CrawlingTunnelController() {
    }

    /**
     * Runs the same search as a normal trigger without spawning anything, so it does not check
     * ALREADY_ACTIVE.
     */
    public static boolean canTrigger(ServerPlayer player) {
        return findSpawn(player, false) != null;
    }

    public static ControllerResult trigger(ServerPlayer player) {
        return start(player, false);
    }

    /**
     * Skips only the mining requirement; the player must still be a valid target standing in a
     * suitable tunnel.
     */
    public static ControllerResult forceTrigger(ServerPlayer player) {
        return start(player, true);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per tick, in the END phase only, and returns at once when no scene is active.
        if (event.phase != TickEvent.Phase.END || ACTIVE.isEmpty()) return;
        MinecraftServer server = event.getServer();
        if (server == null) return;

        // Uses an explicit iterator so finished or aborted scenes can be removed during the loop
        // without breaking it.
        Iterator<Map.Entry<UUID, Scene>> iterator = ACTIVE.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Scene> entry = iterator.next();
            Scene scene = entry.getValue();
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            ServerLevel level = server.m_129880_(scene.dimension);
            // The player is null when offline, and abortScene is still called with that null so
            // the director is told and the Alex is removed.
            if (player == null || level == null || !isValidTarget(player)) {
                abortScene(player, level, scene);
                iterator.remove();
                continue;
            }

            Entity entity = level.m_8791_(scene.alexId);
            if (!(entity instanceof AlexEntity alex) || !alex.m_6084_()) {
                abortScene(player, level, scene);
                iterator.remove();
                continue;
            }

            // Ticks are counted only after the checks pass; the tick that raises the count to 401
            // aborts the scene.
            scene.ticks++;
            if (scene.ticks > MAX_EVENT_TICKS) {
                abortScene(player, level, scene);
                iterator.remove();
                continue;
            }

            // A false result means finishCrawlEvent already cleaned up, so only the map entry is
            // removed here, without abortScene.
            if (!tickCrawl(player, alex, scene)) {
                iterator.remove();
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Removing the entry first keeps the tick loop from handling the same scene again after
        // this abort.
        Scene scene = ACTIVE.remove(player.m_20148_());
        if (scene != null) {
            ServerLevel level = player.m_20194_() != null ? player.m_20194_().m_129880_(scene.dimension) : null;
            abortScene(player, level, scene);
        }
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // ACTIVE lives only in memory, so a scene from an earlier session cannot still be running;
        // every login reports the crawling tunnel as complete for that player.
        EventDirector.completeCrawlingTunnel(player);
    }

    @SubscribeEvent
    public static void onEntityLoaded(EntityJoinLevelEvent event) {
        // Acts only on entities loaded from disk, so the Alex that start adds itself is never
        // caught here.
        if (event.getLevel().f_46443_ || !event.loadedFromDisk()) return;
        if (!(event.getEntity() instanceof AlexEntity alex)) return;
        // A crawling scene never survives a reload; drop any leftover Alex from one.
        if (alex.getPersistentData().m_128471_(NBT_CRAWLING_TUNNEL)) {
            clearAlexState(alex);
            alex.m_146870_();
        }
    }

    private static ControllerResult start(ServerPlayer player, boolean bypassMiningRequirement) {
        if (player == null || !(player.m_9236_() instanceof ServerLevel level)) {
            return ControllerResult.failure("NOT_SERVER_LEVEL");
        }
        if (ACTIVE.containsKey(player.m_20148_())) {
            return ControllerResult.failure("ALREADY_ACTIVE");
        }

        BlockPos spawn = findSpawn(player, bypassMiningRequirement);
        if (spawn == null) {
            return ControllerResult.failure("NO_ONE_BLOCK_TUNNEL");
        }

        AlexEntity alex = ModEntities.ALEX.get().m_20615_(level);
        if (alex == null) {
            return ControllerResult.failure("CREATE_FAILED");
        }

        // Places the Alex on the chosen spot, turned to face the player's position.
        Vec3 spawnPosition = Vec3.m_82539_(spawn);
        alex.m_7678_(spawnPosition.f_82479_, spawnPosition.f_82480_, spawnPosition.f_82481_, yawToward(spawnPosition, player.m_20182_()), 0.0F);
        alex.setCrawling(true);
        alex.m_21557_(true);
        alex.m_20331_(true);
        alex.m_20225_(true);
        // These tags mirror the flags set above, so a reloaded Alex can be recognised, and
        // clearAlexState removes all of them.
        alex.getPersistentData().m_128379_(NBT_CRAWLING_TUNNEL, true);
        alex.getPersistentData().m_128362_(NBT_CRAWLING_TUNNEL + "_target", player.m_20148_());
        alex.getPersistentData().m_128379_("suppress_laugh", true);

        // If the level rejects the entity, it is discarded and no Scene is recorded.
        if (!level.m_7967_(alex)) {
            alex.m_146870_();
            return ControllerResult.failure("SPAWN_FAILED");
        }

        ACTIVE.put(player.m_20148_(), new Scene(level.m_46472_(), alex.m_20148_()));
        AlexHorrorMod.LOGGER.info("[CrawlingTunnel] started player={} alex={} spawn={}", player.m_6302_(), alex.m_20148_(), spawn);
        return ControllerResult.success();
    }

    private static boolean tickCrawl(ServerPlayer player, AlexEntity alex, Scene scene) {
        // Reaching the player ends the scene at once, before any more movement.
        if (alex.m_20280_(player) <= FINISH_DISTANCE_SQR) {
            finishCrawlEvent(player, alex, scene);
            return false;
        }

        // Only the horizontal offset is used; the Alex's current vertical motion is kept when the
        // new motion is set below.
        Vec3 toPlayer = new Vec3(player.m_20185_() - alex.m_20185_(), 0.0, player.m_20189_() - alex.m_20189_());
        // A near-zero offset is not normalized; the Alex is held in place and the scene goes on.
        if (toPlayer.m_82556_() < 0.0001D) {
            alex.m_20256_(Vec3.f_82478_);
            return true;
        }

        // Example: a horizontal offset of (3, 0, 4) normalizes to (0.6, 0, 0.8) and scales to
        // (0.027, 0, 0.036).
        Vec3 movement = toPlayer.m_82541_().m_82490_(CRAWL_SPEED);
        // The Alex's box is shifted by one step and tested first, so it is not pushed into blocks;
        // if the test fails, its motion is set to Vec3.f_82478_ instead.
        AABB moved = alex.m_20191_().m_82383_(movement);
        if (alex.m_9236_().m_45756_(alex, moved)) {
            alex.m_20334_(movement.f_82479_, alex.m_20184_().f_82480_, movement.f_82481_);
        } else {
            alex.m_20256_(Vec3.f_82478_);
        }
        // Facing is reset every tick, so the Alex keeps looking at the player as either of them
        // moves.
        lockFacing(alex, player);
        return true;
    }

    private static void finishCrawlEvent(ServerPlayer player, AlexEntity alex, Scene scene) {
        // The endingTriggered guard makes the blindness, cleanup and completion happen only once.
        if (scene.endingTriggered) return;
        scene.endingTriggered = true;
        alex.m_20256_(Vec3.f_82478_);
        player.m_7292_(new MobEffectInstance(MobEffects.f_19610_, BLINDNESS_TICKS, 0, false, false, true));
        clearAlexState(alex);
        alex.m_146870_();
        EventDirector.completeCrawlingTunnel(player);
        AlexHorrorMod.LOGGER.info("[CrawlingTunnel] completed player={} ticks={}", player.m_6302_(), scene.ticks);
    }

    private static BlockPos findSpawn(ServerPlayer player, boolean bypassMiningRequirement) {
        if (player == null || !(player.m_9236_() instanceof ServerLevel level) || !isValidTarget(player)) return null;
        // Unless forced, the player must be mining according to EventDirector.
        if (!bypassMiningRequirement && !EventDirector.isMining(player)) return null;

        BlockPos origin = player.m_20183_();
        if (!isOneBlockHighPassage(level, origin)) return null;

        // Look behind the player, preferring the farthest spot reachable through an unbroken tunnel.
        Direction behind = Direction.m_122364_(player.m_146908_()).m_122424_();
        for (int distance = MAX_SPAWN_DISTANCE; distance >= MIN_SPAWN_DISTANCE; distance--) {
            if (isContinuousPassage(level, origin, behind, distance)) {
                return origin.m_5484_(behind, distance);
            }
        }
        return null;
    }

    private static boolean isContinuousPassage(ServerLevel level, BlockPos origin, Direction direction, int distance) {
        // The player's own cell was already checked by findSpawn, so steps start at 1; any failing
        // cell on the way rejects that distance.
        for (int step = 1; step <= distance; step++) {
            if (!isOneBlockHighPassage(level, origin.m_5484_(direction, step))) return false;
        }
        return true;
    }

    private static boolean isOneBlockHighPassage(ServerLevel level, BlockPos feet) {
        // Unloaded cells reject the spot. The cell below must count as solidFloor, the feet cell
        // as openPassage and the cell above as solidCeiling, and all three must also pass the
        // m_60819_ check.
        if (!level.m_46749_(feet) || !level.m_46749_(feet.m_7495_()) || !level.m_46749_(feet.m_7494_())) return false;
        BlockState floor = level.m_8055_(feet.m_7495_());
        BlockState passage = level.m_8055_(feet);
        BlockState ceiling = level.m_8055_(feet.m_7494_());
        boolean solidFloor = floor.m_60819_().m_76178_() && !floor.m_60812_(level, feet.m_7495_()).m_83281_();
        boolean openPassage = passage.m_60819_().m_76178_()
            && (passage.m_60795_() || passage.m_247087_() || passage.m_60812_(level, feet).m_83281_());
        boolean solidCeiling = ceiling.m_60819_().m_76178_() && !ceiling.m_60812_(level, feet.m_7494_()).m_83281_();
        return solidFloor && openPassage && solidCeiling;
    }

    private static boolean isValidTarget(ServerPlayer player) {
        // Checked both before spawning and on every tick, so a player who stops qualifying
        // mid-scene ends it.
        return AlexWorldContext.isSurvivalPlayer(player) && player.m_6084_() && !player.m_213877_()
            && !player.m_20159_() && !player.m_5803_() && !player.m_20072_();
    }

    /**
     * Writes the same yaw to every rotation field set here and the pitch to both pitch fields, so
     * they agree each tick; the yaw uses the same formula as yawToward, applied to the offset
     * between the two eye positions.
     */
    private static void lockFacing(AlexEntity alex, ServerPlayer player) {
        Vec3 eye = player.m_146892_().m_82546_(alex.m_146892_());
        double horizontal = Math.sqrt(eye.f_82479_ * eye.f_82479_ + eye.f_82481_ * eye.f_82481_);
        float yaw = (float) (Mth.m_14136_(-eye.f_82479_, eye.f_82481_) * (180.0F / (float) Math.PI));
        float pitch = (float) (-(Mth.m_14136_(eye.f_82480_, horizontal) * (180.0F / (float) Math.PI)));
        alex.m_146922_(yaw);
        alex.f_19859_ = yaw;
        alex.m_5616_(yaw);
        alex.f_20886_ = yaw;
        alex.f_20883_ = yaw;
        alex.f_20884_ = yaw;
        alex.m_146926_(pitch);
        alex.f_19860_ = pitch;
    }

    private static float yawToward(Vec3 from, Vec3 to) {
        Vec3 delta = to.m_82546_(from);
        return (float) (Mth.m_14136_(-delta.f_82479_, delta.f_82481_) * (180.0F / (float) Math.PI));
    }

    private static void cleanup(ServerLevel level, Scene scene) {
        // Accepts null because abortScene can be called with a level that could not be looked up.
        if (level == null || scene == null) return;
        Entity entity = level.m_8791_(scene.alexId);
        if (entity instanceof AlexEntity alex) {
            alex.m_20256_(Vec3.f_82478_);
            clearAlexState(alex);
            alex.m_146870_();
        }
    }

    private static void abortScene(ServerPlayer player, ServerLevel level, Scene scene) {
        // The director is told first even when the player is null, and cleanup runs even if the
        // Alex has already gone.
        EventDirector.completeCrawlingTunnel(player);
        cleanup(level, scene);
    }

    private static void clearAlexState(AlexEntity alex) {
        // Undoes every flag and tag that start set.
        alex.setCrawling(false);
        alex.m_21557_(false);
        alex.m_20331_(false);
        alex.m_20225_(false);
        alex.getPersistentData().m_128473_(NBT_CRAWLING_TUNNEL);
        alex.getPersistentData().m_128473_(NBT_CRAWLING_TUNNEL + "_target");
        alex.getPersistentData().m_128473_("suppress_laugh");
    }

    /**
     * Per-player scene state: the dimension and UUID locate the Alex each tick, ticks counts
     * toward MAX_EVENT_TICKS, and endingTriggered guards the finish.
     */
    private static final class Scene {
        private final ResourceKey<Level> dimension;
        private final UUID alexId;
        private int ticks;
        private boolean endingTriggered;

        private Scene(ResourceKey<Level> dimension, UUID alexId) {
            this.dimension = dimension;
            this.alexId = alexId;
        }
    }
}
