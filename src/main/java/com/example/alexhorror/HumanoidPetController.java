/*
 * Spawns a player-shaped pet beside the nearest tree trunk 12 to 40 blocks from the player, then
 * sets it to hunt them. trigger chooses the look from the player's dead pets or at random, while
 * the public one-argument spawn always uses the dog look and skips the survival and open-sky
 * checks. Nothing is kept between calls.
 */
package com.example.alexhorror;

import com.example.alexhorror.entity.HumanoidPetEntity;
import com.example.alexhorror.entity.HumanoidPetLook;
import com.example.alexhorror.pet.ReturnedPets;
import com.example.alexhorror.registry.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.phys.Vec3;

/** A player-shaped dog (or cat) steps out beside the trunk of a nearby tree and charges at the player. */
public final class HumanoidPetController {
    private static final int MIN_DISTANCE = 12;
    private static final int MAX_DISTANCE = 40;
    /**
     * Trunks up to 8 blocks above or below the player's feet are searched.
     */
    private static final int VERTICAL_RANGE = 8;

    private HumanoidPetController() {
    }

    /** A survival player under open sky with a tree in range. */
    public static boolean canTrigger(ServerPlayer player) {
        return AlexWorldContext.isOverworldSurvivalPlayer(player) && player.m_9236_() instanceof ServerLevel level
                && level.m_45527_(player.m_20183_()) && findSpot(level, player) != null;
    }

    /** The natural one wears the player's latest dead pet that has a look, else it is a dog or a cat of any breed. */
    public static ControllerResult trigger(ServerPlayer player) {
        if (!AlexWorldContext.isOverworldSurvivalPlayer(player) || !player.m_9236_().m_45527_(player.m_20183_())) {
            return ControllerResult.failure("NOT_OUTDOORS (needs a survival player under open sky)");
        }
        HumanoidPetLook look = null;
        // Each dead pet with a usable look replaces the one before, so the last one in list order
        // wins; pets without a look are passed over.
        for (ReturnedPets.DeadPet pet : ReturnedPets.deadPets(player)) {
            HumanoidPetLook ofPet = HumanoidPetLook.ofPet(pet.type(), pet.look(), pet.name());
            look = ofPet != null ? ofPet : look;
        }
        // With no usable dead pet, a coin flip picks a dog or a cat, and a cat gets a random breed
        // index from 0 to CAT_BREEDS.size() - 1.
        return spawn(player, look != null ? look : player.m_217043_().m_188499_() ? HumanoidPetLook.dog()
                : HumanoidPetLook.cat(player.m_217043_().m_188503_(HumanoidPetLook.CAT_BREEDS.size())));
    }

    public static ControllerResult spawn(ServerPlayer player) {
        return spawn(player, HumanoidPetLook.dog());
    }

    private static ControllerResult spawn(ServerPlayer player, HumanoidPetLook look) {
        if (player == null || !(player.m_9236_() instanceof ServerLevel level)) {
            return ControllerResult.failure("NOT_SERVER_LEVEL");
        }
        BlockPos spot = findSpot(level, player);
        if (spot == null) {
            return ControllerResult.failure("NO_TREES (no tree 12-40 blocks away with room beside its trunk)");
        }
        HumanoidPetEntity pet = ModEntities.HUMANOID_PET.get().m_20615_(level);
        if (pet == null) {
            return ControllerResult.failure("CREATE_FAILED");
        }
        pet.setLook(look);
        Vec3 at = Vec3.m_82539_(spot);
        // Yaw points toward the player's position, so the pet starts out facing them.
        pet.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, AlexSpawnController.yawToward(at, player.m_20182_()), 0.0F);
        if (!level.m_7967_(pet)) {
            return ControllerResult.failure("SPAWN_REFUSED");
        }
        // Set only after the level has accepted the pet.
        pet.hunt(player);
        AlexHorrorMod.LOGGER.info("[HumanoidPet] player={} skin={} spot={}", player.m_6302_(), look.skin(), spot);
        return ControllerResult.success();
    }

    /**
     * Beside the trunk of the nearest tree (logs topped with leaves) 12-40 blocks away: on the trunk's side farthest
     * from the player where there is floor and room to stand.
     */
    private static BlockPos findSpot(ServerLevel level, ServerPlayer player) {
        BlockPos feet = player.m_20183_();
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        // Scans an 81 x 17 x 81 box, which is 111,537 positions, on every call; canTrigger and
        // spawn each run the full scan.
        for (BlockPos base : BlockPos.m_121940_(feet.m_7918_(-MAX_DISTANCE, -VERTICAL_RANGE, -MAX_DISTANCE),
                feet.m_7918_(MAX_DISTANCE, VERTICAL_RANGE, MAX_DISTANCE))) {
            double distance = Math.sqrt(base.m_123331_(feet));
            // The cheap distance checks come before the trunk test. Skipping distances equal to
            // the best keeps the first trunk found among equally near ones.
            if (distance < MIN_DISTANCE || distance > MAX_DISTANCE || distance >= bestDistance || !isTrunkBase(level, base)) {
                continue;
            }
            BlockPos spot = null;
            // Of the four standable sides, the one farthest from the player's feet is kept. With
            // the player west of the trunk, the east side is preferred.
            for (Direction side : Direction.Plane.HORIZONTAL) {
                BlockPos beside = base.m_121945_(side);
                if (standable(level, beside) && (spot == null || beside.m_123331_(feet) > spot.m_123331_(feet))) {
                    spot = beside;
                }
            }
            // A trunk with no standable side is not chosen, and the scan goes on to other trunks.
            if (spot != null) {
                best = spot;
                bestDistance = distance;
            }
        }
        return best;
    }

    private static boolean isTrunkBase(ServerLevel level, BlockPos pos) {
        // A trunk base is a log with no log directly beneath it.
        if (!level.m_8055_(pos).m_204336_(BlockTags.f_13106_) || level.m_8055_(pos.m_7495_()).m_204336_(BlockTags.f_13106_)) {
            return false;
        }
        BlockPos top = pos;
        // Climbs the column of logs to its top.
        while (level.m_8055_(top.m_7494_()).m_204336_(BlockTags.f_13106_)) {
            top = top.m_7494_();
        }
        // There must be leaves directly on top of the topmost log.
        return level.m_8055_(top.m_7494_()).m_204336_(BlockTags.f_13035_);
    }

    private static boolean standable(ServerLevel level, BlockPos spot) {
        // Solid block below, with air at both the spot and the block above it.
        return level.m_8055_(spot.m_7495_()).m_280296_() && level.m_8055_(spot).m_60795_() && level.m_8055_(spot.m_7494_()).m_60795_();
    }
}
