/*
 * Sends existing far-off monsters after the player, with no state kept between calls.
 * distantMonsters collects live Monster entities between MIN_DISTANCE and MAX_DISTANCE that are
 * not already targeting the player. alert picks one or two of them at random, sets the player as
 * their target and paths them toward the player at CHASE_SPEED. trigger adds the
 * overworld-survival check and forceTrigger goes straight to alert.
 */
package com.example.alexhorror;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Monster;

/** One or two monsters already far off notice the player and come for them; it spawns none. */
public final class MobAlertController {
    private static final double MIN_DISTANCE = 24.0D;
    private static final double MAX_DISTANCE = 64.0D;
    private static final double CHASE_SPEED = 1.2D;

    private MobAlertController() {
    }

    public static boolean canTrigger(ServerPlayer player) {
        return AlexWorldContext.isOverworldSurvivalPlayer(player) && !distantMonsters(player).isEmpty();
    }

    public static ControllerResult trigger(ServerPlayer player) {
        if (!AlexWorldContext.isOverworldSurvivalPlayer(player)) {
            return ControllerResult.failure("INVALID_TARGET");
        }
        return alert(player);
    }

    public static ControllerResult forceTrigger(ServerPlayer player) {
        return alert(player);
    }

    private static ControllerResult alert(ServerPlayer player) {
        List<Monster> monsters = distantMonsters(player);
        if (monsters.isEmpty()) {
            return ControllerResult.failure("NO_DISTANT_MONSTER (no hostile mob 24-64 blocks away)");
        }
        // The roll gives 0 or 1, so one or two monsters are wanted, capped by how many exist. With
        // one candidate and a roll of 1, only one is sent.
        int count = Math.min(monsters.size(), 1 + player.m_217043_().m_188503_(2));
        for (int i = 0; i < count; i++) {
            // Removing by a random index means the same monster is never picked twice.
            Monster monster = monsters.remove(player.m_217043_().m_188503_(monsters.size()));
            monster.m_6710_(player);
            monster.m_21573_().m_5624_(player, CHASE_SPEED);
            AlexHorrorMod.LOGGER.info("[MobAlert] player={} mob={} distance={}", player.m_6302_(), monster,
                    String.format(Locale.ROOT, "%.1f", Math.sqrt(monster.m_20280_(player))));
        }
        return ControllerResult.success();
    }

    private static List<Monster> distantMonsters(ServerPlayer player) {
        // The search box is the player's bounding box grown by 64. The filter then keeps a ring by
        // squared distance, from 576 (24²) to 4096 (64²), which drops the box's far corners. The
        // result is copied into a new ArrayList that alert removes from.
        return new ArrayList<>(player.m_9236_().m_6443_(Monster.class, player.m_20191_().m_82400_(MAX_DISTANCE),
                monster -> monster.m_6084_() && monster.m_5448_() != player
                        && monster.m_20280_(player) >= MIN_DISTANCE * MIN_DISTANCE
                        && monster.m_20280_(player) <= MAX_DISTANCE * MAX_DISTANCE));
    }
}
