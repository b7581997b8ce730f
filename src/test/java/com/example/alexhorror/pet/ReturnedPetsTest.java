package com.example.alexhorror.pet;

import com.example.alexhorror.TestConfig;
import static com.example.alexhorror.TestConsole.answer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.alexhorror.client.ReturnedPetsClient;
import com.example.alexhorror.entity.HumanoidPetEntity;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import launcher.Launcher;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A dead pet comes back to its owner: by itself days later, or when asked for; forced by the admin command. */
class ReturnedPetsTest {
    /**
     * Each test gets a fresh directory, so config and world files written by one test never reach
     * another.
     */
    @TempDir
    Path run;
    private Launcher host;

    @AfterEach
    void stop() {
        host.stop();
    }

    private ServerPlayer dev() {
        return host.server().m_6846_().m_11255_("Dev");
    }

    private Entity only(String type) {
        return host.server().m_129783_().entities().stream().filter(e -> e.m_6095_().toString().equals(type)).findFirst().orElseThrow();
    }

    /** A tamed pet of that type, at x=100 (out of the grave range), that dies. */
    private void petDies(String type, String name) {
        // Each pet is killed by type, which kills every entity of that type, so every call uses
        // its own type.
        host.run("/summon " + type + " 100 64 0");
        host.run("/tame " + type);
        if (name != null) {
            // The name is set before the kill so the remembered pet carries it; asking by name
            // depends on this.
            only(type).m_6593_(Component.m_237113_(name));
        }
        host.run("/kill @e[type=" + type + "]");
    }

    private static boolean has(List<String> lines, String text) {
        return lines.stream().anyMatch(line -> line.contains(text));
    }

    @Test
    void daysLaterItComesBackBehindItsOwnerRushesWhenStaredAtAndASignFollows() throws IOException {
        // No limit between signs: a random cave sign in these days must not block the pet's. No director events: over
        // these days they would stage scenes (and neck snaps would kill, with no health coming back in the stand-in).
        TestConfig.write(run, "[signs]\nminutes_between_signs = 0\n");
        host = Launcher.start(run, true);
        petDies("minecraft:wolf", null);
        List<String> back = List.of();
        // Advances in 100-tick steps, for at most four 24 000-tick days plus one more step (96 000
        // + 100). It stops at the first step that logs a return, so back holds only that step's
        // lines.
        for (int ticks = 0; ticks <= 96_100 && !has(back, "[ReturnedPets] returned"); ticks += 100) {
            back = host.run("/tick 100");
        }
        Entity pet = only("minecraft:wolf");
        // A natural return must follow the owner and stand behind them, more than five blocks
        // toward negative z.
        assertTrue(has(back, "mode=FOLLOW natural=true") && pet.m_20189_() < -5, back.toString());
        assertTrue(has(back, "[packet→Dev] ReturnedPetPacket[entityId=" + pet.m_19879_() + ", returned=true]"), back.toString());
        // One tick lets the returned flag reach the client before it is read there.
        host.run("/tick 1");
        assertTrue(ReturnedPetsClient.isReturned(pet.m_19879_()));

        // Yaw is atan2(-dx, dz) in degrees, so the owner looks straight at the pet. For example,
        // dx = 0 and dz = -6 give 180.
        Vec3 to = pet.m_146892_().m_82546_(dev().m_146892_());
        host.run("/tp 0.5 64 0.5 " + Math.toDegrees(Math.atan2(-to.f_82479_, to.f_82481_)) + " 0");
        List<String> stared = host.run("/tick 80");
        assertTrue(has(stared, "[packet→Dev] ClientboundSoundPacket[sound=minecraft:entity.wolf.death")
                && has(stared, "[remove] minecraft:wolf#" + pet.m_19879_() + " DISCARDED")
                && has(stared, "ReturnedPetPacket[entityId=" + pet.m_19879_() + ", returned=false]"), stared.toString());
        // A pet that rushed ends within 1.6 blocks of its owner.
        assertTrue(dev().m_20270_(pet) <= 1.6, "it rushed its owner");
        // 1200 ticks is one minute; the sign must follow within it.
        List<String> later = host.run("/tick 1200");
        assertTrue(has(later, "[SignController] spawned sign player=Dev") && has(later, "' placed=true"), later.toString());
    }

    @Test
    void askingForItByNameBringsThatPetBackOnce() {
        host = Launcher.start(run, false);
        petDies("minecraft:wolf", "Rex");
        petDies("minecraft:cat", "Tom");
        List<String> asked = host.run("bring Rex back");
        assertTrue(has(asked, "returned type=minecraft:wolf name=Rex") && has(asked, "natural=false"), asked.toString());
        only("minecraft:wolf").m_146870_();
        assertTrue(has(host.run("/tick 1"), "[ReturnedPets] gone type=minecraft:wolf name=Rex natural=false"));
        // The pet that came back on request and then left is not brought back a second time.
        assertFalse(has(host.run("bring Rex back"), "[ReturnedPets] returned"));
    }

    @Test
    void forceReturnSaysWhichPetCameBackOrWhyNone() {
        host = Launcher.start(run, false);
        assertEquals("No dead pet remembered for you", answer(host, "/returnedpet"));
        petDies("minecraft:cat", null);
        assertEquals("Your cat came back", answer(host, "/returnedpet"));
        assertEquals("One of your pets is already back", answer(host, "/returnedpet"));
    }

    @Test
    void anotherPlayerNearbyHasItHiddenAndItGoesWhenItsOwnerChangesDimension() {
        host = Launcher.start(run, false);
        petDies("minecraft:cat", null);
        host.run("/join Sam");
        List<String> back = host.run("/returnedpet");
        Entity pet = only("minecraft:cat");
        assertTrue(has(back, "[packet→Sam] ClientboundRemoveEntitiesPacket[entityIds=[" + pet.m_19879_() + "]]"), back.toString());
        host.run("/dimension minecraft:the_nether");
        assertTrue(has(host.run("/tick 1"), "[remove] minecraft:cat#" + pet.m_19879_() + " DISCARDED"));
    }

    @Test
    void theNaturalHumanoidPetWearsTheDeadCatsBreedCollarAndName() throws IOException {
        TestConfig.write(run, "[horror_intensity]\npreset = \"NIGHTMARE\"\n", "HUMANOID_PET");
        host = Launcher.start(run, false);
        host.run("/summon minecraft:cat 100 64 0");
        host.run("/tame minecraft:cat");
        Entity cat = only("minecraft:cat");
        CompoundTag look = cat.m_20240_(new CompoundTag());
        look.m_128359_("variant", "minecraft:black");
        look.m_128405_("CollarColor", 5);
        cat.m_20258_(look);
        cat.m_6593_(Component.m_237113_("Mittens"));
        host.run("/kill @e[type=minecraft:cat]");
        host.run("/fill 20 64 0 20 67 0 minecraft:oak_log");
        host.run("/fill 19 68 -1 21 69 1 minecraft:oak_leaves");
        host.run("/tp 0.5 64 0.5 0 0");
        assertTrue(has(host.run("/tick 3700"), "[EventDirector] player=Dev event=HUMANOID_PET started=true"));
        HumanoidPetEntity pet = (HumanoidPetEntity) only("alexhorror:humanoid_pet");
        assertEquals("cat_black 5 Mittens", pet.skin() + " " + pet.collarColor() + " " + pet.m_7770_().getString());
    }
}
