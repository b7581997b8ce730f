/*
 * Echoes one mined block back to a player using two maps keyed by player UUID. armTriggerDebug
 * stores in ARMED_UNTIL the server tick up to which the arm holds. onBlockBreak consumes that arm.
 * If the break falls within the arm's window, it schedules an Echo placed ECHO_DISTANCE blocks
 * from the player's eye, on the side away from the broken block, with that block's sound type.
 * Each server tick prunes lapsed arms and plays due echo sounds through a packet sent only to that
 * player: three hit sounds and then a break sound. An echo is dropped if its player leaves or
 * dies.
 */
package com.example.alexhorror;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Armed for a moment, the player's next mined block is echoed back to them alone: the same hits and break, right
 * after, from the mirrored spot on the other side of them.
 */
@Mod.EventBusSubscriber(modid = "alexhorror", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MirroredMiningController {
    /**
     * Arm window: a break counts up to 40 server ticks after arming.
     */
    private static final long ARM_TICKS = 40L;
    private static final long ECHO_DELAY_TICKS = 10L;
    /**
     * The hit counter is compared after a post-increment, so three hit sounds play and then a
     * fourth, break, sound. Armed and broken at tick 100, the sounds come at 110, 114, 118 and the
     * break at 122.
     */
    private static final int ECHO_HITS = 3;
    private static final long HIT_INTERVAL_TICKS = 4L;
    private static final double ECHO_DISTANCE = 6.0D;

    /**
     * Server tick count up to which each player's arm holds.
     */
    private static final Map<UUID, Long> ARMED_UNTIL = ServerScopedState.clearedOnServerStop(new HashMap<>());
    private static final Map<UUID, Echo> ECHOES = ServerScopedState.clearedOnServerStop(new HashMap<>());

    /**
     * from and sound are fixed when the block breaks. nextTick moves forward after every sound,
     * and hits counts sounds already sent.
     */
    private static final class Echo {
        private final Vec3 from;
        private final SoundType sound;
        private long nextTick;
        private int hits;

        private Echo(Vec3 from, SoundType sound, long nextTick) {
            this.from = from;
            this.sound = sound;
            this.nextTick = nextTick;
        }
    }

    private MirroredMiningController() {
    }

    /** A player mining underground, not already waiting for an echo. */
    public static boolean canTrigger(ServerPlayer player) {
        // Also refuses a player who is already armed or has an echo still playing.
        return AlexWorldContext.isOverworldSurvivalPlayer(player) && EventDirector.isMining(player)
                && player.m_9236_() instanceof ServerLevel level && CaveSilhouetteController.isCaveLike(level, player.m_20183_())
                && !ARMED_UNTIL.containsKey(player.m_20148_()) && !ECHOES.containsKey(player.m_20148_());
    }

    public static ControllerResult trigger(ServerPlayer player) {
        // Any failed check, including already being armed, is reported as NOT_MINING_UNDERGROUND.
        if (!canTrigger(player)) {
            return ControllerResult.failure("NOT_MINING_UNDERGROUND");
        }
        return armTriggerDebug(player);
    }

    /**
     * Skips the mining and cave checks. Arming again while armed just replaces the deadline. It
     * refuses only while an echo is playing.
     */
    public static ControllerResult armTriggerDebug(ServerPlayer player) {
        if (player == null || !(player.m_9236_() instanceof ServerLevel level)) {
            return ControllerResult.failure("NOT_SERVER_LEVEL");
        }
        if (ECHOES.containsKey(player.m_20148_())) {
            return ControllerResult.failure("ALREADY_ECHOING");
        }
        ARMED_UNTIL.put(player.m_20148_(), level.m_7654_().m_129921_() + ARM_TICKS);
        AlexHorrorMod.LOGGER.info("[MirroredMining] armed player={} ticks={}", player.m_6302_(), ARM_TICKS);
        return ControllerResult.success();
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        // Removed before the window check, so any break consumes the arm, even one that comes too
        // late. Each arm echoes at most one block.
        Long until = ARMED_UNTIL.remove(player.m_20148_());
        long now = player.m_20194_().m_129921_();
        // A break on the deadline tick itself still counts; only a later one is ignored.
        if (until == null || now > until) return;
        Vec3 eye = player.m_146892_();
        Vec3 away = eye.m_82546_(Vec3.m_82512_(event.getPos()));
        // Guards the normalisation below against a near-zero vector, where the squared length is
        // under 1e-4.
        if (away.m_82556_() < 1.0E-4D) return;
        // eye + unit(away) × 6. A block 1 east of the eye gives an echo 6 blocks west of it.
        Vec3 from = eye.m_82549_(away.m_82541_().m_82490_(ECHO_DISTANCE));
        // Replaces any echo already pending for this player.
        ECHOES.put(player.m_20148_(), new Echo(from, event.getState().getSoundType(player.m_9236_(), event.getPos(), player),
                now + ECHO_DELAY_TICKS));
        AlexHorrorMod.LOGGER.info("[MirroredMining] echo player={} block={} from={}", player.m_6302_(),
                event.getState(), BlockPos.m_274446_(from));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = event.getServer();
        long now = server.m_129921_();
        // Lapsed arms are cleared every tick, even when no block is broken.
        ARMED_UNTIL.values().removeIf(until -> now > until);
        Iterator<Map.Entry<UUID, Echo>> iterator = ECHOES.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Echo> entry = iterator.next();
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            Echo echo = entry.getValue();
            if (player == null || !player.m_6084_()) {
                iterator.remove();
                continue;
            }
            if (now < echo.nextTick) continue;
            // Post-increment: the fourth due sound, with hits at 3 before it, is the break.
            boolean last = echo.hits++ == ECHO_HITS;
            send(player, last ? echo.sound.m_56775_() : echo.sound.m_56778_(), echo.from);
            echo.nextTick = now + HIT_INTERVAL_TICKS;
            if (last) iterator.remove();
        }
    }

    /**
     * Only this player's connection gets the packet, so nobody else hears the echo. The volume is
     * 1, the pitch 0.8 and the seed comes from the player's random.
     */
    private static void send(ServerPlayer player, SoundEvent sound, Vec3 at) {
        player.f_8906_.m_9829_(new ClientboundSoundPacket(BuiltInRegistries.f_256894_.m_263177_(sound), SoundSource.BLOCKS,
                at.f_82479_, at.f_82480_, at.f_82481_, 1.0F, 0.8F, player.m_217043_().m_188505_()));
    }
}
