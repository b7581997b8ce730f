/*
 * Puts a sign two blocks behind a player and sets its text one server tick later. A nearby
 * position is searched if that spot fails, and only then does the Finalizer produce the event that
 * is used from there on. Placement sets the block first. A TickTask then looks up the sign block
 * entity and writes coloured or plain lines, chosen by matching the event text. Callers pass in
 * the logging, finalizing and spawn-notification behaviour through the three nested interfaces.
 */
package com.example.alexhorror.sign;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

final class SignPlacement {
    private SignPlacement() {
    }

    static boolean spawnBehindPlayer(ServerLevel level, ServerPlayer player, SignController.SignEvent signEvent,
                                     Finalizer finalizer, SpawnObserver observer, DebugLogger debugLogger) {
        // Returns false when there is no player or its m_9236_ is null; otherwise the player's own
        // position and facing are used.
        if (player == null || player.m_9236_() == null) {
            return false;
        }
        return spawnBehindAt(level, player, player.m_20183_(), player.m_6350_(), signEvent, finalizer, observer, debugLogger);
    }

    static boolean spawnBehindAt(ServerLevel level, ServerPlayer player, BlockPos playerPos, Direction facing,
                                 SignController.SignEvent signEvent, Finalizer finalizer, SpawnObserver observer,
                                 DebugLogger debugLogger) {
        // Y values outside -64..320 inclusive are rejected before anything else happens.
        if (playerPos.m_123342_() < -64 || playerPos.m_123342_() > 320) {
            return false;
        }

        // When m_46749_ is false, m_46865_ is tried first, and any exception it throws ends the
        // spawn with false instead of propagating.
        if (!level.m_46749_(playerPos)) {
            try {
                level.m_46865_(playerPos);
            } catch (Exception e) {
                return false;
            }
        }

        // Two blocks along the opposite of facing; for a player facing north, the target is two
        // blocks south.
        BlockPos behind = playerPos.m_5484_(facing.m_122424_(), 2);

        if (!level.m_46749_(behind)) {
            try {
                level.m_46865_(behind);
            } catch (Exception e) {
                return false;
            }
        }

        BlockPos finalPos = findSuitableSignPosition(level, behind);
        if (finalPos == null) {
            return false;
        }

        // Runs only after a position was found, so a failed search never calls the finalizer.
        // Exceptions from here and from the registry lookup are not caught by the try below.
        SignController.SignEvent finalEvent = finalizer.finalize(player, signEvent);

        Registry<Block> blockRegistry = level.m_9598_().m_175515_(Registries.f_256747_);
        // A missing id makes orElse return f_50016_, which the next check swaps for f_50095_, so
        // f_50016_ is never placed.
        Block signBlock = blockRegistry.m_6612_(ResourceLocation.fromNamespaceAndPath("ecologics", "flowering_azalea_sign")).orElse(Blocks.f_50016_);

        if (signBlock == Blocks.f_50016_) {
            signBlock = Blocks.f_50095_;
        }

        try {
            // Divides m_122435_ into 22.5-degree steps, rounds, and masks to 0..15; for example,
            // 90 gives 4.5, which becomes 4, and 180 gives 8.5, which becomes 8.
            int rotation = (int) ((facing.m_122435_() / 22.5f) + 0.5f) & 15;
            BlockState signState = signBlock.m_49966_().m_61124_(StandingSignBlock.f_56987_, rotation);

            // The chosen position is checked again right before the block is set; a failure here
            // is logged and returns false.
            if (!isValidSignPosition(level, finalPos)) {
                debugLogger.log("sign_spawn_aborted_invalid_position pos={}", finalPos);
                return false;
            }

            level.m_7731_(finalPos, signState, 3);
            level.m_186460_(finalPos, signState.m_60734_(), 1);

            // Text is written on the next tick number, after the block is set. The lambda captures
            // the final position, state and event.
            level.m_7654_().m_6937_(new TickTask(level.m_7654_().m_129921_() + 1, () ->
                    updateSignText(level, player, finalPos, signState, finalEvent, debugLogger)));

            // The observer hears only about CHAT_RESPONSE events whose text1 has visible
            // characters.
            if (player != null && finalEvent.type == SignController.SignType.CHAT_RESPONSE
                    && finalEvent.text1 != null && !finalEvent.text1.isBlank()) {
                observer.onSpawned(player, finalEvent);
            }

            debugLogger.log("spawned sign player={} type={} text='{}'",
                    player == null ? "unknown" : player.m_36316_().getName(),
                    finalEvent.type,
                    truncateMessage(finalEvent.text1 == null ? "" : finalEvent.text1, 80));
            if (player != null) {
                SignLookBehindFollowUp.registerIfPrompt(level, player, finalEvent, finalPos);
            }
            // True means the block was set and text was scheduled; the text step can still fail
            // later, which is logged as missing_sign_entity.
            return true;
        } catch (Exception e) {
            debugLogger.log("sign_spawn_failed err={}", e.toString());
            return false;
        }
    }

    private static void updateSignText(ServerLevel level, ServerPlayer player, BlockPos pos, BlockState state,
                                       SignController.SignEvent signEvent, DebugLogger debugLogger) {
        // If the block at pos no longer holds a SignBlockEntity when the task runs, nothing is
        // written and the tracker is not told.
        if (!(level.m_7702_(pos) instanceof SignBlockEntity sign)) {
            debugLogger.log("missing_sign_entity pos={}", pos);
            return;
        }

        // Every path in applySignText returns true, so registration depends only on player being
        // non-null.
        boolean applied = applySignText(level, pos, state, sign, signEvent, debugLogger);
        if (applied && player != null) {
            SignObservationTracker.registerRenderedSign(level, player, pos, signEvent, sign);
        }
    }

    private static boolean applySignText(ServerLevel level, BlockPos pos, BlockState state, SignBlockEntity sign,
                                         SignController.SignEvent signEvent, DebugLogger debugLogger) {
        if ("The anomaly is here.".equals(signEvent.text1)) {
            SignTextWriter.setLinesWithColoredTokenAndSync(level, pos, state, sign,
                    SignTextLayout.wrapLines(signEvent.text1, 15, 4), "anomaly", 0xAA0000);
            return true;
        }
        if ("He's not nice...".equals(signEvent.text1)) {
            SignTextWriter.setTwoColorLineAndSync(level, pos, state, sign, "He's", 0xAA0000, " not nice...", 0x000000);
            return true;
        }
        // " die " needs spaces on both sides, so "die" at the start or end of the text does not
        // match. When both forms are present, "died" is the token coloured.
        if (signEvent.text1 != null && (signEvent.text1.contains("died") || signEvent.text1.contains(" die "))) {
            List<String> lines = SignTextLayout.wrapLines(signEvent.text1, 15, 4);
            SignTextWriter.setLinesWithColoredTokenAndSync(level, pos, state, sign,
                    lines, signEvent.text1.contains("died") ? "died" : "die", 0xFF0000);
            return true;
        }
        if (signEvent.text1 != null && signEvent.text1.startsWith("help ")) {
            SignTextWriter.setColoredSingleLineAndSync(level, pos, state, sign, signEvent.text1, 0xFF69B4);
            return true;
        }
        if ("dont turn around".equals(signEvent.text1) || "look behind you".equals(signEvent.text1)) {
            SignTextWriter.setColoredSingleLineAndSync(level, pos, state, sign, signEvent.text1, 0xFF0000);
            return true;
        }

        // Fallback joins text1 and text2 with no separator, treating null as empty. It is the only
        // branch that logs the applied text.
        String fullText = (signEvent.text1 != null ? signEvent.text1 : "") + (signEvent.text2 != null ? signEvent.text2 : "");
        List<String> lines = SignTextLayout.wrapLines(fullText, 15, 4);
        SignTextWriter.setPlainLinesWithGlowAndSync(level, pos, state, sign, lines);
        debugLogger.log("sign_text_applied pos={} text='{}'", pos, truncateMessage(fullText, 100));
        return true;
    }

    /**
     * Tries the preferred spot, then its eight same-level neighbours starting at (-1,-1) with dz
     * varying fastest, then one up, then one down. Returns null if none passes.
     */
    private static BlockPos findSuitableSignPosition(ServerLevel level, BlockPos preferred) {
        if (isValidSignPosition(level, preferred)) {
            return preferred;
        }

        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx == 0 && dz == 0) {
                    continue;
                }
                BlockPos candidate = preferred.m_7918_(dx, 0, dz);
                if (isValidSignPosition(level, candidate)) {
                    return candidate;
                }
            }
        }

        BlockPos higher = preferred.m_7494_();
        if (isValidSignPosition(level, higher)) {
            return higher;
        }

        BlockPos lower = preferred.m_7495_();
        if (isValidSignPosition(level, lower)) {
            return lower;
        }

        return null;
    }

    /**
     * Valid means Y in -64..319, the current state passing m_60795_ or m_247087_, and the block
     * below failing m_60795_ but passing m_60804_. Any exception counts as invalid.
     */
    private static boolean isValidSignPosition(ServerLevel level, BlockPos pos) {
        if (!level.m_46749_(pos)) {
            try {
                level.m_46865_(pos);
            } catch (Exception e) {
                return false;
            }
        }
        if (pos.m_123342_() < -64 || pos.m_123342_() > 319) {
            return false;
        }

        try {
            BlockState currentState = level.m_8055_(pos);
            BlockState belowState = level.m_8055_(pos.m_7495_());
            boolean canPlace = currentState.m_60795_() || currentState.m_247087_();
            boolean hasSolidGround = !belowState.m_60795_() && belowState.m_60804_(level, pos.m_7495_());
            return canPlace && hasSolidGround;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Text over the limit keeps maxLength - 3 characters plus "..."; a 100-character message with
     * 80 becomes 77 characters plus "...", 80 in total.
     */
    private static String truncateMessage(String message, int maxLength) {
        if (message.length() <= maxLength) {
            return message;
        }
        return message.substring(0, maxLength - 3) + "...";
    }

    /**
     * The returned event replaces the caller's event for placement, text, logging and
     * notifications.
     */
    interface Finalizer {
        SignController.SignEvent finalize(ServerPlayer player, SignController.SignEvent signEvent);
    }

    interface DebugLogger {
        void log(String format, Object... args);
    }

    interface SpawnObserver {
        void onSpawned(ServerPlayer player, SignController.SignEvent signEvent);
    }
}
