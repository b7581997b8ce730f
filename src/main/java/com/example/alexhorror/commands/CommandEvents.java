/*
 * Registers the mod's admin and debug commands when Forge fires the command registration event.
 * The handler first builds every root builder from its factory class, then attaches three extra
 * branches under the director root, and then passes all roots to
 * AlexCommandRegistration.registerAll in one call. Two camera and photo commands go straight to
 * the dispatcher, and only when the exposure integration reports that its camera extra-data hooks
 * are usable. A root that is built here but left out of the registerAll call is never registered.
 */
package com.example.alexhorror.commands;

import com.example.alexhorror.integration.ExposureIntegrationCompat;
import com.example.alexhorror.sign.SignCommands;
import com.example.alexhorror.skyteleport.SkyTeleportCommands;
import com.example.alexhorror.voice.VoiceCommands;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "alexhorror")
public class CommandEvents {

    /**
     * Forge can fire this event more than once, for example on server start and on reload, and
     * every call builds fresh builders instead of reusing stored ones.
     */
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // These four AlexEntityCommands roots open the list; darkAlex and alexCompare from the
        // same factory are built further down.
        LiteralArgumentBuilder<CommandSourceStack> spawn = AlexEntityCommands.spawnCommand();
        LiteralArgumentBuilder<CommandSourceStack> summonHorror = AlexEntityCommands.summonHorrorCommand();
        LiteralArgumentBuilder<CommandSourceStack> poppy = AlexEntityCommands.poppyCommand();
        LiteralArgumentBuilder<CommandSourceStack> stalker = AlexEntityCommands.stalkerCommand();
        // The three behind-you roots: two tests and one chance reset.
        LiteralArgumentBuilder<CommandSourceStack> testBehind = BehindYouCommands.testBehindCommand();
        LiteralArgumentBuilder<CommandSourceStack> testRightBehind = BehindYouCommands.testRightBehindCommand();
        LiteralArgumentBuilder<CommandSourceStack> resetChance = BehindYouCommands.resetChanceCommand();
        LiteralArgumentBuilder<CommandSourceStack> testLightning = PlayerScareCommands.lightningCommand();
        LiteralArgumentBuilder<CommandSourceStack> testSpirits = IntegrationCommands.spiritsCommand();
        // Four mining roots are built here; caveFind and stairwayPeek come from the same factory
        // later in the method.
        LiteralArgumentBuilder<CommandSourceStack> testGhostMining = MiningCommands.ghostMiningCommand();
        LiteralArgumentBuilder<CommandSourceStack> testMirroredMining = MiningCommands.mirroredMiningCommand();
        LiteralArgumentBuilder<CommandSourceStack> testStripMiningTrap = MiningCommands.stripMiningTrapCommand();
        LiteralArgumentBuilder<CommandSourceStack> testCrawlingTunnel = MiningCommands.crawlingTunnelCommand();
        // This is written fully qualified even though VoiceCommands is imported, and it names the
        // same class whose alexVoiceBranch is attached to the director root below.
        LiteralArgumentBuilder<CommandSourceStack> testVoiceEcho = com.example.alexhorror.voice.VoiceCommands.testVoiceEchoCommand();
        LiteralArgumentBuilder<CommandSourceStack> testDoorKnock = DoorKnockingCommands.testDoorKnockCommand();
        LiteralArgumentBuilder<CommandSourceStack> resetDoorChance = DoorKnockingCommands.resetDoorChanceCommand();
        // Three staring-entity roots: a random one, a cat and a chicken.
        LiteralArgumentBuilder<CommandSourceStack> testStaring = StaringEntityCommands.randomCommand();
        LiteralArgumentBuilder<CommandSourceStack> testStaringCat = StaringEntityCommands.catCommand();
        LiteralArgumentBuilder<CommandSourceStack> testStaringChicken = StaringEntityCommands.chickenCommand();
        LiteralArgumentBuilder<CommandSourceStack> testTheyAreWatching = PlayerScareCommands.theyAreWatchingCommand();
        LiteralArgumentBuilder<CommandSourceStack> testMassiveNull = MassiveNullCommands.command();
        LiteralArgumentBuilder<CommandSourceStack> testHerobreeCow = MimicEntityCommands.herobreeCowCommand();
        LiteralArgumentBuilder<CommandSourceStack> testFakePlayer = MimicEntityCommands.fakePlayerCommand();
        // SignCommands comes from the sign package and supplies four roots: the sign test,
        // clearchat, chatinfo and the alexllm root.
        LiteralArgumentBuilder<CommandSourceStack> testSign = SignCommands.testSignCommand();
        LiteralArgumentBuilder<CommandSourceStack> clearChat = SignCommands.clearChatCommand();
        LiteralArgumentBuilder<CommandSourceStack> chatInfo = SignCommands.chatInfoCommand();
        LiteralArgumentBuilder<CommandSourceStack> alexLlm = SignCommands.alexLlmCommand();
        LiteralArgumentBuilder<CommandSourceStack> testStalker = MimicEntityCommands.stalkerCommand();
        LiteralArgumentBuilder<CommandSourceStack> testBolt = PlayerScareCommands.boltCommand();
        // The climb-transition bolt has its own factory, separate from the PlayerScareCommands
        // bolt on the line above.
        LiteralArgumentBuilder<CommandSourceStack> testClimbBolt = ClimbTransitionBoltCommands.command();
        LiteralArgumentBuilder<CommandSourceStack> testNeckSnap = PlayerScareCommands.neckSnapCommand();
        LiteralArgumentBuilder<CommandSourceStack> testInvisiblePush = PlayerScareCommands.invisiblePushCommand();
        LiteralArgumentBuilder<CommandSourceStack> testFootstepsBehind = PlayerScareCommands.footstepsBehindCommand();
        LiteralArgumentBuilder<CommandSourceStack> testMobAlert = PlayerScareCommands.mobAlertCommand();
        LiteralArgumentBuilder<CommandSourceStack> testTunnelPassBy = PlayerScareCommands.tunnelPassByCommand();
        LiteralArgumentBuilder<CommandSourceStack> testWindowPeek = PlayerScareCommands.windowPeekCommand();
        LiteralArgumentBuilder<CommandSourceStack> testCaveSilhouette = PlayerScareCommands.caveSilhouetteCommand();
        LiteralArgumentBuilder<CommandSourceStack> testShesWatching = PlayerScareCommands.shesWatchingCommand();
        // The log-player, cave-cry, cave-find, spotting and moog-city roots each come from their
        // own factory class, apart from cave-find.
        LiteralArgumentBuilder<CommandSourceStack> testLogPlayer = LogPlayerSightingCommands.command();
        LiteralArgumentBuilder<CommandSourceStack> testCaveCry = CaveCryingCommands.command();
        LiteralArgumentBuilder<CommandSourceStack> testCaveFind = MiningCommands.caveFindCommand();
        LiteralArgumentBuilder<CommandSourceStack> alexSpot = StandaloneAlexSpottingCommands.command();
        LiteralArgumentBuilder<CommandSourceStack> moogCity = MoogCityCommands.command();
        // The director root is the only one that gets children from other factories. The
        // bed-occupied, missing-favourite-item and voice branches are attached before
        // registration, so they become subcommands of the director root rather than separate
        // roots.
        LiteralArgumentBuilder<CommandSourceStack> alexDirector = DirectorCommands.command()
                .then(BedOccupiedCommands.branch())
                .then(MissingFavoriteItemCommands.branch())
                .then(VoiceCommands.alexVoiceBranch());
        // Sky teleport comes from the skyteleport package, not from this package.
        LiteralArgumentBuilder<CommandSourceStack> skyTeleport = SkyTeleportCommands.command();
        // The integration roots for other mods' content (leafless grove, anomaly scenes and the
        // cave sleep scene) are spread over the next lines, with two world-scare roots among them.
        LiteralArgumentBuilder<CommandSourceStack> testLeaflessGrove = IntegrationCommands.leaflessGroveCommand();
        LiteralArgumentBuilder<CommandSourceStack> testAbandonedBase = WorldScareCommands.abandonedBaseCommand();
        LiteralArgumentBuilder<CommandSourceStack> testHauntedGolem = WorldScareCommands.hauntedGolemCommand();
        LiteralArgumentBuilder<CommandSourceStack> testAnomalyBridge = IntegrationCommands.anomalyBridgeCommand();
        LiteralArgumentBuilder<CommandSourceStack> testAnomalyRunWarning = IntegrationCommands.anomalyRunWarningCommand();
        LiteralArgumentBuilder<CommandSourceStack> testAnomalyTreePeek = IntegrationCommands.anomalyTreePeekCommand();
        LiteralArgumentBuilder<CommandSourceStack> testAnomalyVoidStairway = IntegrationCommands.anomalyVoidStairwayCommand();
        LiteralArgumentBuilder<CommandSourceStack> testFromTheCavesBillySleep = IntegrationCommands.fromTheCavesBillySleepCommand();
        LiteralArgumentBuilder<CommandSourceStack> testDarkAlex = AlexEntityCommands.darkAlexCommand();
        LiteralArgumentBuilder<CommandSourceStack> testAlexCompare = AlexEntityCommands.alexCompareCommand();
        LiteralArgumentBuilder<CommandSourceStack> invitationTrail = InvitationTrailCommands.command();
        LiteralArgumentBuilder<CommandSourceStack> lavaPit = LavaPitCommands.command();
        // This root carries the start, release, resetstrikes and status subcommands built in
        // CatPunishCommands.
        LiteralArgumentBuilder<CommandSourceStack> catPunish = CatPunishCommands.command();
        LiteralArgumentBuilder<CommandSourceStack> testStairwayPeek = MiningCommands.stairwayPeekCommand();
        LiteralArgumentBuilder<CommandSourceStack> homeReplica = HomeReplicaCommands.command();
        LiteralArgumentBuilder<CommandSourceStack> theOneWhoStayed = TheOneWhoStayedCommands.command();
        LiteralArgumentBuilder<CommandSourceStack> livedInHouse = LivedInHouseCommands.command();
        LiteralArgumentBuilder<CommandSourceStack> photoMemory = PhotoMemoryCommands.command();
        // DeformedAlexCommands supplies four separate roots; they head the registerAll argument
        // list below.
        LiteralArgumentBuilder<CommandSourceStack> deformedAlex = DeformedAlexCommands.command();
        LiteralArgumentBuilder<CommandSourceStack> returnedPet = DeformedAlexCommands.returnedPetCommand();
        LiteralArgumentBuilder<CommandSourceStack> humanoidDog = DeformedAlexCommands.humanoidDogCommand();
        LiteralArgumentBuilder<CommandSourceStack> deathSaveReset = DeformedAlexCommands.deathSaveResetCommand();
        // The argument order differs from the build order above, but each of the 67 builders
        // created in this method appears here exactly once. A new root needs both a builder line
        // and an entry in this list.
        AlexCommandRegistration.registerAll(
                event, deformedAlex, returnedPet, humanoidDog, deathSaveReset,
                spawn, summonHorror, poppy, stalker, testBehind, testRightBehind,
                resetChance, testLightning, testSpirits,
                testGhostMining, testMirroredMining, testStripMiningTrap, testCrawlingTunnel, testVoiceEcho,
                testDoorKnock, resetDoorChance, testStaring, testStaringCat, testStaringChicken, testTheyAreWatching, testMassiveNull,
                testHerobreeCow, testFakePlayer, testSign, clearChat, chatInfo, alexLlm, testStalker, testBolt, testClimbBolt, testNeckSnap, testInvisiblePush, testFootstepsBehind,
                testMobAlert, testTunnelPassBy, testWindowPeek, testCaveSilhouette, testShesWatching, testLogPlayer, testCaveCry, testCaveFind,
                alexSpot, moogCity, skyTeleport, alexDirector, testLeaflessGrove, testAbandonedBase, testHauntedGolem, testAnomalyBridge, testAnomalyRunWarning, testAnomalyTreePeek, testAnomalyVoidStairway, testFromTheCavesBillySleep, testDarkAlex, testAlexCompare, invitationTrail, lavaPit, catPunish,
                testStairwayPeek, homeReplica, theOneWhoStayed, livedInHouse, photoMemory);

        // The exposure commands bypass registerAll and are registered only when the hooks check
        // passes; otherwise they do not exist on the server at all.
        if (ExposureIntegrationCompat.canUseCameraExtraDataHooks()) {
            event.getDispatcher().register(ExposureDebugCommands.cameraAlexCommand());
            event.getDispatcher().register(ExposureDebugCommands.photoAlexCommand());
        }

    }

}
