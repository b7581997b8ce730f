package com.example.alexhorror;

import static com.example.alexhorror.TestConsole.answer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.alexhorror.entity.HouseResidentEntity;

import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import launcher.Launcher;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Lived-in House: its resident comes home unseen, answers his bed, and leaves when the house is broken into. */
class LivedInHouseControllerTest {
    /**
     * Groups 1 to 3 are the placed origin and group 4 is the rotation name.
     */
    private static final Pattern PLACED = Pattern.compile("\\[structure] alexhorror:lived_in_house at (-?\\d+) (-?\\d+) (-?\\d+) (\\w+)");

    @TempDir
    Path run;
    private Launcher host;

    @BeforeEach
    void start() {
        host = Launcher.start(run, false);
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    private LivedInHouseController.House place(int x, int z) {
        // The output lines are joined so the placement line is found wherever it appears.
        String line = String.join("\n", host.run("/place structure alexhorror:lived_in_house " + x + " " + z));
        Matcher placed = PLACED.matcher(line);
        assertTrue(placed.find(), line);
        BlockPos origin = new BlockPos(Integer.parseInt(placed.group(1)), Integer.parseInt(placed.group(2)), Integer.parseInt(placed.group(3)));
        // Rebuilds the House from the placed chunk, origin and rotation, so world(...) and
        // bedHead() match the structure that was actually placed.
        return new LivedInHouseController.House(new ChunkPos(new BlockPos(x, 0, z)).m_45588_(), origin, Rotation.valueOf(placed.group(4)));
    }

    private List<String> run(String command, BlockPos pos) {
        // Appends the block position as "x y z" to the command.
        return host.run(command + " " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_());
    }

    private static boolean has(List<String> lines, String text) {
        return lines.stream().anyMatch(line -> line.contains(text));
    }

    @Test
    void aNearPlayerFindsHimHomeAtAChoreNoOneCanSee() {
        place(32, 32);
        List<String> lines = host.run("/tick 40");
        // A near player's first visit must bring him home at an ordinary chore, not frozen in
        // place.
        assertTrue(has(lines, "[LivedInHouse] resident in house=") && has(lines, "holdStill=false"), lines.toString());
        assertTrue(has(lines, "[spawn] alexhorror:house_resident"), lines.toString());
    }

    @Test
    void wakingInHisBedSummonsHimOnceAndTheSecondTimeHeLeavesForGood() {
        LivedInHouseController.House house = place(32, 32);
        // The first wake in his bed brings him to the bed and holds him still. Only the second
        // sleep and wake drives him out.
        run("/sleep", house.bedHead());
        List<String> first = host.run("/wake");
        assertTrue(has(first, "chore=BED holdStill=true"), first.toString());
        run("/sleep", house.bedHead());
        List<String> second = host.run("/wake");
        assertTrue(has(second, "resident left for good") && has(second, "reason=bed taken (slept twice)"), second.toString());
        assertTrue(has(second, "[remove] alexhorror:house_resident"), second.toString());
    }

    @Test
    void breakingTheBedOrAWallEndsHisStay() {
        List<String> bed = run("/break", place(32, 32).bedHead());
        assertTrue(has(bed, "reason=bed taken"), bed.toString());
        // The second house goes in a different chunk so its wall break is not confused with the
        // first house. Local (2, 2, 4) is a wall block.
        List<String> wall = run("/break", place(-64, 32).world(2, 2, 4));
        assertTrue(has(wall, "reason=broken into"), wall.toString());
    }

    @Test
    void staredAtHeGlitchesFlickersTheScreenAndVanishesOnceLookedAwayFrom() {
        host.stop();
        // Restarted with the second flag true. The stare check below also expects a [sound→client]
        // line.
        host = Launcher.start(run, true);
        LivedInHouseController.House house = place(32, 32);
        assertTrue(answer(host, "/livedinhouse spawn").startsWith("[Lived-in House] Resident is home at "));
        Vec3 eye = host.server().m_129783_().entities().stream().filter(e -> e instanceof HouseResidentEntity)
                .findFirst().orElseThrow().m_146892_();
        // The player stands at local (5, 1, 5), with eyes 1.62 above the feet, and looks straight
        // at the resident's eyes.
        BlockPos stand = house.world(5, 1, 5);
        Vec3 to = eye.m_82546_(new Vec3(stand.m_123341_() + 0.5, stand.m_123342_() + 1.62, stand.m_123343_() + 0.5));
        // Yaw 0 faces +z, hence atan2(-dx, dz). Pitch is negative when looking up.
        double yaw = Math.toDegrees(Math.atan2(-to.f_82479_, to.f_82481_));
        double pitch = -Math.toDegrees(Math.atan2(to.f_82480_, Math.hypot(to.f_82479_, to.f_82481_)));
        host.run("/tp " + (stand.m_123341_() + 0.5) + " " + stand.m_123342_() + " " + (stand.m_123343_() + 0.5) + " " + yaw + " " + pitch);
        List<String> seen = host.run("/tick 2");
        assertTrue(has(seen, "[sound] alexhorror:glitch_effect") && has(seen, "[packet→Dev] MoonEyesFlickerPacket[ticks=20]")
                && has(seen, "[sound→client] alexhorror:glitch_effect"), seen.toString());
        // Turning 180 degrees with level pitch puts him out of view, so he can vanish.
        host.run("/tp " + (stand.m_123341_() + 0.5) + " " + stand.m_123342_() + " " + (stand.m_123343_() + 0.5) + " " + (yaw + 180) + " 0");
        List<String> gone = host.run("/tick 80");
        assertTrue(has(gone, "[LivedInHouse] resident vanished") && has(gone, "[remove] alexhorror:house_resident"), gone.toString());
    }

    @Test
    void debugCommandsFindSpawnAndResetTheNearestHouse() {
        assertEquals("[Lived-in House] No Lived-in House found nearby.", answer(host, "/livedinhouse status"));
        LivedInHouseController.House house = place(32, 32);
        // Before any spawn the house reports that it was never visited.
        assertTrue(answer(host, "/livedinhouse status").endsWith("residentHome=false neverVisited"));
        // "night" spawns him home. The message names the origin and the outside of the front door,
        // which is local (8, 1, 9).
        assertEquals("[Lived-in House] Resident is home at " + house.origin().m_123344_() + " (front door outside: "
                + house.world(8, 1, 9).m_123344_() + ")", answer(host, "/livedinhouse spawn night"));
        assertTrue(answer(host, "/livedinhouse status").contains("residentHome=true away=false leftForGood=false"));
        // A reset returns the house to the never-visited state.
        assertTrue(answer(host, "/livedinhouse reset").startsWith("[Lived-in House] Reset house " + house.origin().m_123344_()));
        assertTrue(answer(host, "/livedinhouse status").endsWith("residentHome=false neverVisited"));
    }
}
