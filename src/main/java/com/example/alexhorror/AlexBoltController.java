package com.example.alexhorror;

import com.example.alexhorror.entity.AlexEntity;
import com.example.alexhorror.integration.AnomalyBridge;
import com.example.alexhorror.registry.ModEntities;
import com.example.alexhorror.registry.ModSounds;
import com.example.alexhorror.sign.EventSigns;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * While a player strip-mines, Alex waits behind them: once they turn round (110 degrees or more from where they faced),
 * she is there in the tunnel and bolts at them, and vanishes just before she reaches them.
 */
@Mod.EventBusSubscriber(modid = "alexhorror", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AlexBoltController {
    /**
     * The absolute yaw difference is taken, so a turn to the left and a turn to the right both
     * count once they reach 110 degrees.
     */
    private static final float TURN_DEGREES = 110.0F;
    /**
     * MIN_DISTANCE has to stay above VANISH_DISTANCE. Otherwise she would be placed close enough
     * to vanish on the very first tick she moves.
     */
    private static final int MIN_DISTANCE = 3;
    private static final int MAX_DISTANCE = 8;
    /**
     * This is in blocks per server tick. From 8 blocks away she covers the 6.5 blocks to the
     * vanish distance in about 11 ticks (6.5 / 0.6 ≈ 10.8).
     */
    private static final double BOLT_SPEED = 0.6D;
    private static final double VANISH_DISTANCE = 1.5D;
    /**
     * This is compared with her age in ticks. Past 60 she is removed even if she never reached the
     * player, for example when the player runs away from her.
     */
    private static final int MAX_BOLT_TICKS = 60;

    /** The facing the turn is measured from; test mode does not need the player to keep mining. */
    private record Armed(float yaw, boolean testMode) {
    }

    /**
     * A player stays armed until they turn round and a spot is found, or, outside test mode, until
     * they stop mining.
     */
    private static final Map<UUID, Armed> ARMED = ServerScopedState.clearedOnServerStop(new HashMap<>());
    /**
     * This holds at most one bolting Alex per player. onServerTick moves her and is the only place
     * that drops her normally.
     */
    private static final Map<UUID, AlexEntity> BOLTING = ServerScopedState.clearedOnServerStop(new HashMap<>());

    private AlexBoltController() {
    }

    /**
     * A player who is armed or already being bolted at cannot be triggered again, so each player
     * has at most one pending bolt.
     */
    public static boolean canTrigger(ServerPlayer player) {
        return AlexWorldContext.isOverworldSurvivalPlayer(player) && EventDirector.isMining(player)
                && !ARMED.containsKey(player.m_20148_()) && !BOLTING.containsKey(player.m_20148_());
    }

    /**
     * This checks only mining, not the overworld and survival rule that canTrigger also applies.
     */
    public static ControllerResult trigger(ServerPlayer player) {
        if (!EventDirector.isMining(player)) {
            return ControllerResult.failure("NOT_MINING (Alex only bolts at a player who is strip-mining)");
        }
        arm(player, false);
        return ControllerResult.success();
    }

    public static void enableTestMode(ServerPlayer player) {
        arm(player, true);
    }

    /**
     * Arming again replaces the stored facing, so the turn is always measured from the facing at
     * the latest arming.
     */
    private static void arm(ServerPlayer player, boolean testMode) {
        ARMED.put(player.m_20148_(), new Armed(player.m_146908_(), testMode));
        AlexHorrorMod.LOGGER.info("[AlexBolt] armed player={} yaw={} test={}", player.m_6302_(), player.m_146908_(), testMode);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase on the server side is handled. Client-side players never match the
        // ServerPlayer test.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        Armed armed = ARMED.get(player.m_20148_());
        if (armed == null) return;
        // Outside test mode she waits only behind a player who is still mining. Stopping disarms
        // without a bolt.
        if (!armed.testMode() && !EventDirector.isMining(player)) {
            ARMED.remove(player.m_20148_());
            return;
        }
        if (!turnedRound(armed.yaw(), player.m_146908_())) return;
        // With no spot, the player stays armed, so the bolt is tried again every tick while they
        // stay turned.
        if (bolt(player)) {
            ARMED.remove(player.m_20148_());
        }
    }

    /** The player faces 110 degrees or more away from the facing they had. */
    static boolean turnedRound(float fromYaw, float yaw) {
        return Math.abs(Mth.m_14177_(yaw - fromYaw)) >= TURN_DEGREES;
    }

    /** Alex appears in front of the player and bolts at them; false while there is no spot for her. */
    static boolean bolt(ServerPlayer player) {
        BlockPos spot = spot(player);
        if (spot == null) return false;

        ServerLevel level = player.m_284548_();
        AlexEntity alex = ModEntities.ALEX.get().m_20615_(level);
        if (alex == null) return false;
        alex.setCinematicControlledMode(true);
        alex.m_21557_(true);
        alex.m_20331_(true);
        alex.m_6858_(true);
        alex.getPersistentData().m_128379_("suppress_laugh", true);
        Vec3 feet = Vec3.m_82539_(spot);
        // She faces opposite to the player's yaw, since she stands in front of them looking back.
        float yaw = player.m_146908_() + 180.0F;
        alex.m_7678_(feet.f_82479_, feet.f_82480_, feet.f_82481_, yaw, 0.0F);
        alex.m_5616_(yaw);
        alex.m_5618_(yaw);
        // If the level does not take the entity, nothing is recorded and the player stays armed
        // for another try.
        if (!level.m_7967_(alex)) return false;
        level.m_6263_(null, feet.f_82479_, feet.f_82480_, feet.f_82481_, ModSounds.ALEX_BOLTING_AT_YOU.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
        AlexEntity earlier = BOLTING.put(player.m_20148_(), alex);
        if (earlier != null) earlier.m_146870_(); // armed again while she still bolted: that Alex goes
        AlexHorrorMod.LOGGER.info("[AlexBolt] player={} Alex bolts from {}", player.m_6302_(), spot.m_123344_());
        return true;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || BOLTING.isEmpty()) return;
        Iterator<Map.Entry<UUID, AlexEntity>> iterator = BOLTING.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, AlexEntity> entry = iterator.next();
            ServerPlayer player = event.getServer().m_6846_().m_11259_(entry.getKey());
            AlexEntity alex = entry.getValue();
            // She is removed when the player is gone, is in a different level from her, or has
            // been bolted at for more than MAX_BOLT_TICKS.
            if (player == null || !player.m_6084_() || player.m_9236_() != alex.m_9236_() || alex.f_19797_ > MAX_BOLT_TICKS) {
                alex.m_146870_();
                iterator.remove();
                continue;
            }
            // The y component is zeroed, so she keeps her height, and height differences never
            // delay the vanish.
            Vec3 toPlayer = new Vec3(player.m_20185_() - alex.m_20185_(), 0.0D, player.m_20189_() - alex.m_20189_());
            if (toPlayer.m_82553_() <= VANISH_DISTANCE) {
                alex.m_146870_();
                iterator.remove();
                AlexHorrorMod.LOGGER.info("[AlexBolt] player={} Alex vanished", player.m_6302_());
                EventSigns.happened(player, EventSigns.Kind.ALEX_BOLT);
                continue;
            }
            Vec3 step = toPlayer.m_82541_().m_82490_(Math.min(BOLT_SPEED, toPlayer.m_82553_()));
            alex.m_6034_(alex.m_20185_() + step.f_82479_, alex.m_20186_(), alex.m_20189_() + step.f_82481_);
        }
    }

    /** The farthest spot in front of the player's new facing, 3 to 8 blocks off, where Alex stands in plain sight. */
    private static BlockPos spot(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        // Pitch is 0, so the search runs level with the ground whether the player looks up or
        // down.
        Vec3 look = Vec3.m_82498_(0.0F, player.m_146908_());
        // The loop goes from farthest to nearest, so the first match is the farthest usable spot.
        for (int distance = MAX_DISTANCE; distance >= MIN_DISTANCE; distance--) {
            BlockPos feet = BlockPos.m_274446_(player.m_20182_().m_82549_(look.m_82490_(distance)));
            // The ray runs from the player's eyes to 1.5 above her feet. Any colliding block in
            // between rules the spot out; fluids do not.
            if (AnomalyBridge.standable(level, feet)
                    && level.m_45547_(new ClipContext(player.m_146892_(), Vec3.m_82539_(feet).m_82520_(0.0D, 1.5D, 0.0D),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)).m_6662_() == HitResult.Type.MISS) {
                return feet;
            }
        }
        return null;
    }
}
