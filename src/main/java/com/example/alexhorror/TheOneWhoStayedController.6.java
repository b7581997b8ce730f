package com.example.alexhorror;

import com.example.alexhorror.entity.FakePlayerEntity;
import com.example.alexhorror.network.ModNetwork;
import com.example.alexhorror.network.MoonEyesFlickerPacket;
import com.example.alexhorror.registry.ModSounds;
import com.example.alexhorror.sign.Nicknames;
import com.example.alexhorror.voice.TheOneWhoStayedLiveTranscriptionService;
import com.mojang.authlib.GameProfile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "alexhorror", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TheOneWhoStayedController {
    // ======= Scene phases =======
    private enum Phase {
        NORMAL, WRONG, ESCAPING, FLEEING, DEFENSIVE, VANISHING
    }

    private record PairKey(UUID a, UUID b) {
        PairKey {
            if (a != null && b != null && a.compareTo(b) > 0) {
                UUID temp = a;
                a = b;
                b = temp;
            }
        }
    }

    private record SocialSample(UUID a, UUID b, long timeMs) {}

    // ======= Static state =======
    private static final Map<PairKey, Long> RECENT_PROXIMITY_MS = new HashMap<>();
    private static final Queue<SocialSample> RECENT_LEAVES = new ArrayDeque<>();
    private static final Set<UUID> SESSION_COMPLETED_COPIES = ServerScopedState.clearedOnServerStop(new HashSet<>());
    private static final Map<UUID, Map<UUID, String>> MIMICS_SEEN_BY = ServerScopedState.clearedOnServerStop(new HashMap<>()); // witness -> copied -> name

    private static Scene activeScene;

    // =========================================================================
    //  Escape / fleeing step-climbing
    // =========================================================================

    private record EscapePlan(BlockPos blockToMine, BlockPos stepTarget) {}

    @Nullable
    private static EscapePlan findEscapePlan(ServerLevel level, FakePlayerEntity fake, Scene scene,
                                             @Nullable ServerPlayer approachTarget, boolean fleeingWitnesses) {
        BlockPos origin = fake.m_20183_();
        Direction preferred = escapeDirection(fake, scene, approachTarget, fleeingWitnesses);
        Direction[] candidates = {preferred, preferred.m_122427_(), preferred.m_122428_(), preferred.m_122424_()};

        for (Direction direction : candidates) {
            EscapePlan climb = escapePlanForClimb(level, origin, origin.m_121945_(direction).m_7494_());
            if (climb != null && climb.blockToMine() == null) return climb;
        }
        boolean preferVertical = false;
        if (approachTarget != null) {
            int rise = approachTarget.m_20183_().m_123342_() - origin.m_123342_();
            if (rise > 0) preferVertical = true;
        }
        if (!hasAdjacentStandingSpace(level, origin) && level.m_45527_(origin.m_7494_())) preferVertical = true;
        if (preferVertical) {
            for (Direction direction : candidates) {
                EscapePlan climb = escapePlanForClimb(level, origin, origin.m_121945_(direction).m_7494_());
                if (climb != null) return climb;
            }
        }
        for (Direction direction : candidates) {
            BlockPos stepTarget = origin.m_121945_(direction);
            EscapePlan step = escapePlanForStep(level, stepTarget);
            if (step != null) return step;
            EscapePlan climb = escapePlanForClimb(level, origin, stepTarget.m_7494_());
            if (climb != null) return climb;
        }
        return null;
    }

    @Nullable
    private static EscapePlan escapePlanForStep(ServerLevel level, BlockPos feet) {
        if (isSafeStandingSpace(level, feet)) return null;
        BlockState feetState = level.m_8055_(feet);
        if (isPassableBlock(level, feet, feetState)) {
            BlockPos head = feet.m_7494_();
            BlockState headState = level.m_8055_(head);
            if (isEscapeMiningBlock(level, head, headState) && canStandOn(level, feet.m_7495_()))
                return new EscapePlan(head, feet);
            return null;
        }
        if (isEscapeMiningBlock(level, feet, feetState) && canStandOn(level, feet.m_7495_()))
            return new EscapePlan(feet, feet);
        return null;
    }

    @Nullable
    private static EscapePlan escapePlanForClimb(ServerLevel level, BlockPos origin, BlockPos stepTarget) {
        if (!canStandOn(level, origin.m_7495_()) || !canStandOn(level, stepTarget.m_7495_())) return null;
        for (BlockPos blockerPos : new BlockPos[]{origin.m_6630_(2), stepTarget, stepTarget.m_7494_()}) {
            BlockState blockerState = level.m_8055_(blockerPos);
            if (isPassableBlock(level, blockerPos, blockerState)) continue;
            return isEscapeMiningBlock(level, blockerPos, blockerState) ? new EscapePlan(blockerPos, stepTarget) : null;
        }
        return new EscapePlan(null, stepTarget);
    }

    private static void startEscapeStep(Scene scene, BlockPos stepTarget, long gameTime) {
        scene.escapeStepPending = stepTarget;
        scene.escapeStepUntilTick = gameTime + 25L;
    }

    private static boolean tickEscapeStep(FakePlayerEntity fake, Scene scene, long gameTime) {
        BlockPos stepTarget = scene.escapeStepPending;
        if (stepTarget == null) return false;
        boolean arrived = fake.m_20183_().equals(stepTarget) && fake.m_20096_();
        if (arrived || gameTime > scene.escapeStepUntilTick || !(fake.m_9236_() instanceof ServerLevel sl) || !isSafeStandingSpace(sl, stepTarget)) {
            scene.escapeStepPending = null;
            return false;
        }
        fake.m_21573_().m_26573_();
        fake.m_21566_().m_6849_(stepTarget.m_123341_() + 0.5, stepTarget.m_123342_(), stepTarget.m_123343_() + 0.5, 1.0D);
        if (stepTarget.m_123342_() > fake.m_146904_() && fake.m_20096_()) fake.m_21569_().m_24901_();
        lookAtBlock(fake, stepTarget.m_7494_());
        return true;
    }

    private static Direction escapeDirection(FakePlayerEntity fake, Scene scene, @Nullable ServerPlayer approachTarget, boolean fleeingWitnesses) {
        Vec3 direction = Vec3.f_82478_;
        if (fleeingWitnesses) {
            for (ServerPlayer witness : witnesses(scene)) direction = direction.m_82549_(fake.m_20182_().m_82546_(witness.m_20182_()));
        } else if (approachTarget != null) {
            direction = approachTarget.m_20182_().m_82546_(fake.m_20182_());
        }
        if (direction.m_82556_() < 0.01D) return Direction.m_122364_(fake.m_146908_());
        return Direction.m_122366_(direction.f_82479_, 0.0D, direction.f_82481_);
    }

    private static boolean hasAdjacentStandingSpace(ServerLevel level, BlockPos origin) {
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            if (isSafeStandingSpace(level, origin.m_121945_(dir))) return true;
        }
        return false;
    }

    private static boolean isSafeStandingSpace(ServerLevel level, BlockPos pos) {
        if (!level.m_46749_(pos) || !level.m_46749_(pos.m_7494_()) || !level.m_46749_(pos.m_7495_())) return false;
        return isPassableBlock(level, pos, level.m_8055_(pos))
            && isPassableBlock(level, pos.m_7494_(), level.m_8055_(pos.m_7494_()))
            && canStandOn(level, pos.m_7495_());
    }

    private static boolean isPassableBlock(ServerLevel level, BlockPos pos, BlockState state) {
        if (!state.m_60819_().m_76178_()) return false;
        return state.m_60795_() || state.m_247087_() || state.m_60812_(level, pos).m_83281_();
    }

    private static boolean canStandOn(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        return !state.m_60795_() && !state.m_247087_() && state.m_60819_().m_76178_() && !state.m_60812_(level, pos).m_83281_();
    }

    private static boolean isEscapeMiningBlock(ServerLevel level, BlockPos pos, BlockState state) {
        if (state.m_60795_() || !state.m_60819_().m_76178_() || state.m_155947_() || level.m_7702_(pos) != null) return false;
        float hardness = state.m_60800_(level, pos);
        if (hardness < 0.0F || hardness > 6.0F) return false;
        if (state.m_60713_(Blocks.f_50752_) || state.m_60713_(Blocks.f_50080_) || state.m_60713_(Blocks.f_50723_)) return false;
        if (state.m_204336_(BlockTags.f_13038_) || state.m_204336_(BlockTags.f_13103_) || state.m_204336_(BlockTags.f_13036_)) return false;
        String loc = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).m_135815_();
        return !(loc.contains("ore") || loc.contains("chest") || loc.contains("barrel") || loc.contains("shulker"));
    }

    // =========================================================================
    //  Fake mining tool selection
    // =========================================================================

    private static ItemStack chooseEscapeMiningTool(ServerLevel level, FakePlayerEntity fake, Scene scene, BlockPos targetPos, BlockState state) {
        if (scene.copiedInventory == null) scene.copiedInventory = loadCopiedInventory(level.m_7654_(), scene.copiedId);
        List<ItemStack> candidates = new ArrayList<>();
        candidates.add(fake.m_21205_());
        candidates.add(fake.m_21206_());
        candidates.addAll(scene.copiedInventory);
        candidates.add(ItemStack.f_41583_);

        ItemStack bestTool = ItemStack.f_41583_;
        float bestSpeed = -1.0F;
        for (ItemStack candidate : candidates) {
            FakePlayer mining = getMiningLogicPlayer(level, fake, candidate);
            if (mining == null) break;
            float speed = state.m_60625_(mining, level, targetPos);
            if (speed > bestSpeed + 1.0e-6F) {
                bestSpeed = speed;
                bestTool = candidate;
            }
        }
        return bestTool.m_41777_();
    }

    private static List<ItemStack> loadCopiedInventory(MinecraftServer server, UUID copiedId) {
        List<ItemStack> out = new ArrayList<>();
        ServerPlayer online = onlinePlayer(server, copiedId);
        if (online != null) {
            online.m_150109_().f_35974_.stream().filter(s -> !s.m_41619_()).map(ItemStack::m_41777_).forEach(out::add);
            return out;
        }
        File file = server.m_129843_(LevelResource.f_78176_).resolve(copiedId + ".dat").toFile();
        if (!file.isFile()) return out;
        try {
            CompoundTag tag = NbtIo.m_128937_(file);
            ListTag inventory = tag.m_128437_("Inventory", 10);
            for (int i = 0; i < inventory.size(); i++) {
                ItemStack stack = ItemStack.m_41712_(inventory.m_128728_(i));
                if (!stack.m_41619_()) out.add(stack);
            }
        } catch (IOException | RuntimeException e) {
            AlexHorrorMod.LOGGER.warn("[TheOneWhoStayed] could not read inventory of copied={}", copiedId, e);
        }
        return out;
    }

    @Nullable
    private static FakePlayer getMiningLogicPlayer(ServerLevel level, FakePlayerEntity fake, ItemStack miningTool) {
        GameProfile profile = fake.getPlayerProfile();
        if (profile == null) return null;
        FakePlayer mining = FakePlayerFactory.get(level, profile);
        mining.m_7678_(fake.m_20185_(), fake.m_20186_(), fake.m_20189_(), fake.m_146908_(), fake.m_146909_());
        mining.m_5616_(fake.m_6080_());
        BlockPos groundPos = BlockPos.m_274561_(fake.m_20185_(), fake.m_20186_() - 0.05D, fake.m_20189_());
        mining.m_6853_(canStandOn(level, groundPos));
        mining.m_150110_().f_35937_ = false;
        mining.m_150110_().f_35938_ = true;
        mining.m_21008_(InteractionHand.MAIN_HAND, miningTool.m_41777_());
        return mining;
    }

    private static void lookAtBlock(FakePlayerEntity fake, BlockPos pos) {
        Vec3 center = Vec3.m_82512_(pos);
        fake.m_21563_().m_24950_(center.f_82479_, center.f_82480_, center.f_82481_, 10.0F, 8.0F);
        Vec3 delta = center.m_82546_(fake.m_20182_());
        float yaw = (float) (Math.toDegrees(Math.atan2(delta.f_82481_, delta.f_82479_)) - 90.0D);
        fake.m_146922_(yaw);
        fake.m_5616_(yaw);
        fake.f_20883_ = yaw;
    }

    // =========================================================================
    //  Vanish / cleanup / fake chat messages
    // =========================================================================

    private static void beginVanish(Scene scene, String reason) {
        if (scene.phase == Phase.VANISHING) return;
        scene.phase = Phase.VANISHING;
        scene.vanishMessageTick = gameTime(scene.server) + 60L;
        FakePlayerEntity fake = sceneEntity(scene);
        if (fake != null) {
            stopControlledMovement(fake);
            fake.setWhiteEyesRevealed(true);
            fake.m_9236_().m_5594_(null, fake.m_20183_(), (SoundEvent) ModSounds.GLITCH_EFFECT.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
            AlexHorrorMod.LOGGER.info("[TheOneWhoStayed] vanish effects copied={} reason={} entityPos={} witnesses={} leaveMessageInTicks={}",
                scene.copiedName, reason, posString(fake.m_20183_()), witnessNames(witnesses(scene)), 60);
            for (ServerPlayer witness : witnesses(scene)) {
                ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> witness), new MoonEyesFlickerPacket(60));
            }
        } else {
            AlexHorrorMod.LOGGER.warn("[TheOneWhoStayed] vanish missing entity copied={} reason={} entityId={} entityUuid={}",
                scene.copiedName, reason, scene.entityId, scene.entityUuid);
        }
        AlexHorrorMod.LOGGER.info("[TheOneWhoStayed] vanish copied={} reason={}", scene.copiedName, reason);
    }

    private static boolean finishVanishIfReady(Scene scene, long gameTime) {
        if (scene == null || scene.phase != Phase.VANISHING || scene.vanishLeaveSent || gameTime < scene.vanishMessageTick)
            return false;
        scene.vanishLeaveSent = true;
        AlexHorrorMod.LOGGER.info("[TheOneWhoStayed] vanish complete copied={} now={} messageTick={}",
            scene.copiedName, gameTime, scene.vanishMessageTick);
        sendFakeLeaveMessage(scene);
        cleanup(scene, "vanished", true);
        return true;
    }

    private static void cleanup(Scene scene, String reason, boolean complete) {
        FakePlayerEntity fake = sceneEntity(scene);
        if (fake != null) {
            clearEscapeMiningOverlay(fake, scene);
            fake.m_146870_();
        }
        TheOneWhoStayedLiveTranscriptionService.closeSceneSessions(reason);
        if (complete) SESSION_COMPLETED_COPIES.add(scene.copiedId);
        for (UUID witness : scene.witnessIds) {
            MIMICS_SEEN_BY.computeIfAbsent(witness, id -> new HashMap<>()).put(scene.copiedId, scene.copiedName);
        }
        if (activeScene == scene) activeScene = null;
        AlexHorrorMod.LOGGER.info("[TheOneWhoStayed] cleanup copied={} reason={} complete={}",
            scene.copiedName, reason, complete);
    }

    private static String addressedLabel(Scene scene, ServerPlayer addressed) {
        String username = addressed.m_6302_();
        String nick = Nicknames.nameFor(scene.server, addressed.m_20148_(), username);
        return nick.equals(username) ? username : username + " (friends call them " + nick + ")";
    }

    public static List<String> identityFacts(ServerPlayer player) {
        List<String> facts = new ArrayList<>();
        Scene scene = activeScene;
        if (scene != null && !scene.debugSelfCopy && scene.witnessIds.contains(player.m_20148_())) {
            facts.add("a fake copy of " + Nicknames.nameFor(scene.server, scene.copiedId, scene.copiedName)
                + " is near the player right now");
        }
        MIMICS_SEEN_BY.getOrDefault(player.m_20148_(), Map.of()).forEach((copied, name) ->
            facts.add("a fake copy of " + Nicknames.nameFor(player.m_20194_(), copied, name) + " appeared to the player earlier"));
        return facts;
    }

    private static void sendFakeLeaveMessage(Scene scene) {
        Component message = Component.m_237110_("multiplayer.player.left", Component.m_237113_(scene.copiedName)).m_130940_(ChatFormatting.YELLOW);
        scene.server.m_6846_().m_240416_(message, false);
        AlexHorrorMod.LOGGER.info("[TheOneWhoStayedLeave] {} left the server", scene.copiedName);
    }

    private static void sendFakeJoinMessage(Scene scene) {
        Component message = Component.m_237110_("multiplayer.player.joined", Component.m_237113_(scene.copiedName)).m_130940_(ChatFormatting.YELLOW);
        scene.server.m_6846_().m_240416_(message, false);
        AlexHorrorMod.LOGGER.info("[TheOneWhoStayedJoin] {} joined the game", scene.copiedName);
    }

    // =========================================================================
    //  Social history
    // =========================================================================

    private static void updateSocialProximity(MinecraftServer server) {
        List<ServerPlayer> players = server.m_6846_().m_11314_();
        long nowMs = System.currentTimeMillis();
        for (int i = 0; i < players.size(); i++) {
            ServerPlayer a = players.get(i);
            for (int j = i + 1; j < players.size(); j++) {
                ServerPlayer b = players.get(j);
                if (!a.m_9236_().m_46472_().equals(b.m_9236_().m_46472_()) || a.m_20280_(b) > 32.0D * 32.0D) continue;
                RECENT_PROXIMITY_MS.put(new PairKey(a.m_20148_(), b.m_20148_()), nowMs);
                RECENT_LEAVES.add(new SocialSample(a.m_20148_(), b.m_20148_(), nowMs));
            }
        }
        while (!RECENT_LEAVES.isEmpty() && nowMs - RECENT_LEAVES.peek().timeMs() > 30L * 60L * 1000L) {
            SocialSample old = RECENT_LEAVES.remove();
            PairKey key = new PairKey(old.a(), old.b());
            Long at = RECENT_PROXIMITY_MS.get(key);
            if (at != null && at.equals(old.timeMs())) RECENT_PROXIMITY_MS.remove(key);
        }
    }

    private static long mostRecentProximityToWitness(List<ServerPlayer> witnesses, UUID copiedId) {
        long nowMs = System.currentTimeMillis();
        long best = -1L;
        for (ServerPlayer witness : witnesses) {
            Long at = RECENT_PROXIMITY_MS.get(new PairKey(witness.m_20148_(), copiedId));
            if (at == null || nowMs - at > 30L * 60L * 1000L) continue;
            best = Math.max(best, at);
        }
        return best;
    }

    private static boolean isAbsentFromGroup(MinecraftServer server, List<ServerPlayer> witnesses, UUID copiedId) {
        ServerPlayer copied = onlinePlayer(server, copiedId);
        if (copied == null || !copied.m_6084_()) return true;
        for (ServerPlayer witness : witnesses) {
            if (witness.m_9236_().m_46472_().equals(copied.m_9236_().m_46472_()) && witness.m_20270_(copied) <= 96.0D)
                return false;
        }
        return true;
    }

    private static List<ServerPlayer> witnessGroup(ServerPlayer target) {
        AABB box = new AABB(target.m_20183_()).m_82400_(32.0D);
        return target.m_284548_().m_6443_(ServerPlayer.class, box, p ->
            p != null && p.m_6084_() && !p.m_5833_() && p.m_9236_().m_46472_().equals(target.m_9236_().m_46472_()));
    }
}
