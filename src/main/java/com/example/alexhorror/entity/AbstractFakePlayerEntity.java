package com.example.alexhorror.entity;

import com.example.alexhorror.AlexHorrorMod;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Base class for all fake Minecraft characters.
 * Provides:
 * - Player-data synchronization (name, UUID, slim flag, skin textures)
 * - Game profile building with skin properties
 * - Wall detection and rotation helpers
 */
public abstract class AbstractFakePlayerEntity extends PathfinderMob {

    private static final double BASE_SPEED = 0.25D;

    private static final double WALL_SEARCH_RADIUS = 15.0D;

    // --- SynchedEntityData Accessors ---
    private static final EntityDataAccessor<String> DATA_PLAYER_NAME =
            SynchedEntityData.m_135353_(AbstractFakePlayerEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Optional<UUID>> DATA_PLAYER_UUID =
            SynchedEntityData.m_135353_(AbstractFakePlayerEntity.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<Boolean> DATA_IS_SLIM =
            SynchedEntityData.m_135353_(AbstractFakePlayerEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<String> DATA_SKIN_TEXTURE_VALUE =
            SynchedEntityData.m_135353_(AbstractFakePlayerEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<String> DATA_SKIN_TEXTURE_SIGNATURE =
            SynchedEntityData.m_135353_(AbstractFakePlayerEntity.class, EntityDataSerializers.f_135030_);

    private GameProfile playerProfile;

    protected AbstractFakePlayerEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_PLAYER_NAME, "");
        this.f_19804_.m_135372_(DATA_PLAYER_UUID, Optional.empty());
        this.f_19804_.m_135372_(DATA_IS_SLIM, false);
        this.f_19804_.m_135372_(DATA_SKIN_TEXTURE_VALUE, "");
        this.f_19804_.m_135372_(DATA_SKIN_TEXTURE_SIGNATURE, "");
    }


    /**
     * Generate a deterministic offline UUID from a player name using UUID v3 (version 3).
     */
    protected static UUID offlineUUIDForName(String name) {
        return UUID.nameUUIDFromBytes(
                ("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)
        );
    }

    public void setPlayerData(String playerName, UUID uuid, boolean isSlim) {
        setPlayerData(playerName, uuid, isSlim, null, null);
    }

    public void setPlayerData(String playerName, UUID uuid, boolean isSlim, String skinTextureValue, String skinTextureSignature) {
        if (playerName == null) playerName = "";
        if (uuid == null) {
            uuid = offlineUUIDForName(playerName);
            AlexHorrorMod.LOGGER.debug("[FakePlayer] skin fallback to offline UUID for {}", playerName);
        }

        this.f_19804_.m_135381_(DATA_PLAYER_NAME, playerName);
        this.f_19804_.m_135381_(DATA_PLAYER_UUID, Optional.of(uuid));
        this.f_19804_.m_135381_(DATA_IS_SLIM, isSlim);

        this.f_19804_.m_135381_(DATA_SKIN_TEXTURE_VALUE, skinTextureValue != null ? skinTextureValue : "");
        this.f_19804_.m_135381_(DATA_SKIN_TEXTURE_SIGNATURE, skinTextureSignature != null ? skinTextureSignature : "");

        this.playerProfile = new GameProfile(uuid, playerName);
        applySkinProperties(this.playerProfile);

        this.m_6593_(Component.m_237113_(playerName));
        this.m_20340_(true);
    }

    public void setPlayerData(String playerName, boolean isSlim) {
        UUID uuid = offlineUUIDForName(playerName);
        setPlayerData(playerName, uuid, isSlim);
    }

    public String getSkinTextureValue() {
        return this.f_19804_.m_135370_(DATA_SKIN_TEXTURE_VALUE);
    }

    public String getSkinTextureSignature() {
        return this.f_19804_.m_135370_(DATA_SKIN_TEXTURE_SIGNATURE);
    }

    public String getPlayerName() {
        return this.f_19804_.m_135370_(DATA_PLAYER_NAME);
    }

    public Optional<UUID> getPlayerUUID() {
        return this.f_19804_.m_135370_(DATA_PLAYER_UUID);
    }

    public boolean isSlimModel() {
        return this.f_19804_.m_135370_(DATA_IS_SLIM);
    }

    @Nullable
    public GameProfile getPlayerProfile() {
        if (this.playerProfile != null) return this.playerProfile;
        Optional<UUID> optUuid = getPlayerUUID();
        String name = getPlayerName();
        if (optUuid.isEmpty() || name == null || name.isEmpty()) return null;
        this.playerProfile = new GameProfile(optUuid.get(), name);
        applySkinProperties(this.playerProfile);
        return this.playerProfile;
    }

    protected void applySkinProperties(GameProfile profile) {
        if (profile == null) return;
        String value = getSkinTextureValue();
        if (value == null || value.isEmpty()) return;
        String signature = getSkinTextureSignature();
        profile.getProperties().removeAll("textures");
        if (signature != null && !signature.isEmpty()) {
            profile.getProperties().put("textures", new Property("textures", value, signature));
        } else {
            profile.getProperties().put("textures", new Property("textures", value));
        }
    }

    @Override
    protected void m_8099_() {
        // Do not register default goals.
    }

    // ===================== WALL DETECTION =====================

    /** Find the nearest suitable wall position, within 15 blocks horizontally and 3 vertically. */
    protected BlockPos findNearestWall() {
        BlockPos entityPos = this.m_20183_();
        BlockPos nearestWall = null;
        double nearestDist = Double.MAX_VALUE;

        for (int x = -(int) WALL_SEARCH_RADIUS; x <= WALL_SEARCH_RADIUS; x++) {
            for (int z = -(int) WALL_SEARCH_RADIUS; z <= WALL_SEARCH_RADIUS; z++) {
                for (int y = -3; y <= 3; y++) {
                    BlockPos checkPos = entityPos.m_7918_(x, y, z);
                    if (isWallPosition(checkPos)) {
                        double dist = entityPos.m_123331_(checkPos);
                        if (dist < nearestDist) {
                            nearestDist = dist;
                            nearestWall = checkPos;
                        }
                    }
                }
            }
        }
        return nearestWall;
    }

    /** Find an approach position adjacent to the wall. */
    protected BlockPos findApproachPosForWall(BlockPos wallPos) {
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            // The position the entity wants to reach (one block away from the wall)
            BlockPos adjacent = wallPos.m_121945_(dir);

            // Verify that the approach position is valid.
            if (this.m_9236_().m_8055_(adjacent).m_60795_()) {
                // Check that the block below is solid.
                BlockPos below = adjacent.m_7495_();
                if (this.m_9236_().m_8055_(below).m_280296_()) {
                    return adjacent;
                }
            }
        }
        return null;
    }

    /** Determine whether the position is suitable for facing a wall. */
    protected boolean isWallPosition(BlockPos pos) {
        BlockState state = this.m_9236_().m_8055_(pos);

        // Air and unbreakable blocks are not walls.
        if (state.m_60795_() || state.m_60800_(this.m_9236_(), pos) < 0) {
            return false;
        }

        // A wall needs at least one open horizontal side.

        for (Direction dir : Direction.Plane.HORIZONTAL) {
            // The neighbouring position in front of the wall
            BlockPos front = pos.m_121945_(dir);

            if (this.m_9236_().m_8055_(front).m_60795_()) {

                return true;
            }
        }

        return false;
    }

    /** Find the direction to the wall for correct rotation. */
    protected Direction findDirectionToWall(BlockPos wallPos) {
        // Look for air (in which to stand) next to the wall.
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            BlockPos adjacent = wallPos.m_121945_(dir);
            if (this.m_9236_().m_8055_(adjacent).m_60795_() || adjacent.equals(this.m_20183_())) {
                // Return the opposite direction - this is the direction in which the entity should face the wall.
                return dir.m_122424_();
            }
        }
        return null;
    }

    /** Face the entity in a given direction. */
    protected void faceDirection(Direction dir) {
        float yaw = dir.m_122435_(); // Convert Direction to yaw (degrees)
        this.m_146922_(yaw);
        this.m_5616_(yaw);
        this.f_20883_ = yaw;
    }

    /** Pick a block state matching the ground around the entity. */
    protected BlockState getMatchingBlockType() {
        BlockPos below = this.m_20183_().m_7495_();
        BlockState belowState = this.m_9236_().m_8055_(below);

        if (belowState.m_204336_(BlockTags.f_144267_) || belowState.m_60713_(Blocks.f_152550_)) {
            return Blocks.f_152550_.m_49966_();
        }

        if (belowState.m_60713_(Blocks.f_50069_) || belowState.m_204336_(BlockTags.f_144266_)) {
            return Blocks.f_50069_.m_49966_();
        }

        // search for blocks around

        for (BlockPos nearby : BlockPos.m_121940_(
                this.m_20183_().m_7918_(-2, -1, -2),
                this.m_20183_().m_7918_(2, 1, 2))) {
            BlockState state = this.m_9236_().m_8055_(nearby);
            if (state.m_60713_(Blocks.f_152550_)) {
                return Blocks.f_152550_.m_49966_();
            }
        }

        // Default fallback.
        return Blocks.f_50069_.m_49966_();
    }


    /** Turn this entity to face the target entity. */

    protected void lookAtEntity(Entity target) {
        // Calculate the direction vector
        Vec3 direction = target.m_146892_().m_82546_(this.m_146892_());

        // Horizontal distance
        double horizontalDist = Math.sqrt(direction.f_82479_ * direction.f_82479_ + direction.f_82481_ * direction.f_82481_);

        // Calculate yaw (horizontal direction)
        float yaw = (float) (Mth.m_14136_(-direction.f_82479_, direction.f_82481_) * (180.0 / Math.PI));

        // Calculate pitch (vertical direction)
        float pitch = (float) -(Mth.m_14136_(direction.f_82480_, horizontalDist) * (180.0 / Math.PI));

        // Set the rotations for both the head and body.
        this.m_146922_(yaw);
        this.f_20883_ = yaw;
        this.m_5616_(yaw);
        this.m_146926_(pitch);
    }

    /** Turn to block */


    protected void lookAtBlock(BlockPos blockPos) {
        Vec3 targetPos = Vec3.m_82512_(blockPos);
        Vec3 direction = targetPos.m_82546_(this.m_146892_());

        double horizontalDist = Math.sqrt(direction.f_82479_ * direction.f_82479_ + direction.f_82481_ * direction.f_82481_);
        float yaw = (float) (Mth.m_14136_(-direction.f_82479_, direction.f_82481_) * (180.0 / Math.PI));
        float pitch = (float) -(Mth.m_14136_(direction.f_82480_, horizontalDist) * (180.0 / Math.PI));

        this.m_146922_(yaw);
        this.m_5616_(yaw);
        this.m_146926_(pitch);
    }


    @Nullable
    protected Player findNearestPlayer() {
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            return serverLevel.m_45924_(
                    this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    64.0, false
            );
        }
        return null;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0D)
                .m_22268_(Attributes.f_22279_, BASE_SPEED)
                .m_22268_(Attributes.f_22278_, 0.0D);
    }

    @Override
    protected SoundEvent m_7975_(DamageSource damageSource) {
        return SoundEvents.f_12323_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12322_;
    }

    // ========== EMF COMPATIBILITY - FULL SUPPRESSION ==========

    /** Always true: animation is suppressed for this entity. */
    public boolean emf$isAnimationSuppressed() {
        return true;
    }

    /** Always true: model is suppressed for this entity. */
    public boolean emf$isModelSuppressed() {
        return true;
    }

    /** Ignored; animation stays suppressed. */
    public void emf$setAnimationSuppressed(boolean value) {
        // Always suppressed, ignore
    }

    /** Ignored; model stays suppressed. */
    public void emf$setModelSuppressed(boolean value) {
        // Always suppressed, ignore
    }

    /**
     * Prevent overriding the model with EMF.
     */
    public boolean emf$preventModelOverrides() {
        return true;
    }

}
