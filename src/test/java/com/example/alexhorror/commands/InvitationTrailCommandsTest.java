package com.example.alexhorror.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.alexhorror.TestConfig;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import launcher.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Signs naming the next one's coordinates lead to a last sign in a hollow under the ground. */
class InvitationTrailCommandsTest {
    @TempDir
    Path run;
    private Launcher host;

    @AfterEach
    void stop() {
        host.stop();
    }

    private static boolean has(List<String> lines, String start) {
        return lines.stream().anyMatch(l -> l.startsWith(start));
    }

    @Test
    void eachSignNamesTheNextAndTheLastWaitsInAHollowUnderTheGround() {
        host = Launcher.start(run, false);
        host.run("/tp 0.5 64 0.5 0 0");
        List<String> lines = host.run("/invitationtrail");
        assertTrue(lines.contains("[system→Dev] A trail of signs starts in front of Dev."), lines.toString());
        List<String[]> signs = new ArrayList<>();
        // Takes each sign line after "[sign] " and splits it on "|" with the spaces round it.
        // Limit -1 keeps trailing empty lines; field 0 is the position and the rest are the sign's
        // lines.
        lines.stream().filter(l -> l.startsWith("[sign] ")).forEach(l -> signs.add(l.substring(7).split(" *\\| *", -1)));
        assertEquals(4, signs.size());
        // Dev faces yaw 0 from 0.5 64 0.5, so the first sign is 4 blocks ahead.
        assertEquals("0 64 4", signs.get(0)[0].strip(), "the first in front of the player: " + signs.get(0)[0]);
        for (int i = 0; i < 3; i++) {
            // Sign i's second line, field 2, is exactly the position of sign i+1.
            assertEquals(signs.get(i + 1)[0].strip(), signs.get(i)[2], "sign " + i + " names the next one");
        }
        assertEquals("you came", signs.get(3)[1]);
        String[] xyz = signs.get(3)[0].strip().split(" ");
        BlockPos hidden = new BlockPos(Integer.parseInt(xyz[0]), Integer.parseInt(xyz[1]), Integer.parseInt(xyz[2]));
        ServerLevel level = host.server().m_129783_();
        // The last sign is at y 60, with air at two offsets round it and ground 2 and 3 above it
        // and 1 below.
        assertEquals(60, hidden.m_123342_(), "under the ground");
        assertTrue(level.m_46859_(hidden.m_7918_(1, 1, -1)) && level.m_46859_(hidden.m_7918_(-1, 0, 1)), "a hollow round it");
        assertTrue(level.m_8055_(hidden.m_6630_(2)).m_280296_() && level.m_8055_(hidden.m_6630_(3)).m_280296_()
                && level.m_8055_(hidden.m_7495_()).m_280296_(), "ground above and below: hidden");

        assertTrue(host.run("/invitationtrail Nobody").contains("[system→Dev] No player was found"));
        host.run("/dimension minecraft:the_end");
        host.run("/tp 0.5 60 70.5 0 0");
        assertTrue(has(host.run("/invitationtrail"), "[system→Dev] Invitation trail failed: NO_ROOM_FOR_TRAIL"),
                "past the island's edge there is no ground for the trail");
    }

    @Test
    void itStartsNaturallyOnlyUnderOpenSky() throws IOException {
        TestConfig.write(run, "[horror_intensity]\npreset = \"NIGHTMARE\"\n", "INVITATION_TRAIL");
        host = Launcher.start(run, false);
        // Digs a tunnel at y 30-31, where 3700 ticks start nothing. At the surface, facing yaw 90,
        // the trail starts within 100 ticks, its first sign 4 blocks ahead at -4 64 0.
        host.run("/fill -15 30 0 15 31 0 minecraft:air");
        host.run("/tp 0.5 30 0.5 90 0");
        assertTrue(host.run("/tick 3700").stream().noneMatch(l -> l.contains("[EventDirector]")), "not underground");
        host.run("/tp 0.5 64 0.5 90 0");
        List<String> lines = host.run("/tick 100");
        assertTrue(lines.contains("INFO alexhorror - [EventDirector] player=Dev event=INVITATION_TRAIL started=true"), lines.toString());
        assertTrue(has(lines, "[sign] -4 64 0  | come find me | "));
    }
}
