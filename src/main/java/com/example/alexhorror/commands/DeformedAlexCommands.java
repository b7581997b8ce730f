/*
 * Admin commands for the Deformed Alex creature and related controllers. The returnedpet,
 * deathsavereset and humanoiddog roots act on the calling player and report in chat. The
 * deformedalex root groups two kinds of subcommand: gait and play drive the closest
 * DeformedAlexEntity to the source and are generated from that entity's enums, while sighting and
 * reach start a scene through DeformedAlexController for the caller. Entity subcommands find their
 * target through nearest and fail with a message when none is in range; scene subcommands share
 * the success and failure handling in scene.
 */
package com.example.alexhorror.commands;

import com.example.alexhorror.ControllerResult;
import com.example.alexhorror.DeathSaveController;
import com.example.alexhorror.DeformedAlexController;
import com.example.alexhorror.HumanoidPetController;
import com.example.alexhorror.entity.DeformedAlexEntity;
import com.example.alexhorror.pet.ReturnedPets;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.Comparator;
import java.util.Locale;
import java.util.function.Function;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;

public final class DeformedAlexCommands {
    private DeformedAlexCommands() {}

    static LiteralArgumentBuilder<CommandSourceStack> returnedPetCommand() {
        return AlexCommandRegistration.adminCommand("returnedpet").executes(ctx -> {
            ServerPlayer player = AlexCommandRegistration.requirePlayer(ctx.getSource());
            // When requirePlayer yields null, the command returns 0 before forceReturn runs.
            if (player == null) return 0;
            String result = ReturnedPets.forceReturn(player);
            // forceReturn's text is shown as it is, and the command returns 1 whatever that text
            // says.
            ctx.getSource().m_288197_(() -> Component.m_237113_(result), false);
            return 1;
        });
    }

    static LiteralArgumentBuilder<CommandSourceStack> deathSaveResetCommand() {
        return AlexCommandRegistration.adminCommand("deathsavereset").executes(ctx -> {
            ServerPlayer player = AlexCommandRegistration.requirePlayer(ctx.getSource());
            if (player == null) return 0;
            DeathSaveController.reset(player);
            // The feedback is a fixed line sent after reset returns.
            ctx.getSource().m_288197_(() -> Component.m_237113_("Alex will cheat death for you twice again"), false);
            return 1;
        });
    }

    static LiteralArgumentBuilder<CommandSourceStack> humanoidDogCommand() {
        return AlexCommandRegistration.adminCommand("humanoiddog").executes(ctx -> {
            ServerPlayer player = AlexCommandRegistration.requirePlayer(ctx.getSource());
            if (player == null) return 0;
            ControllerResult result = HumanoidPetController.spawn(player);
            ctx.getSource().m_288197_(() -> Component.m_237113_(result.success
                    ? "It's coming"
                    : "It can't come from here (" + result.reason + ")"), false);
            // Unlike returnedpet, the return value follows the controller result, so a failed
            // spawn returns 0 and the feedback line carries the reason.
            return result.success ? 1 : 0;
        });
    }

    static LiteralArgumentBuilder<CommandSourceStack> command() {
        LiteralArgumentBuilder<CommandSourceStack> gait = Commands.m_82127_("gait");
        // Each Gait constant becomes one literal, lower-cased with Locale.ROOT so the name does
        // not depend on the server's locale. Adding a constant adds a subcommand with no other
        // change.
        for (DeformedAlexEntity.Gait g : DeformedAlexEntity.Gait.values()) {
            gait.then(Commands.m_82127_(g.name().toLowerCase(Locale.ROOT))
                    .executes(ctx -> setGait(ctx.getSource(), g)));
        }
        LiteralArgumentBuilder<CommandSourceStack> play = Commands.m_82127_("play");
        for (DeformedAlexEntity.Action a : DeformedAlexEntity.Action.values()) {
            // Play literals use each Action's id() rather than its enum name, so the word typed
            // after play is whatever id returns.
            play.then(Commands.m_82127_(a.id()).executes(ctx -> play(ctx.getSource(), a)));
        }
        return AlexCommandRegistration.adminCommand("deformedalex")
                .then(gait)
                .then(play)
                .then(Commands.m_82127_("sighting").executes(ctx ->
                        scene(ctx.getSource(), DeformedAlexController::forceSighting)))
                .then(Commands.m_82127_("reach").executes(ctx ->
                        scene(ctx.getSource(), DeformedAlexController::forceReach)));
    }

    // Closest Deformed Alex within 48 blocks of the command source, or null.
    private static DeformedAlexEntity nearest(CommandSourceStack source) {
        // Candidates are ranked by a per-entity distance to the source position. An empty search
        // gives an empty Optional, which orElse turns into the null that callers check.
        return source.m_81372_().m_45976_(DeformedAlexEntity.class,
                        new AABB(source.m_81371_(), source.m_81371_()).m_82400_(48.0))
                .stream().min(Comparator.comparingDouble(e -> e.m_20238_(source.m_81371_())))
                .orElse(null);
    }

    private static int setGait(CommandSourceStack source, DeformedAlexEntity.Gait gait) {
        DeformedAlexEntity alex = nearest(source);
        if (alex == null) {
            source.m_81352_(Component.m_237113_("No Deformed Alex within 48 blocks"));
            return 0;
        }
        // Only the nearest entity changes; any others in range keep their gait.
        alex.setGait(gait);
        source.m_288197_(() -> Component.m_237113_("Deformed Alex gait: "
                + gait.name().toLowerCase(Locale.ROOT)), false);
        return 1;
    }

    private static int scene(CommandSourceStack source,
                             Function<ServerPlayer, ControllerResult> trigger) {
        ServerPlayer player = AlexCommandRegistration.requirePlayer(source);
        if (player == null) return 0;
        ControllerResult result = trigger.apply(player);
        if (result.success) {
            source.m_288197_(() -> Component.m_237113_("Deformed Alex scene started"), false);
            return 1;
        }
        // The failure prefix is "Deformed Alex scene failed". Unlike the cat punishment commands,
        // no colour is passed here.
        return AlexCommandRegistration.failControllerResult(source, "Deformed Alex scene failed", result);
    }

    private static int play(CommandSourceStack source, DeformedAlexEntity.Action action) {
        DeformedAlexEntity alex = nearest(source);
        if (alex == null) {
            source.m_81352_(Component.m_237113_("No Deformed Alex within 48 blocks"));
            return 0;
        }
        // The action is played on the nearest entity only, and success is reported by the action's
        // id.
        alex.playAction(action);
        source.m_288197_(() -> Component.m_237113_("Deformed Alex: " + action.id()), false);
        return 1;
    }
}
