package com.example.alexhorror.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.alexhorror.client.PhotoMemoryClient;
import com.example.alexhorror.network.PhotoMemoryUploadPacket;

import java.awt.image.BufferedImage;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import launcher.Launcher;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /photomemory: Alex secretly takes a picture of the player through their client; the world keeps it; the frames need Exposure. */
class PhotoMemoryCommandsTest {
    /**
     * The texture shown until the picture arrives, and kept when the server has none.
     */
    private static final String FALLBACK = "minecraft:textures/block/black_concrete.png";

    @TempDir
    Path run;
    private Launcher host;

    private void start() {
        host = Launcher.start(run, true);
        host.run("/tp 0.5 64 0.5 0 0");
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    private List<String> expect(String line, String... texts) {
        List<String> out = host.run(line);
        for (String text : texts) {
            assertTrue(out.stream().anyMatch(printed -> printed.contains(text)), line + " should print " + text + ": " + out);
        }
        return out;
    }

    /** Ticks (letting the client's save thread work) until a line holding {@code text} is printed; bounded. */
    private List<String> tickUntil(String text) {
        List<String> out = new java.util.ArrayList<>();
        // At most 200 rounds of one tick and a 20 wait, so a missing line fails rather than hangs.
        for (int i = 0; i < 200 && out.stream().noneMatch(line -> line.contains(text)); i++) {
            out.addAll(host.run("/tick 1"));
            host.run("/wait 20");
        }
        assertTrue(out.stream().anyMatch(line -> line.contains(text)), "never printed " + text + ": " + out);
        return out;
    }

    private static String find(List<String> out, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(String.join("\n", out));
        assertTrue(matcher.find(), regex + " in " + out);
        // Group 1 of the first match over all lines joined, so a match may sit on any line.
        return matcher.group(1);
    }

    @Test
    void thePictureGoesRoundThroughTheClientIsKeptWithTheWorldAndSentBackWhenAskedFor() throws Exception {
        start();
        // Alex hides 14 blocks behind a player facing yaw 0, at z -14.
        List<String> capture = expect("/photomemory capture", "[spawn] alexhorror:alex", "at 0 64 -14",
                "[system→Dev] Alex is secretly taking a picture of Dev.");
        String request = find(capture, "request=([0-9a-f-]{36})");
        List<String> out = tickUntil("[PhotoMemory] stored memory=");
        assertTrue(out.stream().anyMatch(line -> line.startsWith("[packet→Dev] PhotoMemoryCaptureRequestPacket")
                && line.contains(request)), out.toString());
        assertTrue(out.stream().anyMatch(line -> line.startsWith("[packet Dev→server] PhotoMemoryUploadPacket[captureRequestId="
                + request)), out.toString());
        assertTrue(out.stream().anyMatch(line -> line.startsWith("[remove] alexhorror:alex")), "she is gone once it is taken");
        // The stored memory id differs from the request id and names the saved file.
        String memory = find(out, "stored memory=([0-9a-f-]{36}) of player=Dev");
        Minecraft client = Minecraft.m_91087_();
        assertEquals(client.f_91074_, client.m_91288_(), "the camera is back on the player");
        assertTrue(!client.f_91066_.f_92062_, "the GUI is shown again");

        // Pictures are kept under world/alexhorror_photo_memories/<player uuid>/<memory>.png.
        Path file = run.resolve("world/alexhorror_photo_memories").resolve(client.f_91074_.m_20148_().toString())
                .resolve(memory + ".png");
        BufferedImage picture = ImageIO.read(file.toFile());
        assertEquals(320, picture.getWidth());
        assertEquals(180, picture.getHeight());
        expect("/photomemory list", "[PhotoMemory] player=Dev memories=[" + memory + "] pending=false exposure=false");

        // A new session on the same world: the picture is still there, and the client gets it by asking.
        host.stop();
        start();
        expect("/photomemory list Dev", "memories=[" + memory + "]");
        UUID memoryId = UUID.fromString(memory);
        // Output index before the call, so only lines it causes are checked.
        int from = host.output().size();
        // The first call returns the fallback and sends a request. Once the image packet arrives,
        // the same id maps to a shared texture.
        assertEquals(FALLBACK, PhotoMemoryClient.textureFor(memoryId).toString(), "black until the picture arrives");
        List<String> asked = host.output().subList(from, host.output().size());
        assertTrue(asked.contains("[packet Dev→server] PhotoMemoryImageRequestPacket[memoryId=" + memory + "]"), asked.toString());
        assertTrue(asked.contains("[packet→Dev] PhotoMemoryImagePacket[memoryId=" + memory + ", png=" + Files.size(file) + " bytes]"),
                asked.toString());
        // The texture path uses the memory id with its dashes removed.
        assertEquals("alexhorror:dynamic/photo_memory/shared_" + memory.replace("-", ""),
                PhotoMemoryClient.textureFor(memoryId).toString());
    }

    @Test
    void refusedUploadsUnansweredRequestsAndWhatNeedsExposure() throws Exception {
        start();
        expect("/photomemory capture Nobody", "No player was found");
        expect("/photomemory frames", "Photo frames failed: EXPOSURE_NOT_INSTALLED (the photo frames at home need the Exposure mod)");
        // Neither name is a registered command.
        expect("/cameraalex", "Unknown command");
        expect("/photoalex", "Unknown command");

        // A picture nobody asked for, and one too large for the request it answers.
        int from = host.output().size();
        // A random request id matches no capture, so the upload is refused as unknown.
        PhotoMemoryUploadPacket.sendToServer(UUID.randomUUID(), new byte[100]);
        assertTrue(host.output().subList(from, host.output().size()).stream()
                .anyMatch(line -> line.contains("refused upload from Dev: unknown request")), host.output().toString());
        String request = find(expect("/photomemory capture", "Alex is secretly taking a picture of Dev."), "request=([0-9a-f-]{36})");
        expect("/photomemory capture", "Photo memory failed: ALREADY_ACTIVE");
        from = host.output().size();
        // 256 KiB plus one byte is 262145, one over the limit. The refusal also removes Alex and
        // stores nothing.
        PhotoMemoryUploadPacket.sendToServer(UUID.fromString(request), new byte[256 * 1024 + 1]);
        List<String> tooLarge = host.output().subList(from, host.output().size());
        assertTrue(tooLarge.stream().anyMatch(line -> line.contains("refused upload from Dev: 262145 bytes (at most 262144)")),
                tooLarge.toString());
        assertTrue(tooLarge.stream().anyMatch(line -> line.startsWith("[remove] alexhorror:alex")), tooLarge.toString());
        expect("/photomemory list", "memories=[] pending=false");
        // A length the packet does not hold is refused before anything is made for it.
        Method decode = PhotoMemoryUploadPacket.class.getDeclaredMethod("decode", FriendlyByteBuf.class);
        decode.setAccessible(true);
        for (int claimed : new int[] {Integer.MAX_VALUE, -1}) {
            // Two longs and then the claimed length, with no bytes after it. Both a huge and a
            // negative length must be refused.
            FriendlyByteBuf forged = new FriendlyByteBuf().writeLong(1L).writeLong(2L).writeInt(claimed);
            // A reflective call wraps the thrown exception, so its cause is checked.
            Throwable refused = assertThrows(InvocationTargetException.class, () -> decode.invoke(null, forged)).getCause();
            assertTrue(refused instanceof IndexOutOfBoundsException, refused.toString());
        }

        // The memory the server does not have: the client keeps its black picture.
        from = host.output().size();
        UUID unknown = UUID.randomUUID();
        // An id the server never stored leaves the fallback in place and is logged server-side.
        assertEquals(FALLBACK, PhotoMemoryClient.textureFor(unknown).toString());
        assertTrue(host.output().subList(from, host.output().size()).stream()
                .anyMatch(line -> line.contains("Dev asked for unknown memory " + unknown)), host.output().toString());

        // Sam has no client here: nobody answers, and Alex leaves after 10 s.
        host.run("/join Sam");
        expect("/photomemory capture Sam", "Alex is secretly taking a picture of Sam.");
        // 210 ticks is past the 10 s (200 ticks) wait. The request lapses and Alex is removed.
        List<String> waited = expect("/tick 210", "[PhotoMemory] no picture came back for request=", "[remove] alexhorror:alex");
        // Only Dev has a client, so no upload may come back.
        assertTrue(waited.stream().noneMatch(line -> line.startsWith("[packet Dev→server]")), waited.toString());
        expect("/photomemory list Sam", "memories=[] pending=false");

        // Stone fills x -3 to 3, z -20 to -3, behind a player facing yaw 0, leaving Alex nowhere
        // to hide.
        host.run("/fill -3 60 -20 3 70 -3 minecraft:stone");
        expect("/photomemory capture", "Photo memory failed: NO_HIDING_SPOT");
    }
}
