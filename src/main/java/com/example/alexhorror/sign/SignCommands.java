/*
 * Defines four operator commands that drive Alex's signs by hand and report their state, each
 * built from AlexCommandRegistration.adminCommand and acting on the command source's player. The
 * ambient and reply tests call the same SignController candidate, answer and placement steps the
 * server tick uses, but without its timing gates, while the cave and noise tests call their own
 * forcePlace methods. /clearchat and /chatinfo reset or read the per-player listening state, and
 * /alexllm makes one Groq call whose result is reported later on the server thread. Handlers
 * return 1 on success and 0 after sending an error message.
 */
package com.example.alexhorror.sign;

import com.example.alexhorror.commands.AlexCommandRegistration;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Operator commands for Alex's signs: test signs, the listening state, and the Groq connection. */
public final class SignCommands {
    private SignCommands() {
    }

    /** {@code /testsign ambient|reply <text>|cave|noise}: places a sign through that path now, skipping its gates. */
    public static LiteralArgumentBuilder<CommandSourceStack> testSignCommand() {
        // The cave and noise branches share forced(), differing only in the placement predicate
        // and two messages; each message has one %s that receives the player's name.
        return AlexCommandRegistration.adminCommand("testsign")
                .then(Commands.m_82127_("ambient").executes(ctx -> testAmbient(ctx.getSource().m_81375_(), ctx.getSource())))
                .then(Commands.m_82127_("reply").then(Commands.m_82129_("text", StringArgumentType.greedyString())
                        .executes(ctx -> testReply(ctx.getSource().m_81375_(), ctx.getSource(),
                                StringArgumentType.getString(ctx, "text")))))
                .then(Commands.m_82127_("cave").executes(ctx -> forced(ctx.getSource(), CaveEntranceSigns::forcePlace,
                        "A warning sign stands at a cave mouth near %s.", "No cave mouth in sight of %s.")))
                .then(Commands.m_82127_("noise").executes(ctx -> forced(ctx.getSource(), CaveNoiseSign::forcePlace,
                        "A \"Cave noise.\" sign stands behind %s.", "No room for a sign behind %s.")));
    }

    /** {@code /clearchat}: forgets what you were saying to Alex and any ticket it opened. */
    public static LiteralArgumentBuilder<CommandSourceStack> clearChatCommand() {
        return AlexCommandRegistration.adminCommand("clearchat").executes(ctx -> {
            ServerPlayer player = ctx.getSource().m_81375_();
            SignController.clearConversation(player);
            ctx.getSource().m_288197_(() -> Component.m_237113_("Cleared " + player.m_6302_() + "'s conversation with Alex."), false);
            return 1;
        });
    }

    /** {@code /chatinfo}: your listening ticket, Alex's cooldown and the sign telemetry. */
    public static LiteralArgumentBuilder<CommandSourceStack> chatInfoCommand() {
        return AlexCommandRegistration.adminCommand("chatinfo").executes(ctx -> {
            // Each debug line is sent as its own feedback message, so the ticket line, outcome
            // stats and chat-buffer summary arrive on separate lines.
            for (String line : SignController.listeningInfo(ctx.getSource().m_81375_())) {
                ctx.getSource().m_288197_(() -> Component.m_237113_(line), false);
            }
            return 1;
        });
    }

    /** {@code /alexllm}: whether Groq is set up for you, and a test call with your sign facts. */
    public static LiteralArgumentBuilder<CommandSourceStack> alexLlmCommand() {
        return AlexCommandRegistration.adminCommand("alexllm").executes(ctx -> alexLlm(ctx.getSource().m_81375_(), ctx.getSource()));
    }

    /**
     * Builds and places an ambient candidate at once, skipping dueAmbient's pace, the SIGN_AMBIENT
     * toggle and the area-limit check, although placement still records the area. A null
     * candidate, where neither a distrust line nor an event fallback was found, is reported the
     * same way as a failed placement.
     */
    static int testAmbient(ServerPlayer player, CommandSourceStack source) {
        SignCandidate candidate = SignController.ambientCandidate(player);
        if (candidate == null || !SignController.placeAmbient(player, candidate)) {
            source.m_81352_(Component.m_237113_("No ambient sign could be placed behind " + player.m_6302_() + "."));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("Alex left a " + candidate.signType() + " sign behind " + player.m_6302_() + "."), false);
        return 1;
    }

    /**
     * Answers the text as if it were a finished chat turn, bypassing the chat buffer, the
     * relevance threshold, the listening ticket, the intent window and the callback cooldown.
     */
    static int testReply(ServerPlayer player, CommandSourceStack source, String text) {
        long nowMs = SignController.nowMs(player.m_20194_());
        // The text is sanitized the way a buffered fragment would be, and that sanitized form is
        // what the reply sees and what the confirmation quotes.
        String said = ConversationTurnBuffer.sanitizeFragmentForTurn(text);
        FinalizedConversationTurn turn = new FinalizedConversationTurn(player.m_20148_(), FinalizedConversationTurn.Source.CHAT,
                said, List.of(said), List.of(), nowMs, nowMs, 0L, 1.0);
        // The candidate is marked immediate with nowMs as its valid-until time; whether and when
        // the sign appears is decided later, especially with Groq, so the confirmation only says
        // Alex is answering.
        SignController.answer(player, SignController.replyCandidate(player, turn, true, nowMs), nowMs);
        source.m_288197_(() -> Component.m_237113_("Alex is answering \"" + said + "\" for " + player.m_6302_() + "."), false);
        return 1;
    }

    /**
     * Reports the model, endpoint and key status, then makes one test call built from the player's
     * real sign facts and a fixed question; no sign is placed.
     */
    static int alexLlm(ServerPlayer player, CommandSourceStack source) {
        String key = SignController.groqApiKey(player);
        source.m_288197_(() -> Component.m_237113_("[AlexLlm] model=" + GroqChatModelSettings.modelId()
                + " url=" + TheOneWhoStayedLlmBridge.baseUrl() + " "
                + SignTelemetry.formatLlmStatus(key.isEmpty() ? "no_key" : "configured")), false);
        // Without a key the command stops here with 0, since answer() would fall back to built-in
        // lines anyway.
        if (key.isEmpty()) {
            source.m_81352_(Component.m_237113_("GROQ_KEY_MISSING (no Groq key for " + player.m_6302_()
                    + "; Alex answers with her built-in lines)"));
            return 0;
        }
        MinecraftServer server = player.m_20194_();
        String prompt = SignVoice.userPrompt(SignFacts.collect(player).lines(), "are you there?", SignVoice.Approach.PLAIN);
        // The command returns 1 as soon as the call is sent; the result comes back on another
        // thread, so the feedback is posted through server.execute to run on the server thread.
        SignController.complete(key, prompt, player.m_6302_()).handle((raw, error) -> {
            server.execute(() -> {
                if (error != null) {
                    source.m_81352_(Component.m_237113_("Groq test call failed: " + error.getCause().getMessage()));
                } else {
                    // The guard is run here with no facts, whereas answer() passes the player's
                    // fact lines.
                    source.m_288197_(() -> Component.m_237113_("Groq answered: '" + raw + "' guard="
                            + SignVoice.guard(raw, List.of()).reason()), false);
                }
            });
            return null;
        });
        return 1;
    }

    /**
     * Runs one forced placement for the command's player; a false result from the predicate
     * becomes the failure message and a 0 return.
     */
    private static int forced(CommandSourceStack source, Predicate<ServerPlayer> place, String success, String failure)
            throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        if (!place.test(player)) {
            source.m_81352_(Component.m_237113_(String.format(failure, player.m_6302_())));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_(String.format(success, player.m_6302_())), false);
        return 1;
    }
}
