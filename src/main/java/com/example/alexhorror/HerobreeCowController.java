/*
 * Places one custom cow at the position of a randomly chosen ordinary cow within 24 blocks of the
 * player. canTrigger asks for at least two ordinary cows nearby and none of the custom kind.
 * forceTrigger checks only the cow count, so it can add a second custom cow. Nothing is kept
 * between calls.
 */
package com.example.alexhorror;

import com.example.alexhorror.registry.ModEntities;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;

/** A Herobrine cow shows up among the cows of the player's cow farm. */
public final class HerobreeCowController {
    private static final double FARM_RADIUS = 24.0;
    /**
     * At least this many ordinary cows make a farm.
     */
    private static final int FARM_COWS = 2;

    private HerobreeCowController() {
    }

    /** A cow farm near the player with no Herobrine cow in it yet. */
    public static boolean canTrigger(ServerPlayer player) {
        return AlexWorldContext.isOverworldSurvivalPlayer(player) && cows(player, ModEntities.HEROBREE_COW.get()).isEmpty()
                && cows(player, EntityType.f_20557_).size() >= FARM_COWS;
    }

    public static ControllerResult trigger(ServerPlayer player) {
        return canTrigger(player) ? forceTrigger(player) : ControllerResult.failure("INVALID_TARGET");
    }

    public static ControllerResult forceTrigger(ServerPlayer player) {
        List<Cow> cows = cows(player, EntityType.f_20557_);
        if (cows.size() < FARM_COWS) {
            return ControllerResult.failure("NO_COW_FARM (fewer than " + FARM_COWS + " cows within " + (int) FARM_RADIUS + " blocks)");
        }
        ServerLevel level = player.m_284548_();
        // Picked uniformly at random; with 5 cows the index runs from 0 to 4.
        Cow beside = cows.get(player.m_217043_().m_188503_(cows.size()));
        Cow herobree = ModEntities.HEROBREE_COW.get().m_20615_(level);
        if (herobree == null) {
            return ControllerResult.failure("CREATE_FAILED");
        }
        // Takes the chosen cow's exact position and yaw, so it appears standing in that cow's
        // place.
        herobree.m_7678_(beside.m_20185_(), beside.m_20186_(), beside.m_20189_(), beside.m_146908_(), 0.0F);
        herobree.m_21530_();
        if (!level.m_7967_(herobree)) {
            return ControllerResult.failure("ADD_ENTITY_FAILED");
        }
        AlexHorrorMod.LOGGER.info("[HerobreeCow] player={} among {} cows at {}", player.m_6302_(), cows.size(),
                herobree.m_20183_().m_123344_());
        return ControllerResult.success();
    }

    /**
     * The search area is a cube extending 24 blocks from the player's bounding box on every side,
     * not a sphere. Matching the exact entity type keeps the custom cow out of the ordinary count,
     * and the reverse; only living cows count.
     */
    private static List<Cow> cows(ServerPlayer player, EntityType<?> type) {
        return player.m_9236_().m_6443_(Cow.class, player.m_20191_().m_82400_(FARM_RADIUS),
                cow -> cow.m_6095_() == type && cow.m_6084_());
    }
}
