package com.example.alexhorror.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.alexhorror.client.ReturnedPetsClient;
import com.example.alexhorror.network.ModNetwork;
import com.example.alexhorror.network.MoonEyesFlickerPacket;
import com.example.alexhorror.network.ReturnedPetPacket;

import java.nio.file.Path;
import java.util.List;

import launcher.Launcher;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod's creatures are registered, spawn, tick and go; what the client needs of them reaches it. */
class ModEntitiesTest {
    @TempDir
    Path run;

    private static <T extends Entity> T only(Launcher host, Class<T> type) {
        // Takes the first entity of that type in the overworld and throws when there is none.
        return host.server().m_129783_().entities().stream().filter(type::isInstance).map(type::cast).findFirst().orElseThrow();
    }

    @Test
    void everyCreatureSpawnsTicksAndIsRemoved() {
        Launcher host = Launcher.start(run, false);
        try {
            for (String id : List.of("alex", "herobrine", "humanoid_pet", "log_player", "weeping_angel_alex")) {
                List<String> spawned = host.run("/summon alexhorror:" + id + " 20 64 20");
                // The spawn must be the only output line, so no warning or error came with it.
                assertTrue(spawned.size() == 1 && spawned.get(0).matches("\\[spawn] alexhorror:" + id + "#\\d+ at 20 64 20"), spawned.toString());
                // 40 ticks of life before the kill let tick-time errors reach the output checked
                // at the end.
                host.run("/tick 40");
                List<String> removed = host.run("/kill @e[type=alexhorror:" + id + "]");
                // Herobrine and the log player ignore all damage, /kill's too.
                boolean immortal = id.equals("herobrine") || id.equals("log_player");
                assertEquals(!immortal, removed.stream().anyMatch(line -> line.matches("\\[remove] alexhorror:" + id + "#\\d+ KILLED")), removed.toString());
            }
            // Any exception logged in the whole run, in ticks as well, fails the test.
            assertFalse(host.output().stream().anyMatch(line -> line.contains("Exception")));
        } finally {
            host.stop();
        }
    }

    @Test
    void alexPoseLeanAndCrawlReachTheClient() {
        // The second argument starts a client too, needed for Minecraft's client world below.
        Launcher host = Launcher.start(run, true);
        try {
            host.run("/summon alexhorror:alex 3 64 3");
            AlexEntity alex = only(host, AlexEntity.class);
            alex.setScenePose(AlexEntity.ScenePose.PEEK);
            alex.setLean(-12.5F);
            alex.setCrawling(true);
            host.run("/tick 1");
            // The client copy is found by the same entity id; one tick must be enough for the
            // pose, lean and crawl to arrive.
            AlexEntity seen = (AlexEntity) Minecraft.m_91087_().f_91073_.m_6815_(alex.m_19879_());
            assertEquals(AlexEntity.ScenePose.PEEK, seen.getScenePose());
            assertEquals(-12.5F, seen.getLean());
            assertTrue(seen.isCrawling());
            assertTrue(alex.m_20206_() <= 1.0F && seen.m_20206_() <= 1.0F, "a crawling Alex fits a one-block tunnel");
        } finally {
            host.stop();
        }
    }

    @Test
    void alexLaughsNowAndThenUnlessASceneSuppressedIt() {
        Launcher host = Launcher.start(run, false);
        try {
            host.run("/summon alexhorror:alex 10 64 10");
            // The tag is set before the second Alex exists, so only() can pick only the first.
            only(host, AlexEntity.class).getPersistentData().m_128379_("suppress_laugh", true);
            host.run("/summon alexhorror:alex -10 64 -10");
            // Over 1200 ticks the untagged Alex laughs at least once and the tagged one never.
            List<String> lines = host.run("/tick 1200");
            assertTrue(lines.contains("[sound] alexhorror:alex_watch_laugh at -10 64 -10"), lines.toString());
            assertFalse(lines.contains("[sound] alexhorror:alex_watch_laugh at 10 64 10"), lines.toString());
        } finally {
            host.stop();
        }
    }

    @Test
    void packetsReachThatPlayersClient() {
        Launcher host = Launcher.start(run, true);
        try {
            ServerPlayer dev = host.server().m_6846_().m_11255_("Dev");
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> dev), new ReturnedPetPacket(42, true));
            // The pet flag is set at once, with no tick; the flicker sound needs one tick.
            assertTrue(ReturnedPetsClient.isReturned(42));
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> dev), new MoonEyesFlickerPacket(20));
            assertTrue(host.run("/tick 1").contains("[sound→client] alexhorror:glitch_effect"));
            assertTrue(host.output().contains("[packet→Dev] MoonEyesFlickerPacket[ticks=20]"));
        } finally {
            host.stop();
        }
    }

    @Test
    void theHumanoidPetHuntsAPlayerInSightAndHerobrineShrugsOffHarm() {
        Launcher host = Launcher.start(run, false);
        try {
            host.run("/summon alexhorror:humanoid_pet 4 64 0.5");
            host.run("/summon alexhorror:herobrine 0.5 64 4");
            HerobrineEntity herobrine = only(host, HerobrineEntity.class);
            ServerPlayer dev = host.server().m_6846_().m_11255_("Dev");
            // hurt answers false: Herobrine takes none of the 5 damage.
            assertFalse(herobrine.m_6469_(herobrine.m_9236_().m_269111_().m_269075_(dev), 5.0F));
            // Within 60 ticks the pet, 3.5 blocks off, must hurt Dev, and the damage line names
            // it.
            assertTrue(host.run("/tick 60").stream().anyMatch(line -> line.startsWith("[damage] Dev took")
                    && line.contains("(alexhorror.humanoid_pet)")));
        } finally {
            host.stop();
        }
    }
}
