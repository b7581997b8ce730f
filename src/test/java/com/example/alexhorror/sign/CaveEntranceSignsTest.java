package com.example.alexhorror.sign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import launcher.Launcher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A warning sign at the mouth of a cave near players under open sky, once per area. */
class CaveEntranceSignsTest {
    /**
     * Group 1 is the sign position and group 2 its line. Inward is always EAST because the tunnel
     * runs east.
     */
    private static final Pattern PLACED = Pattern.compile("\\[CaveEntranceSign] player=\\w+ pos=(-?\\d+ -?\\d+ -?\\d+) inward=EAST line='(.*)'");

    @TempDir
    Path run;

    /** A stone hill with a tunnel two high running east into it from x=20 at height z. */
    private static void hillWithCave(Launcher host, int z) {
        host.run("/fill 20 64 " + (z - 5) + " 30 69 " + (z + 5) + " minecraft:stone");
        // The hollow is eight blocks long (x 20 to 27) and two high (y 64 to 65), open at x=20 on
        // the west face.
        host.run("/fill 20 64 " + z + " 27 65 " + z + " minecraft:air");
    }

    @Test
    void aCaveMouthGetsOneWarningSignTurnedTowardThePlayersAndTheAreaNoSecond() {
        Launcher host = Launcher.start(run, false);
        try {
            // Each player rolls once per cave (35 %): with thirty, one of them all but surely wins it.
            for (int i = 0; i < 29; i++) {
                // Twenty-nine joins plus Dev make thirty rolls. At 35 % each, the chance that none
                // wins is 0.65^30, about 2 in a million.
                host.run("/join P" + i);
            }
            hillWithCave(host, 0);
            List<String> scan = host.run("/tick 100");
            List<String> placed = scan.stream().filter(line -> line.contains("[CaveEntranceSign]")).toList();
            assertEquals(1, placed.size(), scan.toString());
            Matcher sign = PLACED.matcher(placed.get(0));
            assertTrue(sign.find(), placed.get(0));
            assertTrue(scan.contains("[block] " + sign.group(1) + " minecraft:oak_sign{rotation=4}"), "faces the players to the west");
            assertTrue(CaveEntranceSigns.LINES.contains(sign.group(2)));
            // Empty sign lines leave a trailing " | " after the join, so both sides are compared
            // without trailing blanks.
            assertTrue(scan.contains(("[sign] " + sign.group(1) + " " + String.join(" | ", CaveEntranceSigns.layout(sign.group(2)))).stripTrailing()), scan.toString());

            // The second cave lies thirty blocks south, inside the same area, so it must get no
            // sign.
            hillWithCave(host, 30);
            assertTrue(host.run("/tick 300").stream().noneMatch(line -> line.contains("[CaveEntranceSign]")), "the area had a sign lately");
        } finally {
            host.stop();
        }
    }
}
