package com.example.alexhorror.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.alexhorror.TestConfig;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import launcher.Launcher;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** MISSING_FAVORITE_ITEM: the held item goes missing for a while and comes back, by command or naturally, across a logout. */
class MissingFavoriteItemCommandsTest {
    @TempDir
    Path run;

    @Test
    void theCommandTakesTheHeldItemAndReturnGivesItBackWhenThereIsRoom() {
        Launcher host = Launcher.start(run, false);
        try {
            ServerPlayer dev = host.server().m_6846_().m_11255_("Dev");
            // With an empty hand there is nothing to take.
            assertTrue(host.run("/alexdirector missingfavoriteitem")
                    .contains("[system→Dev] Missing favorite item failed: NO_FAVORITE_ITEM (nothing in the player's hand)"));
            assertTrue(host.run("/alexdirector missingfavoriteitem Nobody").contains("[system→Dev] No player was found"));
            host.run("/give minecraft:diamond_sword");
            assertTrue(host.run("/alexdirector missingfavoriteitem").contains("[system→Dev] Dev's favorite item went missing."));
            assertTrue(dev.m_21205_().m_41619_(), "taken from the hand");
            assertTrue(host.run("/alexdirector missingfavoriteitem").contains(
                    "[system→Dev] Missing favorite item failed: ALREADY_MISSING (their favorite item is away already)"));
            ItemStack bones = new ItemStack(Items.f_42500_, 1);
            // Every main-inventory slot gets a one-item stack, so a return has nowhere to go.
            dev.m_150109_().f_35974_.replaceAll(slot -> bones);
            assertTrue(host.run("/alexdirector missingfavoriteitem return Dev").contains(
                    "[system→Dev] Missing favorite item return failed: INVENTORY_FULL (it comes back when there is room)"));
            // Only slot 7 is freed, so the sword must land there.
            dev.m_150109_().f_35974_.set(7, ItemStack.f_41583_);
            assertTrue(host.run("/alexdirector missingfavoriteitem return").contains("[system→Dev] Dev's favorite item is back."));
            assertEquals("1 minecraft:diamond_sword", dev.m_150109_().f_35974_.get(7).toString(), "into the free slot");
            // Once returned, a second return finds nothing away.
            assertTrue(host.run("/alexdirector missingfavoriteitem return").contains(
                    "[system→Dev] Missing favorite item return failed: NOTHING_MISSING (no item of theirs is away)"));
        } finally {
            host.stop();
        }
    }

    @Test
    void aStackThatFitsOnlyInPartComesBackWholeOnceThereIsRoom() {
        Launcher host = Launcher.start(run, false);
        try {
            ServerPlayer dev = host.server().m_6846_().m_11255_("Dev");
            host.run("/give minecraft:diamond 10");
            host.run("/alexdirector missingfavoriteitem");
            // Ten diamonds were taken. Slot 7 holds 60 and every other slot is full, so only 4 of
            // the 10 fit.
            dev.m_150109_().f_35974_.replaceAll(slot -> new ItemStack(Items.f_42500_, 1));
            dev.m_150109_().f_35974_.set(7, new ItemStack(Items.f_42415_, 60));
            assertTrue(host.run("/alexdirector missingfavoriteitem return").contains(
                    "[system→Dev] Missing favorite item return failed: INVENTORY_FULL (it comes back when there is room)"));
            // A partial return still counts as INVENTORY_FULL; 4 go back and the other 6 stay
            // away.
            assertEquals("64 minecraft:diamond", dev.m_150109_().f_35974_.get(7).toString(), "4 of them fit");
            dev.m_150109_().f_35974_.set(8, ItemStack.f_41583_);
            assertTrue(host.run("/alexdirector missingfavoriteitem return").contains("[system→Dev] Dev's favorite item is back."));
            // The 6 left over arrive together in the slot freed for them.
            assertEquals("6 minecraft:diamond", dev.m_150109_().f_35974_.get(8).toString(), "the other 6 later");
        } finally {
            host.stop();
        }
    }

    @Test
    void theDirectorTakesItNaturallyAndItComesBackTwoMinutesLaterEvenAfterALogout() throws IOException {
        // A NIGHTMARE preset naming only this event, so the director has this one to pick.
        TestConfig.write(run, "[horror_intensity]\npreset = \"NIGHTMARE\"\n", "MISSING_FAVORITE_ITEM");
        Launcher host = Launcher.start(run, false);
        try {
            host.run("/join Sam");
            ServerPlayer sam = host.server().m_6846_().m_11255_("Sam");
            host.run("/as Sam /give minecraft:diamond_sword");
            // 3700 ticks is enough for the director to start it. Only Sam holds anything, so Dev
            // is never picked.
            List<String> lines = host.run("/tick 3700");
            assertTrue(lines.contains("INFO alexhorror - [EventDirector] player=Sam event=MISSING_FAVORITE_ITEM started=true"), lines.toString());
            assertFalse(lines.stream().anyMatch(line -> line.contains("player=Dev event=")), "Dev holds nothing");
            assertTrue(sam.m_21205_().m_41619_());
            // Sam is away for 2400 ticks (two minutes at 20 per second). The item comes back on
            // the first tick after rejoining.
            host.run("/leave Sam");
            host.run("/tick 2400");
            host.run("/join Sam");
            assertTrue(host.run("/tick 1").contains("INFO alexhorror - [MissingFavoriteItem] back player=Sam item=1 minecraft:diamond_sword"));
            assertEquals("1 minecraft:diamond_sword", sam.m_21205_().toString());
            // The director's status records the event as seen at stage 1.
            assertTrue(host.run("/alexdirector status Sam").get(0).contains("stage=1 seen=MISSING_FAVORITE_ITEM"));
        } finally {
            host.stop();
        }
    }
}
