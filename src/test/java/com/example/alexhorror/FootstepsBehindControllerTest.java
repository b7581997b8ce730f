package com.example.alexhorror;

import static com.example.alexhorror.TestConsole.answer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import launcher.Launcher;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Footsteps close in from behind, heard by that player alone, each on the floor where it falls. */
class FootstepsBehindControllerTest {
    /**
     * Each test gets a fresh run directory, so no world or config carries over between tests.
     */
    @TempDir
    Path run;
    private Launcher host;

    @BeforeEach
    void start() {
        host = Launcher.start(run, false);
        host.run("/join Sam");
        // Yaw 0 faces +z, so "behind" is -z. This single plank at z=-3 makes that step sound as
        // wood while the others land on grass.
        host.run("/setblock 0 63 -3 minecraft:oak_planks");
        host.run("/tp 0.5 64 0.5 0 0");
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    /**
     * Keeps only the sound packets and cuts each line at ", pitch=", so the comparison ignores
     * pitch and everything after it.
     */
    private static List<String> steps(List<String> lines) {
        return lines.stream().filter(line -> line.contains("ClientboundSoundPacket"))
                .map(line -> line.replaceAll(", pitch=.*", "")).toList();
    }

    private static String step(String floor, int z) {
        // Every expected step is a HOSTILE sound at y=64 and volume 0.45, addressed to Dev alone.
        return "[packet→Dev] ClientboundSoundPacket[sound=minecraft:block." + floor + ".step, source=HOSTILE, at=0 64 " + z + ", volume=0.45";
    }

    @Test
    void eachGaitStepsUpFromBehindToThatPlayerAloneAndThenCounts() {
        Map<FootstepsBehindController.Gait, List<String>> heard = Map.of(
                FootstepsBehindController.Gait.BLIP, List.of(step("wood", -3), step("grass", -2), step("grass", -1)),
                FootstepsBehindController.Gait.RUSH, List.of(step("grass", -5), step("grass", -4), step("grass", -2), step("grass", -1)),
                FootstepsBehindController.Gait.STALK, List.of(step("grass", -7), step("grass", -6), step("grass", -4), step("wood", -3), step("grass", -2)));
        for (FootstepsBehindController.Gait gait : FootstepsBehindController.Gait.values()) {
            // Marks where this gait's output starts, so each gait is checked only against its own
            // lines.
            int before = host.output().size();
            String name = gait.name().toLowerCase(Locale.ROOT);
            assertEquals("Footsteps Behind (" + name + ") triggered!", answer(host, "/testfootstepsbehind " + name));
            // 60 ticks must cover every gait's last step and the count that follows it.
            host.run("/tick 60");
            List<String> lines = host.output().subList(before, host.output().size());
            assertEquals(heard.get(gait), steps(lines), gait.name());
            assertTrue(lines.stream().noneMatch(line -> line.contains("→Sam")), "Sam hears nothing");
            // The count must be the very last line, so it can never come before the final step.
            String last = lines.get(lines.size() - 1);
            assertTrue(last.contains("[EventSigns] player=Dev event=FOOTSTEPS"), gait + " counts after its last step: " + last);
        }
    }

    @Test
    void withNoSolidFloorWithinThreeBlocksBelowThereIsNothingToStepOn() {
        // At feet y=67 the blocks at 66, 65 and 64 are all air. At y=66 the grass at 63 is the
        // third block down.
        host.run("/tp 0.5 67 0.5 0 0");
        assertEquals("Failed to trigger Footsteps Behind: UNSUPPORTED_FLOOR", answer(host, "/testfootstepsbehind"));
        host.run("/tp 0.5 66 0.5 0 0");
        assertEquals("Footsteps Behind event triggered!", answer(host, "/testfootstepsbehind"), "grass three below the feet");
    }
}
