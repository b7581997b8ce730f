package com.example.alexhorror.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.alexhorror.client.model.CrawlingAlexModel;
import com.example.alexhorror.client.render.AlexRenderer;
import com.example.alexhorror.entity.AlexEntity;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import launcher.Launcher;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** With --client every renderer is made at start, and each client tick draws every creature of the mod with its resources. */
class EntityRenderersTest {
    /** Every ModEntities id but house_resident, which needs its house. */
    private static final List<String> IDS = List.of("alex", "herobrine", "log_player", "weeping_angel_alex", "deformed_alex",
            "fake_player_miner", "cave_find_alex", "fake_player_stalker", "herobree_cow", "white_eye_cat", "null", "fake_player",
            "humanoid_pet");

    @TempDir
    Path run;

    @Test
    void everyRendererIsMadeAndEveryCreatureIsDrawnWithNoMissingResource() {
        Launcher host = Launcher.start(run, true);
        try {
            Minecraft client = Minecraft.m_91087_();
            // No failures right after start means every renderer was made.
            assertEquals(0, client.renderFailures(), host.output().toString());
            // house_resident needs its house, so the house is placed before the resident is
            // spawned.
            host.run("/place structure alexhorror:lived_in_house 32 32");
            host.run("/livedinhouse spawn");
            IDS.forEach(id -> host.run("/summon alexhorror:" + id + " 3 64 3"));
            host.run("/summon minecraft:iron_golem 5 64 5");
            host.run("/deformedalex gait stare");
            AlexEntity alex = host.server().m_129783_().entities().stream().filter(e -> e.m_6095_().toString().equals("alexhorror:alex"))
                    .map(AlexEntity.class::cast).findFirst().orElseThrow();
            // Crawling is set on the server's Alex. The client copy's model is checked 40 ticks
            // later.
            alex.setCrawling(true);
            host.run("/tick 40");

            // Only ids present in the client world count as drawn.
            Set<String> drawn = client.f_91073_.entities().stream().map(e -> e.m_6095_().toString()).collect(Collectors.toSet());
            IDS.forEach(id -> assertTrue(drawn.contains("alexhorror:" + id), id + " not in " + drawn));
            assertTrue(drawn.containsAll(Set.of("alexhorror:house_resident", "minecraft:iron_golem")), drawn.toString());
            assertEquals(0, client.renderFailures(), host.output().toString());
            // The frame posed Alex's model from her synced crawl: her body lies flat, and her skin's outer layer with it.
            AlexEntity seen = (AlexEntity) client.f_91073_.m_6815_(alex.m_19879_());
            CrawlingAlexModel model = (CrawlingAlexModel) ((AlexRenderer) client.m_91290_().m_114382_(seen)).m_7200_();
            // π/2 ≈ 1.5708 is a quarter turn, allowed within 1e-6.
            assertEquals((float) Math.PI * 0.5F, model.f_102810_.f_104203_, 1e-6);
            assertEquals((float) Math.PI * 0.5F, model.f_103378_.f_104203_, 1e-6);
        } finally {
            host.stop();
        }
    }
}
