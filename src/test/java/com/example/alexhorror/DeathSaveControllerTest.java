package com.example.alexhorror;

import static com.example.alexhorror.TestConsole.answer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import launcher.Launcher;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Alex cheats death twice for a player with gear worth keeping, warns them, then lets them die. */
class DeathSaveControllerTest {
    @TempDir
    Path run;
    private Launcher host;
    private ServerPlayer dev;

    @BeforeEach
    void start() {
        host = Launcher.start(run, false);
        dev = host.server().m_6846_().m_11255_("Dev");
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    private static boolean has(List<String> lines, String text) {
        return lines.stream().anyMatch(line -> line.contains(text));
    }

    private static boolean signed(List<String> lines, String text) {
        return has(lines, "spawned sign player=Dev type=FIXED_MESSAGE text='" + text + "'");
    }

    @Test
    void savedTwiceThenWarnedThenResetRestoresTheSaves() {
        // Starting away from spawn shows that the first save teleports the player to world spawn
        // at 0.5 64 0.5.
        host.run("/tp 20.5 64 0.5 90 0");
        // A diamond sword counts as gear worth keeping.
        host.run("/give minecraft:diamond_sword");
        List<String> first = host.run("/kill");
        assertTrue(has(first, "[DeathSave] Dev saved from generic_kill (1 of 2)"), first.toString());
        assertTrue(first.contains("[teleport] Dev (0.5, 64.0, 0.5)"), "at the world spawn: " + first);
        assertTrue(first.contains("[effect] Dev minecraft:blindness 60 ticks"));
        assertFalse(has(first, "Dev died"));
        // After a save the player's health is back at its maximum.
        assertEquals(dev.m_21233_(), dev.m_21223_());
        // The warning sign appears exactly 30 ticks after the save, 3 blocks ahead of the player.
        assertFalse(signed(host.run("/tick 29"), "i wont save you next time"), "30 ticks later");
        List<String> sign = host.run("/tick 1");
        assertTrue(signed(sign, "i wont save you next time") && sign.contains("[block] 0 64 3 minecraft:oak_sign{rotation=8}"),
                "3 blocks ahead: " + sign);

        // Sleeping in a bed sets the spot the second save returns to: beside the bed at 10.5 64
        // 9.5.
        host.run("/setblock 10 64 10 minecraft:white_bed");
        host.run("/sleep 10 64 10");
        host.run("/wake");
        host.run("/tp 30.5 64 0.5");
        List<String> second = host.run("/kill");
        assertTrue(has(second, "(2 of 2)") && second.contains("[teleport] Dev (10.5, 64.0, 9.5)"), "beside the bed: " + second);
        assertTrue(signed(host.run("/tick 30"), "this will be the last"));

        // The third death goes through, and the "i warned you" sign is placed.
        List<String> third = host.run("/kill");
        assertTrue(third.contains("[system] Dev died") && signed(third, "i warned you"), third.toString());
        host.run("/respawn");
        // The warning is given once only; later deaths get no sign.
        assertFalse(signed(host.run("/kill"), "i warned you"), "warned once only");

        host.run("/respawn");
        // The reset restores both saves, so the next death is "1 of 2" again.
        assertEquals("Alex will cheat death for you twice again", answer(host, "/deathsavereset"));
        assertTrue(has(host.run("/kill"), "(1 of 2)"));
    }

    @Test
    void onlyGearWorthKeepingIsSavedAndNeverUnderKeepInventory() {
        // With an empty inventory there is nothing worth saving, so the player dies.
        assertTrue(host.run("/kill").contains("[system] Dev died"), "empty-handed");
        host.run("/respawn");
        host.run("/give minecraft:diamond_sword");
        // Under keepInventory a save is never made, even with a diamond sword.
        host.run("/gamerule keepInventory true");
        assertTrue(host.run("/kill").contains("[system] Dev died"), "keepInventory");

        List<DeathSaveController.Held> none = List.of();
        // Two iron armour pieces are worth saving; iron paired with leather is not.
        assertTrue(DeathSaveController.worthSaving(List.of(held("iron_boots"), held("iron_helmet")), none));
        assertFalse(DeathSaveController.worthSaving(List.of(held("iron_boots"), held("leather_helmet")), none));
        // Diamond ore and diamond horse armour do not count, while diamond tools, netherite scrap
        // and elytra do.
        assertFalse(DeathSaveController.worthSaving(none, List.of(held("diamond_ore"), held("diamond_horse_armor"))));
        assertTrue(DeathSaveController.worthSaving(none, List.of(held("diamond_pickaxe"))));
        assertTrue(DeathSaveController.worthSaving(none, List.of(held("netherite_scrap"))));
        assertTrue(DeathSaveController.worthSaving(none, List.of(held("elytra"))));
        // Diamonds are summed across stacks: 2 + 1 = 3 is enough, but 2 alone is not.
        assertTrue(DeathSaveController.worthSaving(none, List.of(new DeathSaveController.Held("minecraft:diamond", 2, false, false),
                new DeathSaveController.Held("minecraft:diamond", 1, false, false))));
        assertFalse(DeathSaveController.worthSaving(none, List.of(new DeathSaveController.Held("minecraft:diamond", 2, false, false))));
        assertTrue(DeathSaveController.worthSaving(none, List.of(held("diamond_block"))));
        // With the fourth Held flag set, a dyed shulker box is worth saving; a plain box without
        // it is not.
        assertTrue(DeathSaveController.worthSaving(none, List.of(new DeathSaveController.Held("minecraft:red_shulker_box", 1, false, true))));
        assertFalse(DeathSaveController.worthSaving(none, List.of(held("shulker_box"))));
        // The third Held flag alone makes even a stick worth saving.
        assertTrue(DeathSaveController.worthSaving(none, List.of(new DeathSaveController.Held("minecraft:stick", 1, true, false))));
    }

    private static DeathSaveController.Held held(String name) {
        return new DeathSaveController.Held("minecraft:" + name, 1, false, false);
    }
}
