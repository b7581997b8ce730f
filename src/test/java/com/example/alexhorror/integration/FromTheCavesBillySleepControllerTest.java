package com.example.alexhorror.integration;

import static com.example.alexhorror.TestConsole.answer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import launcher.Launcher;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Billy: while the player sleeps in a cave, Alex stands at the foot of the bed, then walks to it; waking gives them to the Pale Demon. */
class FromTheCavesBillySleepControllerTest {
    private static final String ARMED = "From the Caves Billy sleep event armed for Dev. If already sleeping, it started immediately.";
    private static final String FAILED = "From the Caves Billy sleep event failed: ";

    @TempDir
    Path run;
    private Launcher host;
    private ServerPlayer dev;

    private void start(boolean fromTheCaves) {
        // The third argument decides whether From the Caves is loaded.
        host = Launcher.start(run, false, fromTheCaves);
        // The pocket spans x -2 to 2 and z -2 to 8, leaving room at the foot of the bed at 0 40 0,
        // toward +z.
        host.run("/fill -2 40 -2 2 42 8 minecraft:air");
        host.run("/setblock 0 40 0 minecraft:white_bed");
        host.run("/tp 0.5 40 0.5 0 0");
        dev = host.server().m_6846_().m_11255_("Dev");
    }

    @AfterEach
    void stop() {
        host.run("/wake");
        host.stop();
    }

    private static boolean has(List<String> lines, String text) {
        return lines.stream().anyMatch(line -> line.contains(text));
    }

    @Test
    void billyStaresFromTheFootOfTheBedWalksUpAndWakingHandsTheSleeperToThePaleDemon() {
        start(true);
        host.run("/sleep 0 40 0");
        assertEquals(ARMED, answer(host, "/testfromthecavesbillysleep"));
        List<String> started = host.output();
        // Alex appears five blocks past the bed's foot and walks to a point just above the bed, at
        // y 40.05.
        assertTrue(has(started, "scene_started player=Dev debug=true bed=0 40 0 spawn=0.50,40.00,5.50 target=0.50,40.05,0.50")
                && has(started, "[spawn] alexhorror:alex") && has(started, "[sound] alexhorror:billy_is_here at 0 40 0"), started.toString());
        // She stays still for the first 45 ticks; in the next 100 a step sounds at z 4, on her
        // way.
        assertFalse(has(host.run("/tick 45"), "step"), "she stares before she walks");
        List<String> walk = host.run("/tick 100");
        assertTrue(has(walk, "[sound] minecraft:block.stone.step at 0 40 4"), walk.toString());
        host.run("/wake");
        List<String> woke = host.run("/tick 1");
        // Waking during the scene starts the drag from y 40 on the next tick and removes Alex.
        assertTrue(has(woke, "[PaleDemonDrag] started player=Dev fromY=40") && has(woke, "[spawn] from_the_caves:fromthecavesshadow")
                && has(woke, "wake_payoff player=Dev result=true") && has(woke, "[remove] alexhorror:alex"), woke.toString());
    }

    @Test
    void armedAwakeItStartsOnSleepRunsOneSceneAtATimeEndsInTimeAndNeedsRoomAtTheFoot() {
        start(true);
        assertEquals(ARMED, answer(host, "/testfromthecavesbillysleep"));
        // Armed while awake, nothing spawns until the player sleeps.
        assertFalse(has(host.run("/tick 20"), "[spawn]"), "armed, not yet asleep");
        host.run("/sleep 0 40 0");
        assertTrue(host.run("/tick 1").contains("[system→Dev] [From the Caves Billy] Scene started."));
        assertEquals(FAILED + "ALREADY_ACTIVE", answer(host, "/testfromthecavesbillysleep"), "asleep, the command starts it at once");
        // Left alone, the scene ends by timeout within 260 ticks and removes Alex.
        List<String> late = host.run("/tick 260");
        assertTrue(has(late, "scene_timeout player=Dev") && has(late, "[remove] alexhorror:alex"), late.toString());
        host.run("/wake");
        // forceTrigger gives the same reasons as the command, without its text.
        assertEquals("NOT_SLEEPING", FromTheCavesBillySleepController.forceTrigger(dev).reason);
        // Filling the pocket with stone leaves no spawn at the foot; the bed is placed again
        // because the fill replaced it.
        host.run("/fill -2 40 -2 2 42 8 minecraft:stone");
        host.run("/setblock 0 40 0 minecraft:white_bed");
        host.run("/sleep 0 40 0");
        assertEquals(FAILED + "NO_VALID_ALEX_SPAWN", answer(host, "/testfromthecavesbillysleep"));
    }

    @Test
    void withoutFromTheCavesNothingStarts() {
        start(false);
        host.run("/sleep 0 40 0");
        assertEquals(FAILED + "FROM_THE_CAVES_NOT_LOADED", answer(host, "/testfromthecavesbillysleep"));
        assertEquals("FROM_THE_CAVES_NOT_LOADED", FromTheCavesBillySleepController.forceTrigger(dev).reason);
        assertFalse(has(host.run("/tick 40"), "[spawn]"));
    }
}
