/*
 * Places a ring of another mod's spirit mobs round a player and removes them after a set time.
 * forceTrigger checks that the mod and its entity type exist, asks circle for eight open-sky
 * spots, spawns one spirit per spot turned toward the player, and records their UUIDs in a Circle
 * stored under the player's UUID. onServerTick ends a circle once it outlasts CIRCLE_TICKS or its
 * player leaves the player list; onLogout ends it at once. Ending removes each recorded spirit
 * still found in its level.
 */
package com.example.alexhorror.integration;

import com.example.alexhorror.AlexHorrorMod;
import com.example.alexhorror.ControllerResult;
import com.example.alexhorror.ServerScopedState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/** WHISPERING_SPIRITS: in an open field, a circle of Whispering Spirits' white-eyed spirits stands round the player, staring. */
@Mod.EventBusSubscriber(modid = "alexhorror", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class WhisperingSpiritsBridge {
    /**
     * Checked through ModList and also used as the namespace of the spirit's registry id.
     */
    private static final String MOD_ID = "whispering_spirits";
    private static final ResourceLocation SPIRIT_ID = new ResourceLocation(MOD_ID, "whispering_spirit");
    /**
     * Ring size; spots are spaced 360 / 8 = 45 degrees apart.
     */
    private static final int SPIRITS = 8;
    private static final int RADIUS = 7;
    /**
     * A circle ends on its 301st server tick, because the check is a strict greater-than.
     */
    private static final int CIRCLE_TICKS = 300;

    /**
     * While a player's entry exists, both triggers refuse that player.
     */
    private static final Map<UUID, Circle> ACTIVE = ServerScopedState.clearedOnServerStop(new HashMap<>());

    private WhisperingSpiritsBridge() {
    }

    public static boolean isWhisperingSpiritModPresent() {
        return ModList.get().isLoaded(MOD_ID);
    }

    public static boolean canTrigger(ServerPlayer player) {
        // Cheap checks come first and circle() last; the entity type is not looked up here, so
        // this can be true while forceTrigger then fails with SPIRIT_ENTITY_MISSING.
        return isWhisperingSpiritModPresent() && !ACTIVE.containsKey(player.m_20148_()) && circle(player) != null;
    }

    public static ControllerResult forceTrigger(ServerPlayer player) {
        if (!isWhisperingSpiritModPresent()) {
            return ControllerResult.failure("WHISPERING_SPIRITS_NOT_INSTALLED");
        }
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(SPIRIT_ID);
        if (type == null) {
            return ControllerResult.failure("SPIRIT_ENTITY_MISSING");
        }
        if (ACTIVE.containsKey(player.m_20148_())) {
            return ControllerResult.failure("ALREADY_ACTIVE");
        }
        List<BlockPos> spots = circle(player);
        if (spots == null) {
            return ControllerResult.failure("NOT_IN_OPEN_FIELD (open sky and ground " + RADIUS + " blocks all round)");
        }
        ServerLevel level = player.m_284548_();
        Circle circle = new Circle(level);
        for (BlockPos spot : spots) {
            // Only results that are Mobs are placed; anything else is skipped, so a ring can hold
            // fewer than eight spirits.
            if (type.m_20615_(level) instanceof Mob spirit) {
                // Yaw from the spot-to-player vector: for the spot 7 blocks east, x is about -7
                // and z about 0, so atan2(7, 0) gives 90 degrees, the yaw facing negative x,
                // toward the player.
                Vec3 to = player.m_20182_().m_82546_(Vec3.m_82539_(spot));
                spirit.m_7678_(spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5,
                        (float) Math.toDegrees(Math.atan2(-to.f_82479_, to.f_82481_)), 0.0F);
                spirit.m_21557_(true);
                // Only spirits the level accepted are recorded, so end() never looks up one that
                // was never added.
                if (level.m_7967_(spirit)) {
                    circle.spirits.add(spirit.m_20148_());
                }
            }
        }
        // Stored even if no spirit was added, which still blocks that player until the circle
        // times out.
        ACTIVE.put(player.m_20148_(), circle);
        AlexHorrorMod.LOGGER.info("[WhisperingSpirits] circle player={} spirits={}", player.m_6302_(), circle.spirits.size());
        return ControllerResult.success();
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || ACTIVE.isEmpty()) return;
        Iterator<Map.Entry<UUID, Circle>> circles = ACTIVE.entrySet().iterator();
        while (circles.hasNext()) {
            Map.Entry<UUID, Circle> entry = circles.next();
            Circle circle = entry.getValue();
            // The player-list lookup by UUID ends circles whose player has gone, even if onLogout
            // did not run for them.
            if (++circle.ticks > CIRCLE_TICKS || event.getServer().m_6846_().m_11259_(entry.getKey()) == null) {
                circle.end();
                circles.remove();
            }
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Removing the entry before ending it keeps the next tick from ending the same circle
        // again.
        Circle circle = ACTIVE.remove(event.getEntity().m_20148_());
        if (circle != null) {
            circle.end();
        }
    }

    /** The spirits' spots round an open-sky player, each on open-sky ground; null where the field is not open. */
    @Nullable
    private static List<BlockPos> circle(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        BlockPos feet = player.m_20183_();
        if (!level.m_45527_(feet)) {
            return null;
        }
        List<BlockPos> spots = new ArrayList<>();
        for (int i = 0; i < SPIRITS; i++) {
            double angle = 2 * Math.PI * i / SPIRITS;
            // Offsets for i = 0, 1, 2 are (7, 0), (5, 5) since 4.95 rounds to 5, and (0, 7);
            // rounding puts every spot on a whole block.
            BlockPos around = feet.m_7918_((int) Math.round(Math.cos(angle) * RADIUS), 0, (int) Math.round(Math.sin(angle) * RADIUS));
            BlockPos spot = null;
            // Tries heights from two above the feet down to two below; the first that
            // AnomalyBridge.standable accepts and that passes the sky check wins, so the highest
            // fit is chosen.
            for (int dy = 2; dy >= -2 && spot == null; dy--) {
                if (AnomalyBridge.standable(level, around.m_6630_(dy)) && level.m_45527_(around.m_6630_(dy))) {
                    spot = around.m_6630_(dy);
                }
            }
            if (spot == null) {
                // One spot without a fit fails the whole ring; no partial circle is returned.
                return null;
            }
            spots.add(spot);
        }
        return spots;
    }

    /**
     * Keeps the level the spirits were added to, so end() searches that level by UUID.
     */
    private static final class Circle {
        private final ServerLevel level;
        private final List<UUID> spirits = new ArrayList<>();
        private int ticks;

        private Circle(ServerLevel level) {
            this.level = level;
        }

        /**
         * Spirits no longer found by UUID are skipped; each one still present gets m_146870_.
         */
        private void end() {
            for (UUID id : spirits) {
                Entity spirit = level.m_8791_(id);
                if (spirit != null) {
                    spirit.m_146870_();
                }
            }
        }
    }
}
