/*
 * Records a SIGN_READ observation the first time a player reads a sign placed for them.
 * registerRenderedSign appends the sign's dimension, position, first text line and placement tick
 * to that player's list. On every fifth end-phase server tick each list is checked, and an entry
 * leaves it when it expires, when the block there no longer holds a sign, or once it is read. A
 * player's list goes when it empties or when the player is no longer on the server.
 * SignLookBehindFollowUp also uses reads.
 */
package com.example.alexhorror.sign;

import com.example.alexhorror.AlexHorrorMod;
import com.example.alexhorror.ServerScopedState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Watches the signs Alex placed for a player until they read one (close by, looking at it, nothing in between),
 * which is kept as a SIGN_READ observation.
 */
@Mod.EventBusSubscriber(modid = "alexhorror", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SignObservationTracker {
    /**
     * 36000 ticks, thirty minutes at 20 ticks per second.
     */
    private static final long WATCH_TICKS = 36000L;
    private static final double READ_DISTANCE = 12.0;
    private static final double READ_ANGLE_DEGREES = 15.0;

    private record Rendered(ResourceKey<Level> dimension, BlockPos pos, String text, long placedTick) {
    }

    private static final Map<UUID, List<Rendered>> RENDERED = ServerScopedState.clearedOnServerStop(new HashMap<>());

    private static int ticks;

    private SignObservationTracker() {
    }

    static void registerRenderedSign(ServerLevel level, ServerPlayer player, BlockPos pos,
                                     SignController.SignEvent signEvent, SignBlockEntity sign) {
        // Signs accumulate per player; nothing here merges entries at the same position.
        RENDERED.computeIfAbsent(player.m_20148_(), id -> new ArrayList<>())
                .add(new Rendered(level.m_46472_(), pos, signEvent.text1, level.m_7654_().m_129921_()));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || ++ticks % 5 != 0 || RENDERED.isEmpty()) {
            return;
        }
        long gameTime = event.getServer().m_129921_();
        RENDERED.entrySet().removeIf(entry -> {
            ServerPlayer player = event.getServer().m_6846_().m_11259_(entry.getKey());
            if (player == null) {
                return true;
            }
            entry.getValue().removeIf(rendered -> {
                // Expiry is tested before the dimension check, so a player away in another
                // dimension still loses signs older than the watch time.
                if (gameTime - rendered.placedTick() > WATCH_TICKS) {
                    return true;
                }
                if (player.m_9236_().m_46472_() != rendered.dimension()) {
                    // The block entity can only be looked up in the player's own level, so a sign
                    // in another dimension just waits.
                    return false;
                }
                if (!(player.m_9236_().m_7702_(rendered.pos()) instanceof SignBlockEntity)) {
                    return true; // sign broken or replaced
                }
                if (!reads(player, rendered.pos())) {
                    return false;
                }
                AlexHorrorMod.LOGGER.info("[SignObservationTracker] read player={} pos={} text='{}'",
                        player.m_6302_(), rendered.pos(), rendered.text());
                AlexEventObservationService.record(player, new ObservedAlexEventContext("theotheralex:sign_read",
                        "read", ObservedAlexEventContext.Observability.SIGN_READ, null), System.currentTimeMillis());
                return true;
            });
            return entry.getValue().isEmpty();
        });
    }

    /** The player is reading the sign at pos: within 12 blocks, looking within 15 degrees, with clear sight (CaveNoiseSign's rule). */
    static boolean reads(ServerPlayer player, BlockPos pos) {
        // The target is 0.75 above the point that pos converts to; the distance, the angle and the
        // sight line all use it.
        Vec3 text = Vec3.m_82539_(pos).m_82520_(0.0, 0.75, 0.0);
        Vec3 eye = player.m_146892_();
        if (eye.m_82554_(text) > READ_DISTANCE) {
            return false;
        }
        // Example: a player 10 blocks away who looks 20 degrees off the target fails here, even
        // though they are within range.
        double angle = Math.toDegrees(Math.acos(Mth.m_14008_(
                player.m_20154_().m_82526_(text.m_82546_(eye).m_82541_()), -1.0, 1.0)));
        // Fluids are ignored, so water between player and sign does not stop the read; MISS means
        // the ray reached the target without hitting a block.
        return angle <= READ_ANGLE_DEGREES && player.m_9236_().m_45547_(new ClipContext(
                eye, text, ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, player)).m_6662_() == HitResult.Type.MISS;
    }
}
