package com.example.alexhorror;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.properties.Property;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;

import launcher.Launcher;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Everyone who joined is kept with the world, with the skin their profile carries. */
class PlayerDataStorageTest {
    @TempDir
    Path run;

    private static List<String> names(Launcher host) {
        // Sorted so the check does not depend on storage order.
        return PlayerDataStorage.get(host.server().m_129783_()).getAllPlayers().stream().map(data -> data.name).sorted().toList();
    }

    @Test
    void playersWhoJoinedAreKeptWithTheWorldWithTheirSkin() {
        Launcher host = Launcher.start(run, false);
        try {
            // Sam joins and leaves. He must still be stored with the world.
            host.run("/join Sam");
            host.run("/leave Sam");
            ServerPlayer dev = host.server().m_6846_().m_11255_("Dev");
            // With no textures property on the profile, isSlim is false.
            assertFalse(PlayerDataStorage.PlayerData.fromPlayerSnapshot(dev).isSlim, "no skin: the classic model");
            // The textures property is Base64 of this JSON. Only metadata.model "slim" decides
            // isSlim.
            String slim = Base64.getEncoder().encodeToString(
                    "{\"textures\":{\"SKIN\":{\"url\":\"skin\",\"metadata\":{\"model\":\"slim\"}}}}".getBytes(StandardCharsets.UTF_8));
            // Both the value and the signature are copied into the snapshot unchanged.
            dev.m_36316_().getProperties().put("textures", new Property("textures", slim, "signed"));
            PlayerDataStorage.PlayerData data = PlayerDataStorage.PlayerData.fromPlayerSnapshot(dev);
            assertTrue(data.isSlim);
            assertEquals(List.of(slim, "signed"), List.of(data.skinTextureValue, data.skinTextureSignature));
        } finally {
            host.stop();
        }
        // A second server in the same directory must read both names back from the world.
        Launcher again = Launcher.start(run, false);
        try {
            assertEquals(List.of("Dev", "Sam"), names(again));
        } finally {
            again.stop();
        }
    }
}
