package com.example.alexhorror.sign;

import com.example.alexhorror.TestConfig;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Random;

import launcher.Launcher;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What a friend did today and kept quiet about, told on a sign: deeds, mentions, pacing and its saved state. */
class DistrustSignsTest {
    @TempDir
    Path run;

    /**
     * nextDouble always returns the given value, which fixes each chance roll. 0.0 passes every
     * roll; 0.5 fails a one-in-ten roll.
     */
    private static Random rolling(double value) {
        return new Random() {
            @Override
            public double nextDouble() {
                return value;
            }
        };
    }

    @Test
    void aFriendsUntoldDeedIsToldAfterHalfAnHourAndItsUseIsSaved() throws IOException {
        // No director events: over this half hour they would stage scenes (and neck snaps would kill, with no health
        // coming back in the stand-in).
        TestConfig.write(run, "");
        Launcher host = Launcher.start(run, false);
        ServerPlayer dev = host.server().m_6846_().m_11255_("Dev");
        ServerPlayer sam;
        try {
            host.run("/join Sam");
            sam = host.server().m_6846_().m_11255_("Sam");
            // 29 minutes of 1200 ticks each, one short of the half hour, so the deed happens
            // before the threshold.
            for (int minute = 0; minute < 29; minute++) {
                host.run("/tp " + minute + " 64 0");
                host.run("/tick 1200");
            }
            host.run("/as Sam /setblock 5 60 5 minecraft:diamond_ore");
            host.run("/as Sam /break 5 60 5");
            host.run("/as Sam /dimension minecraft:the_nether");
            // The diamond is mentioned in chat, so only the nether trip stays untold.
            host.run("/as Sam i found a diamond");
            assertNull(DistrustSigns.take(dev, rolling(0.0)), "not before half an hour of play");
            host.run("/tp 0 64 5");
            // Two more minutes bring play to 31 minutes.
            host.run("/tick 2400");
            assertNull(DistrustSigns.take(dev, rolling(0.5)), "only a tenth of ambient signs");
            // Tick 72 000 is three 24 000-tick days in, so the deeds above fall before "today".
            host.run("/time set 72000");
            assertNull(DistrustSigns.take(dev, rolling(0.0)), "yesterday's deeds are old news");
            // The trip is repeated so a nether visit exists today.
            host.run("/as Sam /dimension minecraft:overworld");
            host.run("/as Sam /dimension minecraft:the_nether");
            assertEquals("sam went to the nether today. did they tell you", DistrustSigns.take(dev, rolling(0.0)));
            assertNull(DistrustSigns.take(dev, rolling(0.0)), "an hour of play before the next");
        } finally {
            host.stop();
        }
        // The saved file is read after stop, once the state has been written.
        CompoundTag saved = NbtIo.m_128937_(run.resolve("world/data/alexhorror_distrust.dat").toFile()).m_128469_("data");
        // Tag type 8 is the NBT string type; each used deed is stored as kind and friend UUID.
        assertEquals("NETHER:" + sam.m_20148_(), saved.m_128437_("used", 8).get(0).m_7916_());
        CompoundTag pacing = saved.m_128469_("targets").m_128469_(dev.m_20148_().toString());
        // The pacing stamp equals the active-play counter at the moment of showing, at least 1800
        // seconds (30 minutes).
        assertEquals(pacing.m_128451_("active"), pacing.m_128451_("lastShownAt"));
        assertTrue(pacing.m_128451_("active") >= 30 * 60);
    }
}
