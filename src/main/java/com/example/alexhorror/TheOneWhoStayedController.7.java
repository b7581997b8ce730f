package com.example.alexhorror;

import com.example.alexhorror.entity.FakePlayerEntity;
import com.example.alexhorror.registry.ModEntities;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "alexhorror", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TheOneWhoStayedController {
    private static final Random RANDOM = new Random();

    private static Scene activeScene;

    private enum FollowMode {
        IDLE,
        WALK,
        RUN,
        CATCH_UP
    }

    private enum ReplyBodyMode {
        NONE,
        TEXT,
        VOICE
    }

    @Nullable
    private static BlockPos findHiddenSpawn(ServerLevel level, List<ServerPlayer> witnesses) {
        ServerPlayer anchor = witnesses.get(0);
        Vec3 center = witnesses.stream()
                .map(ServerPlayer::m_20182_)
                .reduce(Vec3.f_82478_, Vec3::m_82549_)
                .m_82490_(1.0 / Math.max(1, witnesses.size()));
        int noGround = 0;
        int notStandable = 0;
        int visible = 0;

        for (int attempt = 0; attempt < 80; attempt++) {
            double angle = RANDOM.nextDouble() * Math.PI * 2.0;
            double dist = 8.0 + RANDOM.nextDouble() * 10.0;
            BlockPos rough = BlockPos.m_274561_(
                    center.f_82479_ + Math.cos(angle) * dist,
                    anchor.m_20186_(),
                    center.f_82481_ + Math.sin(angle) * dist
            );
            BlockPos ground = SpawnValidation.findGroundLevel(level, rough, 8, 5, SpawnValidation.FloorRule.SOLID_NOT_LEAVES);
            if (ground == null) {
                noGround++;
                continue;
            }
            if (!SpawnValidation.isStandableSpawnPos(level, ground)) {
                notStandable++;
                continue;
            }
            // Only accept spots that no witness has a line of sight to.
            if (witnesses.stream().anyMatch(w -> canSeeBlock(w, ground))) {
                visible++;
                continue;
            }
            AlexHorrorMod.LOGGER.info("[TheOneWhoStayed] hidden spawn selected dimension={} center={} spawn={} attempts={} rejects=noGround:{},notStandable:{},visible:{} witnesses={}",
                    level.m_46472_().m_135782_(),
                    vecString(center),
                    posString(ground),
                    attempt + 1,
                    noGround,
                    notStandable,
                    visible,
                    witnessNames(witnesses));
            return ground;
        }

        AlexHorrorMod.LOGGER.warn("[TheOneWhoStayed] hidden spawn failed dimension={} center={} attempts=80 rejects=noGround:{},notStandable:{},visible:{} witnesses={}",
                level.m_46472_().m_135782_(),
                vecString(center),
                noGround,
                notStandable,
                visible,
                witnessNames(witnesses));
        return null;
    }

    @Nullable
    private static BlockPos findSelfTestSpawn(ServerPlayer target) {
        Vec3 look = target.m_20154_();
        Vec3 horizontal = new Vec3(look.f_82479_, 0.0, look.f_82481_);
        if (horizontal.m_82556_() < 0.01) {
            horizontal = Vec3.m_82498_(0.0F, target.m_146908_());
        }
        horizontal = horizontal.m_82541_();

        ServerLevel level = target.m_284548_();
        for (double distance : new double[]{3.0, 4.5, 6.0, 2.0}) {
            BlockPos raw = BlockPos.m_274446_(target.m_20182_().m_82549_(horizontal.m_82490_(distance)));
            BlockPos ground = SpawnValidation.findGroundLevel(level, raw, 4, 4, SpawnValidation.FloorRule.SOLID_NOT_LEAVES);
            if (ground != null && SpawnValidation.isStandableSpawnPos(level, ground)) {
                AlexHorrorMod.LOGGER.info("[TheOneWhoStayed] selftest spawn selected player={} spawn={} distance={}",
                        target.m_6302_(),
                        posString(ground),
                        String.format(Locale.ROOT, "%.1f", distance));
                return ground;
            }
        }

        BlockPos fallback = target.m_20183_().m_5484_(target.m_6350_(), 2);
        if (SpawnValidation.isStandableSpawnPos(level, fallback)) {
            AlexHorrorMod.LOGGER.info("[TheOneWhoStayed] selftest spawn fallback player={} spawn={}",
                    target.m_6302_(),
                    posString(fallback));
            return fallback;
        }
        AlexHorrorMod.LOGGER.warn("[TheOneWhoStayed] selftest spawn failed player={} pos={} dimension={}",
                target.m_6302_(),
                posString(target.m_20183_()),
                level.m_46472_().m_135782_());
        return null;
    }

    @Nullable
    private static FakePlayerEntity createMimicEntity(ServerLevel level, PlayerDataStorage.PlayerData copiedData, List<ServerPlayer> witnesses, BlockPos spawn) {
        FakePlayerEntity entity = ModEntities.FAKE_PLAYER.get().m_20615_(level);
        if (entity == null) {
            AlexHorrorMod.LOGGER.warn("[TheOneWhoStayed] create entity failed copied={} reason=registry_create_null dimension={} spawn={}",
                    copiedData.name,
                    level.m_46472_().m_135782_(),
                    posString(spawn));
            return null;
        }
        entity.getPersistentData().m_128379_("alexhorror_the_one_who_stayed", true);
        entity.getPersistentData().m_128362_("alexhorror_tows_scene", UUID.randomUUID());
        entity.setPlayerData(
                copiedData.name,
                copiedData.uuid,
                copiedData.isSlim,
                copiedData.skinTextureValue,
                copiedData.skinTextureSignature
        );
        float yaw = witnesses.isEmpty() ? 0.0F : witnesses.get(0).m_146908_();
        entity.m_7678_(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5, yaw, 0.0F);
        entity.m_21153_(entity.m_21233_());
        MimicEquipment.applyFromBestSource(entity, onlinePlayer(level.m_7654_(), copiedData.uuid), copiedData, false);
        zeroDropChances(entity);
        AlexHorrorMod.LOGGER.info("[TheOneWhoStayed] mimic entity prepared copied={} uuid={} skinSlim={} hasSkinValue={} equipment={} spawn={} yaw={}",
                copiedData.name,
                copiedData.uuid,
                copiedData.isSlim,
                copiedData.skinTextureValue != null && !copiedData.skinTextureValue.isBlank(),
                equipmentSummary(entity),
                posString(spawn),
                yaw);
        return entity;
    }

    @Nullable
    private static ServerPlayer firstRestageWitness(Scene scene) {
        for (ServerPlayer witness : witnesses(scene)) {
            if (isDimensionAllowed(witness.m_284548_())) {
                return witness;
            }
        }
        return null;
    }

    private static boolean restageNear(Scene scene, ServerPlayer anchor) {
        List<ServerPlayer> sameDimensionWitnesses = witnesses(scene).stream()
                .filter(p -> p.m_9236_().m_46472_().equals(anchor.m_9236_().m_46472_()))
                .toList();
        if (sameDimensionWitnesses.isEmpty()) {
            AlexHorrorMod.LOGGER.info("[TheOneWhoStayed] restage skipped copied={} reason=no_same_dimension_witness anchor={}",
                    scene.copiedName,
                    targetName(anchor));
            return false;
        }
        BlockPos spawn = findHiddenSpawn(anchor.m_284548_(), sameDimensionWitnesses);
        if (spawn == null) {
            AlexHorrorMod.LOGGER.warn("[TheOneWhoStayed] restage failed copied={} reason=no_hidden_spawn anchor={} dimension={} witnesses={}",
                    scene.copiedName,
                    targetName(anchor),
                    anchor.m_9236_().m_46472_().m_135782_(),
                    witnessNames(sameDimensionWitnesses));
            return false;
        }

        FakePlayerEntity old = sceneEntity(scene);
        if (old != null) {
            clearEscapeMiningOverlay(old, scene);
            old.m_146870_();
        }
        FakePlayerEntity next = createMimicEntity(anchor.m_284548_(), scene.copiedData, sameDimensionWitnesses, spawn);
        if (next == null || !anchor.m_284548_().m_7967_(next)) {
            AlexHorrorMod.LOGGER.warn("[TheOneWhoStayed] restage failed copied={} reason=entity_create_or_add_failed anchor={} spawn={} dimension={}",
                    scene.copiedName,
                    targetName(anchor),
                    posString(spawn),
                    anchor.m_9236_().m_46472_().m_135782_());
            return false;
        }
        scene.entityId = next.m_19879_();
        scene.entityUuid = next.m_20148_();
        scene.lastInteractionTick = gameTime(scene.server);
        AlexHorrorMod.LOGGER.info("[TheOneWhoStayed] restaged copied={} entityId={} entityUuid={} spawn={} dimension={} witnesses={}",
                scene.copiedName,
                next.m_19879_(),
                next.m_20148_(),
                posString(spawn),
                anchor.m_9236_().m_46472_().m_135782_(),
                witnessNames(sameDimensionWitnesses));
        return true;
    }

    private static boolean canSeeBlock(ServerPlayer player, BlockPos pos) {
        Vec3 eye = player.m_146892_();
        Vec3 target = Vec3.m_82512_(pos).m_82520_(0.0, 0.9, 0.0);
        HitResult result = player.m_9236_().m_45547_(new ClipContext(eye, target, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        return result.m_6662_() == HitResult.Type.MISS || result.m_82450_().m_82557_(target) < 1.0;
    }

    @Nullable
    private static BlockPos findFleeTarget(FakePlayerEntity entity) {
        Vec3 away = Vec3.f_82478_;
        for (ServerPlayer witness : witnesses(activeScene)) {
            away = away.m_82549_(entity.m_20182_().m_82546_(witness.m_20182_()));
        }
        if (away.m_82556_() < 0.01) {
            away = new Vec3(RANDOM.nextDouble() - 0.5, 0.0, RANDOM.nextDouble() - 0.5);
        }
        away = away.m_82541_();
        for (int i = 0; i < 20; i++) {
            double side = (RANDOM.nextDouble() - 0.5) * 16.0;
            Vec3 right = new Vec3(-away.f_82481_, 0.0, away.f_82479_);
            Vec3 raw = entity.m_20182_().m_82549_(away.m_82490_(24.0 + RANDOM.nextDouble() * 28.0)).m_82549_(right.m_82490_(side));
            BlockPos ground = SpawnValidation.findGroundLevel((ServerLevel) entity.m_9236_(), BlockPos.m_274446_(raw), 10, 6, SpawnValidation.FloorRule.SOLID_NOT_LEAVES);
            if (ground != null && SpawnValidation.isStandableSpawnPos((ServerLevel) entity.m_9236_(), ground)) {
                return ground;
            }
        }
        return null;
    }

    private static boolean isNearWitnessGroup(ServerPlayer copied, Scene scene) {
        for (ServerPlayer witness : witnesses(scene)) {
            if (copied.m_9236_().m_46472_().equals(witness.m_9236_().m_46472_())
                    && copied.m_20270_(witness) <= 32.0) {
                return true;
            }
        }
        return false;
    }

    private static boolean isNearEntity(ServerPlayer player, Scene scene, double radius) {
        FakePlayerEntity entity = sceneEntity(scene);
        return entity != null && player.m_9236_().m_46472_().equals(entity.m_9236_().m_46472_())
                && player.m_20270_(entity) <= radius;
    }

    private static List<ServerPlayer> witnesses(Scene scene) {
        if (scene == null || scene.server == null) {
            return List.of();
        }
        List<ServerPlayer> out = new ArrayList<>();
        for (UUID id : scene.witnessIds) {
            ServerPlayer player = onlinePlayer(scene.server, id);
            if (player != null) {
                out.add(player);
            }
        }
        return out;
    }

    @Nullable
    private static ServerPlayer nearestWitness(FakePlayerEntity entity, Scene scene) {
        ServerPlayer best = null;
        double bestDist = Double.MAX_VALUE;
        for (ServerPlayer witness : witnesses(scene)) {
            if (!witness.m_9236_().m_46472_().equals(entity.m_9236_().m_46472_())) {
                continue;
            }
            double dist = witness.m_20280_(entity);
            if (dist < bestDist) {
                bestDist = dist;
                best = witness;
            }
        }
        return best;
    }

    private static void followWitness(FakePlayerEntity entity, Scene scene, ServerPlayer focus) {
        double distance = entity.m_20270_(focus);
        Vec3 movement = focus.m_20184_();
        double horizontalSpeed = Math.sqrt(movement.f_82479_ * movement.f_82479_ + movement.f_82481_ * movement.f_82481_);
        boolean focusRunning = focus.m_20142_() || horizontalSpeed >= 0.17;
        FollowMode mode;
        double stopDistance;
        double navSpeed;

        if (distance >= 16.0) {
            mode = FollowMode.CATCH_UP;
            stopDistance = 4.8;
            navSpeed = 1.46;
        } else if (focusRunning && distance >= 4.5) {
            mode = FollowMode.RUN;
            stopDistance = 4.6;
            navSpeed = 1.32;
        } else if (distance > 7.0) {
            mode = FollowMode.WALK;
            stopDistance = 6.5;
            navSpeed = 1.02;
        } else {
            mode = FollowMode.IDLE;
            stopDistance = 8.0;
            navSpeed = 0.0;
        }

        if (distance > stopDistance && mode != FollowMode.IDLE) {
            entity.m_6858_(mode == FollowMode.RUN || mode == FollowMode.CATCH_UP);
            Vec3 target = projectedFollowTarget(focus, movement, mode, distance);
            entity.m_21573_().m_26519_(target.f_82479_, target.f_82480_, target.f_82481_, navSpeed);
            maybeFollowJump(entity, focus, focusRunning, distance, mode);
        } else {
            entity.m_21573_().m_26573_();
            stopControlledMovement(entity);
            entity.m_6858_(false);
        }
        if (scene.lastFollowMode != mode) {
            AlexHorrorMod.LOGGER.info("[TheOneWhoStayed] follow mode copied={} mode={} focus={} distance={} focusRunning={} navSpeed={} focusSpeed={}",
                    scene.copiedName,
                    mode,
                    focus.m_6302_(),
                    String.format(Locale.ROOT, "%.2f", distance),
                    focusRunning,
                    String.format(Locale.ROOT, "%.2f", navSpeed),
                    String.format(Locale.ROOT, "%.3f", horizontalSpeed));
            scene.lastFollowMode = mode;
        }
    }

    private static boolean applyReplyBodyLanguage(FakePlayerEntity entity, Scene scene, ServerPlayer fallbackFocus, long now) {
        if (scene.replyBodyMode == ReplyBodyMode.NONE || scene.replyBodyTargetId == null) {
            return false;
        }
        if (scene.replyBodyMode == ReplyBodyMode.VOICE && now > scene.replyBodyUntilTick) {
            clearReplyBody(scene, scene.replyBodyTargetId);
            return false;
        }
        if (scene.replyBodyMode == ReplyBodyMode.TEXT && !scene.replyInFlight && scene.pendingReply == null) {
            clearReplyBody(scene, scene.replyBodyTargetId);
            return false;
        }

        ServerPlayer target = onlinePlayer(scene.server, scene.replyBodyTargetId);
        if (target == null || !target.m_9236_().m_46472_().equals(entity.m_9236_().m_46472_())) {
            clearReplyBody(scene, scene.replyBodyTargetId);
            return false;
        }

        double distance = entity.m_20270_(target);
        boolean groupMoving = isPlayerMoving(target) || isPlayerMoving(fallbackFocus);
        if (scene.replyBodyMode == ReplyBodyMode.TEXT) {
            stopControlledMovement(entity);
            if (now - scene.lastTempTypingLockLogTick >= 20L) {
                scene.lastTempTypingLockLogTick = now;
                Vec3 movement = entity.m_20184_();
                AlexHorrorMod.LOGGER.info("{} typing lock copied={} target={} distance={} inFlight={} pending={} bodyYaw={} headYaw={} xRot={} motion={} onGround={}",
                        "[TEMP-TOWS-DIAG]",
                        scene.copiedName,
                        target.m_6302_(),
                        String.format(Locale.ROOT, "%.2f", distance),
                        scene.replyInFlight,
                        scene.pendingReply != null,
                        String.format(Locale.ROOT, "%.2f", entity.f_20883_),
                        String.format(Locale.ROOT, "%.2f", entity.m_6080_()),
                        String.format(Locale.ROOT, "%.2f", entity.m_146909_()),
                        vecString(movement),
                        entity.m_20096_());
            }
            freezeReplyPose(entity, scene);
        } else {
            if (distance > 7.0) {
                entity.m_21573_().m_5624_(target, 0.95);
            } else {
                entity.m_21573_().m_26573_();
                stopControlledMovement(entity);
            }
            lookSpeaking(entity, target, now);
        }
        if (now - scene.lastReplyBodyLogTick >= 40L) {
            scene.lastReplyBodyLogTick = now;
            AlexHorrorMod.LOGGER.info("[TheOneWhoStayed] reply body copied={} mode={} target={} distance={} moving={}",
                    scene.copiedName,
                    scene.replyBodyMode,
                    target.m_6302_(),
                    String.format(Locale.ROOT, "%.2f", distance),
                    groupMoving);
        }
        return true;
    }

    private static void clearReplyBody(Scene scene, UUID expectedTargetId) {
        // Another target has taken over the reply body; leave its state alone.
        if (scene.replyBodyTargetId != null && !scene.replyBodyTargetId.equals(expectedTargetId)) {
            return;
        }
        scene.replyBodyMode = ReplyBodyMode.NONE;
        scene.replyBodyTargetId = null;
        scene.replyBodyStartedTick = 0L;
        scene.replyBodyUntilTick = 0L;
        scene.replyFreezeCaptured = false;
    }

    private static void captureReplyFreeze(Scene scene) {
        FakePlayerEntity entity = sceneEntity(scene);
        if (entity == null) {
            return;
        }
        scene.replyFreezeYRot = entity.m_146908_();
        scene.replyFreezeHeadYaw = entity.m_6080_();
        scene.replyFreezeBodyYaw = entity.f_20883_;
        scene.replyFreezeXRot = entity.m_146909_();
        scene.replyFreezeCaptured = true;
    }

    private static void freezeReplyPose(FakePlayerEntity entity, Scene scene) {
        if (!scene.replyFreezeCaptured) {
            scene.replyFreezeYRot = entity.m_146908_();
            scene.replyFreezeHeadYaw = entity.m_6080_();
            scene.replyFreezeBodyYaw = entity.f_20883_;
            scene.replyFreezeXRot = entity.m_146909_();
            scene.replyFreezeCaptured = true;
        }
        entity.m_146922_(scene.replyFreezeYRot);
        entity.m_5616_(scene.replyFreezeHeadYaw);
        entity.f_20883_ = scene.replyFreezeBodyYaw;
        entity.m_146926_(scene.replyFreezeXRot);
    }

    private static boolean isPlayerMoving(@Nullable ServerPlayer player) {
        if (player == null) {
            return false;
        }
        Vec3 movement = player.m_20184_();
        return player.m_20142_()
                || movement.f_82479_ * movement.f_82479_ + movement.f_82481_ * movement.f_82481_ >= 0.0064;
    }

    private static void stopControlledMovement(FakePlayerEntity entity) {
        entity.m_21573_().m_26573_();
        entity.m_6858_(false);
        entity.m_20334_(0.0, entity.m_20184_().f_82480_, 0.0);
    }

    private static void lookSpeaking(FakePlayerEntity entity, ServerPlayer target, long now) {
        // Small oscillating offset around the target's eyes so the gaze drifts slightly while speaking.
        Vec3 eyes = target.m_146892_().m_82520_(
                Math.sin((entity.f_19797_ + now) * 0.035) * 0.05,
                Math.sin(entity.f_19797_ * 0.041) * 0.025,
                Math.cos((entity.f_19797_ + now) * 0.033) * 0.05
        );
        entity.m_21563_().m_24950_(eyes.f_82479_, eyes.f_82480_, eyes.f_82481_, 7.0F, 6.0F);
    }
}
