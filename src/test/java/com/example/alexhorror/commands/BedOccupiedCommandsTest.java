package com.example.alexhorror.commands;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import launcher.Launcher;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /alexdirector bedoccupied: the player's next try to sleep is refused as if someone lay in the bed; once only. */
class BedOccupiedCommandsTest {
    @TempDir
    Path run;

    @Test
    void theNextTryToSleepIsRefusedOnceAndABadTargetIsAnswered() {
        Launcher host = Launcher.start(run, false);
        try {
            host.run("/join Sam");
            ServerPlayer sam = host.server().m_6846_().m_11255_("Sam");
            host.run("/setblock 2 64 0 minecraft:white_bed");
            // Arming a second time is refused while the first is still unused.
            assertTrue(host.run("/alexdirector bedoccupied Sam")
                    .contains("[system→Dev] Bed occupied armed for Sam. Their next try to sleep is refused."));
            assertTrue(host.run("/alexdirector bedoccupied Sam")
                    .contains("[system→Dev] Bed occupied failed: ALREADY_ARMED (their next try to sleep is refused already)"));
            assertTrue(host.run("/alexdirector bedoccupied Nobody").contains("[system→Dev] No player was found"));
            // The refusal shows on the next tick, not within the command's own output.
            host.run("/as Sam /sleep 2 64 0");
            List<String> refused = host.run("/tick 1");
            assertTrue(refused.contains("[system→Sam] This bed is occupied"), refused.toString());
            // The refused try uses up the arming and leaves Sam out of the bed.
            assertFalse(sam.m_5803_(), "out of the bed");
            host.run("/as Sam /sleep 2 64 0");
            // 20 ticks give the second try time to succeed without being refused.
            assertFalse(host.run("/tick 20").contains("[system→Sam] This bed is occupied"));
            assertTrue(sam.m_5803_(), "the next sleep is not refused");
        } finally {
            host.stop();
        }
    }
}
