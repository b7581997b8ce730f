package com.example.alexhorror;

import com.example.alexhorror.entity.FakePlayerEntity;
import java.util.Locale;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "alexhorror", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TheOneWhoStayedController {

    private enum Phase {
        NORMAL,
        WRONG,
        ESCAPING,
        FLEEING,
        DEFENSIVE,
        VANISHING
    }

    /** A block to break (may be null) and the position to step into afterwards. */
    private record EscapePlan(BlockPos blockToMine, BlockPos stepTarget) {}

    private static boolean maybeBeginEscapeMining(FakePlayerEntity entity, Scene scene, @Nullable ServerPlayer target,
                                                  long now, boolean fleeing) {
        if (!(entity.m_9236_() instanceof ServerLevel level)) {
            return false;
        }
        if (now < scene.escapeCooldownUntilTick) {
            return false;
        }
        if (scene.escapeStartedTick > 0L) {
            return false;
        }
        EscapePlan plan = findEscapePlan(level, entity, scene, target, fleeing);
        boolean boxedIn = plan != null && !hasAdjacentStandingSpace(level, entity.m_20183_());
        boolean movementBlocked = entity.f_19862_
                || fleeing && (scene.fleeTarget == null || entity.m_21573_().m_26571_());
        boolean digOutComplete = scene.escapeDigOutActive && isDigOutComplete(level, entity, target);
        if (digOutComplete) {
            scene.escapeDigOutActive = false;
            scene.escapeDigOutPauseUntilTick = 0L;
            scene.escapeStuckTicks = 0;
            scene.lastEscapeCheckPos = entity.m_20182_();
            AlexHorrorMod.LOGGER.info(
                    "[TheOneWhoStayed] escape dig-out complete copied={} pos={} focus={} distance={}",
                    scene.copiedName,
                    posString(entity.m_20183_()),
                    targetName(target),
                    target == null ? -1.0D : entity.m_20270_(target));
            return false;
        }
        if (now - scene.lastTempEscapeLogTick >= 40L) {
            scene.lastTempEscapeLogTick = now;
            AlexHorrorMod.LOGGER.info(
                    "{} escape gate copied={} phase={} fleeing={} pos={} focus={} planBlock={} planStep={} boxedIn={} movementBlocked={} digOutActive={} belowFocus={} pauseLeft={} horizontalCollision={} navDone={} fleeTarget={} stuckTicks={} cooldownLeft={} adjacentOpen={}",
                    "[TEMP-TOWS-DIAG]",
                    scene.copiedName,
                    scene.phase,
                    fleeing,
                    posString(entity.m_20183_()),
                    targetName(target),
                    plan == null ? "null" : posString(plan.blockToMine()),
                    plan == null ? "null" : posString(plan.stepTarget()),
                    boxedIn,
                    movementBlocked,
                    scene.escapeDigOutActive,
                    isBelowFocus(entity, target),
                    Math.max(0L, scene.escapeDigOutPauseUntilTick - now),
                    entity.f_19862_,
                    entity.m_21573_().m_26571_(),
                    posString(scene.fleeTarget),
                    scene.escapeStuckTicks,
                    Math.max(0L, scene.escapeCooldownUntilTick - now),
                    hasAdjacentStandingSpace(level, entity.m_20183_()));
        }
        if (plan != null && shouldDigOut(level, entity, scene, target, boxedIn, movementBlocked, fleeing)) {
            if (!scene.escapeDigOutActive) {
                scene.escapeDigOutActive = true;
                scene.escapeDigOutPauseUntilTick = now + 60L;
                scene.escapeStuckTicks = 35;
                stopControlledMovement(entity);
                AlexHorrorMod.LOGGER.info(
                        "[TheOneWhoStayed] escape dig-out pause started copied={} pos={} focus={} pauseTicks={} block={} stepTarget={}",
                        scene.copiedName,
                        posString(entity.m_20183_()),
                        targetName(target),
                        60,
                        posString(plan.blockToMine()),
                        posString(plan.stepTarget()));
                return true;
            }
            if (scene.escapeDigOutPauseUntilTick > now) {
                stopControlledMovement(entity);
                if (now - scene.lastTempEscapeWaitLogTick >= 20L) {
                    scene.lastTempEscapeWaitLogTick = now;
                    AlexHorrorMod.LOGGER.info(
                            "{} escape dig-out paused copied={} pos={} focus={} pauseLeft={} block={} stepTarget={}",
                            "[TEMP-TOWS-DIAG]",
                            scene.copiedName,
                            posString(entity.m_20183_()),
                            targetName(target),
                            scene.escapeDigOutPauseUntilTick - now,
                            posString(plan.blockToMine()),
                            posString(plan.stepTarget()));
                }
                return true;
            }
            scene.escapeDigOutPauseUntilTick = 0L;
            scene.escapeStuckTicks = 35;
            return beginEscapeMining(level, entity, scene, plan, now, fleeing ? Phase.FLEEING : scene.phase);
        }
        if (!boxedIn && !movementBlocked) {
            scene.escapeStuckTicks = 0;
            scene.lastEscapeCheckPos = entity.m_20182_();
            return false;
        }
        if (boxedIn && plan != null) {
            scene.escapeStuckTicks = 35;
            return beginEscapeMining(level, entity, scene, plan, now, fleeing ? Phase.FLEEING : scene.phase);
        }
        // Count ticks spent without meaningful movement since the last check position.
        Vec3 current = entity.m_20182_();
        if (scene.lastEscapeCheckPos == null || current.m_82557_(scene.lastEscapeCheckPos) > 0.0025) {
            scene.lastEscapeCheckPos = current;
            scene.escapeStuckTicks = boxedIn ? Math.max(scene.escapeStuckTicks, 35) : 0;
        } else {
            scene.escapeStuckTicks++;
        }
        if (scene.escapeStuckTicks >= 35 && plan != null) {
            return beginEscapeMining(level, entity, scene, plan, now, fleeing ? Phase.FLEEING : scene.phase);
        }
        if (now - scene.lastTempEscapeWaitLogTick >= 40L) {
            scene.lastTempEscapeWaitLogTick = now;
            AlexHorrorMod.LOGGER.info(
                    "{} escape waiting copied={} reason={} stuckTicks={} required={} planPresent={} movedSqr={} pos={}",
                    "[TEMP-TOWS-DIAG]",
                    scene.copiedName,
                    plan == null ? "no_plan" : "not_stuck_long_enough",
                    scene.escapeStuckTicks,
                    35,
                    plan != null,
                    scene.lastEscapeCheckPos == null ? -1.0D : entity.m_20182_().m_82557_(scene.lastEscapeCheckPos),
                    posString(entity.m_20183_()));
        }
        return false;
    }

    private static boolean shouldDigOut(ServerLevel level, FakePlayerEntity entity, Scene scene,
                                        @Nullable ServerPlayer target, boolean boxedIn, boolean movementBlocked,
                                        boolean fleeing) {
        if (scene.escapeDigOutActive) {
            return !isDigOutComplete(level, entity, target);
        }
        if (!boxedIn && !movementBlocked) {
            return !fleeing && isBelowFocus(entity, target);
        }
        return true;
    }

    private static boolean isBelowFocus(FakePlayerEntity entity, @Nullable ServerPlayer target) {
        return target != null
                && target.m_9236_().m_46472_().equals(entity.m_9236_().m_46472_())
                && target.m_20183_().m_123342_() - entity.m_20183_().m_123342_() >= 2;
    }

    private static boolean isDigOutComplete(ServerLevel level, FakePlayerEntity entity, @Nullable ServerPlayer target) {
        if (target != null && target.m_9236_().m_46472_().equals(entity.m_9236_().m_46472_())) {
            return target.m_20183_().m_123342_() <= entity.m_20183_().m_123342_()
                    && hasAdjacentStandingSpace(level, entity.m_20183_());
        }
        return hasAdjacentStandingSpace(level, entity.m_20183_()) && level.m_45527_(entity.m_20183_());
    }

    private static boolean beginEscapeMining(ServerLevel level, FakePlayerEntity entity, Scene scene, EscapePlan plan,
                                             long now, Phase returnPhase) {
        if (plan.blockToMine == null) {
            startEscapeStep(scene, plan.stepTarget, now);
            return true;
        }
        BlockState state = level.m_8055_(plan.blockToMine);
        ItemStack miningTool = chooseEscapeMiningTool(level, entity, scene, plan.blockToMine, state);
        FakePlayer miner = getMiningLogicPlayer(level, entity, miningTool);
        if (miner == null) {
            AlexHorrorMod.LOGGER.info(
                    "{} escape begin refused copied={} reason=no_mining_logic_player block={} stepTarget={}",
                    "[TEMP-TOWS-DIAG]",
                    scene.copiedName,
                    posString(plan.blockToMine),
                    posString(plan.stepTarget));
            return false;
        }
        if (!level.m_7966_(miner, plan.blockToMine)) {
            AlexHorrorMod.LOGGER.info(
                    "{} escape begin refused copied={} reason=may_interact_false block={} stepTarget={}",
                    "[TEMP-TOWS-DIAG]",
                    scene.copiedName,
                    posString(plan.blockToMine),
                    posString(plan.stepTarget));
            return false;
        }
        scene.phase = Phase.ESCAPING;
        scene.escapeReturnPhase = returnPhase == Phase.ESCAPING ? Phase.WRONG : returnPhase;
        scene.escapeStartedTick = now;
        scene.escapeTargetBlock = plan.blockToMine;
        scene.escapeStepTarget = plan.stepTarget;
        scene.escapeProgress = 0.0F;
        scene.escapeTicks = 0;
        scene.escapeCrackStage = -1;
        scene.escapeHitSoundTicks = 0;
        scene.escapePreviousMainHand = entity.m_21205_().m_41777_();
        scene.escapeMiningTool = miningTool.m_41777_();
        scene.escapeCooldownUntilTick = now + 40L;
        scene.pressure = Math.max(scene.pressure, 2);
        entity.m_8061_(EquipmentSlot.MAINHAND, miningTool.m_41777_());
        entity.m_6858_(false);
        entity.m_21573_().m_26573_();
        entity.m_20256_(Vec3.f_82478_);
        AlexHorrorMod.LOGGER.info(
                "[TheOneWhoStayed] escape mining started copied={} block={} stepTarget={} returnPhase={} pressure={} tool={} state={}",
                scene.copiedName,
                posString(plan.blockToMine),
                posString(plan.stepTarget),
                scene.escapeReturnPhase,
                scene.pressure,
                miningTool.m_41619_() ? "empty_hand" : miningTool.m_41720_(),
                state);
        return true;
    }

    private static void tickEscapeMining(FakePlayerEntity entity, Scene scene) {
        if (!(entity.m_9236_() instanceof ServerLevel level) || scene.escapeTargetBlock == null) {
            finishEscapeMining(entity, scene, false, "missing_target");
            return;
        }
        long now = level.m_46467_();
        if (now - scene.escapeStartedTick > 1500L) {
            AlexHorrorMod.LOGGER.info(
                    "{} escape timeout copied={} block={} ticks={} max={}",
                    "[TEMP-TOWS-DIAG]",
                    scene.copiedName,
                    posString(scene.escapeTargetBlock),
                    now - scene.escapeStartedTick,
                    1500);
            finishEscapeMining(entity, scene, false, "timeout");
            beginFlee(scene, entity);
            return;
        }
        FakePlayer miner = getMiningLogicPlayer(level, entity, scene.escapeMiningTool);
        if (miner == null || !level.m_7966_(miner, scene.escapeTargetBlock)) {
            AlexHorrorMod.LOGGER.info(
                    "{} escape tick refused copied={} reason={} block={}",
                    "[TEMP-TOWS-DIAG]",
                    scene.copiedName,
                    miner == null ? "no_miner" : "may_interact_false",
                    posString(scene.escapeTargetBlock));
            finishEscapeMining(entity, scene, false, "no_permission");
            return;
        }
        BlockState state = level.m_8055_(scene.escapeTargetBlock);
        if (!isEscapeMiningBlock(level, scene.escapeTargetBlock, state)) {
            AlexHorrorMod.LOGGER.info(
                    "{} escape target invalid copied={} block={} state={} destroySpeed={} hasBlockEntity={} fluid={} path={}",
                    "[TEMP-TOWS-DIAG]",
                    scene.copiedName,
                    posString(scene.escapeTargetBlock),
                    state,
                    state.m_60800_(level, scene.escapeTargetBlock),
                    state.m_155947_(),
                    !state.m_60819_().m_76178_(),
                    BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).m_135815_());
            finishEscapeMining(entity, scene, true, "already_clear");
            return;
        }

        entity.m_21573_().m_26573_();
        entity.m_6858_(false);
        entity.m_20334_(0.0D, entity.m_20184_().f_82480_, 0.0D);
        lookAtBlock(entity, scene.escapeTargetBlock);
        scene.escapeTicks++;
        scene.escapeProgress += state.m_60625_(miner, level, scene.escapeTargetBlock);
        if (scene.escapeTicks == 1 || scene.escapeTicks % 20 == 0) {
            AlexHorrorMod.LOGGER.info(
                    "{} escape mining progress copied={} block={} ticks={} progress={} destroyDelta={} crackStage={} tool={} state={}",
                    "[TEMP-TOWS-DIAG]",
                    scene.copiedName,
                    posString(scene.escapeTargetBlock),
                    scene.escapeTicks,
                    String.format(Locale.ROOT, "%.3f", scene.escapeProgress),
                    String.format(Locale.ROOT, "%.4f", state.m_60625_(miner, level, scene.escapeTargetBlock)),
                    scene.escapeCrackStage,
                    scene.escapeMiningTool.m_41619_() ? "empty_hand" : scene.escapeMiningTool.m_41720_(),
                    state);
        }
        int crackStage = Mth.m_14045_((int) (scene.escapeProgress * 10.0F), 0, 9);
        if (crackStage != scene.escapeCrackStage) {
            level.m_6801_(entity.m_19879_(), scene.escapeTargetBlock, crackStage);
            scene.escapeCrackStage = crackStage;
        }
        if ((scene.escapeTicks - 1) % 6 == 0) {
            entity.m_21011_(InteractionHand.MAIN_HAND, true);
        }
        if (scene.escapeHitSoundTicks++ % 4 == 0) {
            SoundType sound = state.getSoundType(level, scene.escapeTargetBlock, miner);
            level.m_5594_(
                    null,
                    scene.escapeTargetBlock,
                    sound.m_56778_(),
                    SoundSource.BLOCKS,
                    (sound.m_56773_() + 1.0F) / 8.0F,
                    sound.m_56774_() * 0.5F);
        }
        if (scene.escapeProgress < 1.0F) {
            return;
        }

        BlockPos brokenPos = scene.escapeTargetBlock;
        SoundType breakSound = state.getSoundType(level, brokenPos, miner);
        boolean destroyed = miner.f_8941_.m_9280_(brokenPos);
        level.m_6801_(entity.m_19879_(), brokenPos, -1);
        if (!destroyed) {
            finishEscapeMining(entity, scene, false, "destroy_failed");
            return;
        }
        level.m_5594_(
                null,
                brokenPos,
                breakSound.m_56775_(),
                SoundSource.BLOCKS,
                breakSound.m_56773_(),
                breakSound.m_56774_());
        level.m_5898_(null, 2001, brokenPos, Block.m_49956_(state));
        finishEscapeMining(entity, scene, true, "block_broken");
    }

    private static void finishEscapeMining(FakePlayerEntity entity, Scene scene, boolean success, String reason) {
        if (scene.escapeTargetBlock != null && entity.m_9236_() instanceof ServerLevel level) {
            level.m_6801_(entity.m_19879_(), scene.escapeTargetBlock, -1);
        }
        if (!success) {
            entity.m_8061_(EquipmentSlot.MAINHAND, scene.escapePreviousMainHand.m_41777_());
        }
        BlockPos stepTarget = scene.escapeStepTarget;
        scene.escapeTargetBlock = null;
        scene.escapeStepTarget = null;
        scene.escapeProgress = 0.0F;
        scene.escapeTicks = 0;
        scene.escapeCrackStage = -1;
        scene.escapeHitSoundTicks = 0;
        scene.escapeMiningTool = ItemStack.f_41583_;
        scene.escapePreviousMainHand = ItemStack.f_41583_;
        scene.escapeStuckTicks = 0;
        scene.lastEscapeCheckPos = entity.m_20182_();
        Phase returnPhase = scene.escapeReturnPhase == null ? Phase.WRONG : scene.escapeReturnPhase;
        scene.escapeStartedTick = 0L;
        scene.escapeReturnPhase = null;
        if (!success) {
            scene.escapeDigOutActive = false;
            scene.escapeDigOutPauseUntilTick = 0L;
        }
        if (success && entity.m_9236_() instanceof ServerLevel level) {
            scene.escapeCooldownUntilTick = level.m_46467_();
        }
        if (success && stepTarget != null && entity.m_9236_() instanceof ServerLevel level
                && isSafeStandingSpace(level, stepTarget)) {
            startEscapeStep(scene, stepTarget, level.m_46467_());
        }
        scene.phase = returnPhase;
        AlexHorrorMod.LOGGER.info(
                "[TheOneWhoStayed] escape mining finished copied={} success={} reason={} returnPhase={} stepTarget={}",
                scene.copiedName,
                success,
                reason,
                scene.phase,
                posString(stepTarget));
    }

    private static void clearEscapeMiningOverlay(FakePlayerEntity entity, Scene scene) {
        if (scene.escapeTargetBlock != null && entity.m_9236_() instanceof ServerLevel level) {
            level.m_6801_(entity.m_19879_(), scene.escapeTargetBlock, -1);
        }
        entity.m_8061_(EquipmentSlot.MAINHAND, scene.escapePreviousMainHand.m_41777_());
        scene.escapeTargetBlock = null;
        scene.escapeStepTarget = null;
        scene.escapeStartedTick = 0L;
        scene.escapeProgress = 0.0F;
        scene.escapeCrackStage = -1;
        scene.escapeMiningTool = ItemStack.f_41583_;
        scene.escapePreviousMainHand = ItemStack.f_41583_;
        scene.escapeDigOutActive = false;
        scene.escapeDigOutPauseUntilTick = 0L;
    }

    private static void tickDefensive(FakePlayerEntity entity, Scene scene) {
        ServerPlayer target = scene.hostileTargetId == null ? nearestWitness(entity, scene)
                : onlinePlayer(entity.m_20194_(), scene.hostileTargetId);
        if (target == null) {
            beginFlee(scene, entity);
            return;
        }
        entity.m_21573_().m_5624_(target, 1.15D);
        lookNaturally(entity, target);
        if (entity.m_20270_(target) <= 2.2D && entity.f_19797_ - scene.lastAttackTick >= 20) {
            entity.m_6674_(InteractionHand.MAIN_HAND);
            entity.m_7327_(target);
            scene.lastAttackTick = entity.f_19797_;
        }
    }
}
