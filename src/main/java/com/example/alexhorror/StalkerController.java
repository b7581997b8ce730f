/*
 * Places a FakePlayerStalkerEntity dressed as a stored player on hidden ground 12 to 28 blocks
 * from the target, tracked in ACTIVE with one scene per player. Each end-of-tick pass turns it
 * toward the player. If the player looks within NOTICE_DEGREES of its eyes or comes within
 * TOO_CLOSE, it plays the noticed sound, paths 16 blocks directly away, and is discarded after
 * SLIP_TICKS. A scene also ends when the player is offline, in another level, or fails the checks
 * made on each tick, and after MAX_TICKS. copyFor and dressAs are package-visible helpers that
 * build and apply the disguise.
 */
package com.example.alexhorror;

import com.example.alexhorror.entity.AbstractFakePlayerEntity;
import com.example.alexhorror.entity.FakePlayerStalkerEntity;
import com.example.alexhorror.registry.ModEntities;
import com.example.alexhorror.registry.ModSounds;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * A fake copy of a player (another who has played here, else the target themself) hides behind cover and watches;
 * when the target looks its way or comes close, it is heard noticing and slips away.
 */
@Mod.EventBusSubscriber(modid = "alexhorror", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class StalkerController {
    /**
     * The distance band handed to FakePlayerController.findGround when searching for cover.
     */
    private static final int MIN_DISTANCE = 12;
    private static final int MAX_DISTANCE = 28;
    /**
     * The block the sight ray hits must lie within this many blocks of the stalker's chest, so the
     * cover is right in front of it.
     */
    private static final double COVER_REACH = 2.0;
    /**
     * Used both to reject spots inside the player's view and to decide when the player has noticed
     * the stalker.
     */
    private static final double NOTICE_DEGREES = 25.0;
    private static final double TOO_CLOSE = 6.0;
    private static final double SLIP_SPEED = 1.6;
    private static final int SLIP_TICKS = 30;
    /**
     * 2400 ticks is two minutes at 20 ticks per second; the cap also applies while slipping away.
     */
    private static final int MAX_TICKS = 2400;

    /**
     * slipTicks stays 0 while watching and becomes 1 on the tick the stalker is noticed.
     */
    private static final class Scene {
        private final FakePlayerStalkerEntity stalker;
        private int ticks;
        private int slipTicks;

        private Scene(FakePlayerStalkerEntity stalker) {
            this.stalker = stalker;
        }
    }

    private static final Map<UUID, Scene> ACTIVE = ServerScopedState.clearedOnServerStop(new HashMap<>());

    private StalkerController() {
    }

    /**
     * Runs a full cover search; forceTrigger repeats the search instead of reusing this result.
     */
    public static boolean canTrigger(ServerPlayer player) {
        return !ACTIVE.containsKey(player.m_20148_()) && AlexWorldContext.isOverworldSurvivalPlayer(player)
                && findSpot(player) != null;
    }

    public static ControllerResult trigger(ServerPlayer player) {
        // Only forceTrigger's path spawns, so a target that passes canTrigger still has its active
        // scene and spot checked again there.
        return canTrigger(player) ? forceTrigger(player) : ControllerResult.failure("INVALID_TARGET");
    }

    public static ControllerResult forceTrigger(ServerPlayer player) {
        if (ACTIVE.containsKey(player.m_20148_())) {
            return ControllerResult.failure("ALREADY_ACTIVE");
        }
        BlockPos spot = findSpot(player);
        if (spot == null) {
            return ControllerResult.failure("NO_COVER (no free ground " + MIN_DISTANCE + "-" + MAX_DISTANCE
                    + " blocks away hidden behind a block, out of the player's view)");
        }
        ServerLevel level = player.m_284548_();
        FakePlayerStalkerEntity stalker = ModEntities.FAKE_PLAYER_STALKER.get().m_20615_(level);
        if (stalker == null) {
            return ControllerResult.failure("CREATE_FAILED");
        }
        // The disguise is applied before the entity is added, so it never appears undressed.
        PlayerDataStorage.PlayerData copied = copyFor(player);
        dressAs(stalker, copied, player.m_20194_());
        // Centres the stalker on the chosen block.
        stalker.m_7678_(spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5, 0.0F, 0.0F);
        ShesWatchingController.face(stalker, player.m_146892_());
        // On refusal no scene is recorded and the entity is simply dropped.
        if (!level.m_7967_(stalker)) {
            return ControllerResult.failure("ADD_ENTITY_FAILED");
        }
        ACTIVE.put(player.m_20148_(), new Scene(stalker));
        AlexHorrorMod.LOGGER.info("[Stalker] player={} copy={} at {}", player.m_6302_(), copied.name, spot.m_123344_());
        return ControllerResult.success();
    }

    /** Who a fake copy shown to the target copies: another player who has joined this world, else the target. */
    static PlayerDataStorage.PlayerData copyFor(ServerPlayer target) {
        // Excludes the target's own UUID. If nobody else is stored, the target sees a fresh
        // snapshot of themself; with 3 others, a random index from 0 to 2 picks one.
        List<PlayerDataStorage.PlayerData> others = PlayerDataStorage.get(target.m_20194_().m_129783_()).getAllPlayers()
                .stream().filter(data -> !data.uuid.equals(target.m_20148_())).toList();
        return others.isEmpty() ? PlayerDataStorage.PlayerData.fromPlayerSnapshot(target)
                : others.get(target.m_217043_().m_188503_(others.size()));
    }

    /** Gives the fake the copied player's name and skin, and their armour while they are online. */
    static void dressAs(AbstractFakePlayerEntity fake, PlayerDataStorage.PlayerData data, MinecraftServer server) {
        fake.setPlayerData(data.name, data.uuid, data.isSlim, data.skinTextureValue, data.skinTextureSignature);
        // The online player is looked up by the copied UUID, and null is passed when they are not
        // on the server.
        MimicEquipment.applyFromBestSource(fake, server.m_6846_().m_11259_(data.uuid), data, false);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Nothing to do before the end phase or when no scene runs.
        if (event.phase != TickEvent.Phase.END || ACTIVE.isEmpty()) return;
        MinecraftServer server = event.getServer();
        // An explicit iterator lets scenes be removed during the loop.
        Iterator<Map.Entry<UUID, Scene>> scenes = ACTIVE.entrySet().iterator();
        while (scenes.hasNext()) {
            Map.Entry<UUID, Scene> entry = scenes.next();
            Scene scene = entry.getValue();
            FakePlayerStalkerEntity stalker = scene.stalker;
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            // Because of short-circuiting, ticks only increases once every earlier check passes. A
            // scene ends on its 2401st counted tick.
            if (player == null || !player.m_6084_() || player.m_9236_() != stalker.m_9236_() || !stalker.m_6084_()
                    || ++scene.ticks > MAX_TICKS) {
                stalker.m_146870_();
                scenes.remove();
                continue;
            }
            // While slipping, no facing or notice check runs. Counting from 1 on the notice tick,
            // the count passes 30 on the 30th tick after it, and the stalker is then discarded.
            if (scene.slipTicks > 0) {
                if (++scene.slipTicks > SLIP_TICKS) {
                    stalker.m_146870_();
                    scenes.remove();
                    AlexHorrorMod.LOGGER.info("[Stalker] player={} the copy slipped away", player.m_6302_());
                }
                continue;
            }
            ShesWatchingController.face(stalker, player.m_146892_());
            // Eye-to-eye vector from the player to the stalker; its length is the closeness test
            // and its direction the way to flee.
            Vec3 toStalker = stalker.m_146892_().m_82546_(player.m_146892_());
            if (LavaPitController.isLookingAt(player, stalker.m_146892_(), NOTICE_DEGREES) || toStalker.m_82553_() < TOO_CLOSE) {
                stalker.m_9236_().m_6263_(null, stalker.m_20185_(), stalker.m_20186_(), stalker.m_20189_(),
                        ModSounds.FAKE_PLAYER_STALKER_NOTICED.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
                // Keeps only the horizontal part, normalised and scaled by 16, and adds it to the
                // stalker's position, giving a point 16 blocks further from the player.
                Vec3 away = stalker.m_20182_().m_82549_(new Vec3(toStalker.f_82479_, 0.0, toStalker.f_82481_).m_82541_().m_82490_(16.0));
                stalker.m_21573_().m_26519_(away.f_82479_, stalker.m_20186_(), away.f_82481_, SLIP_SPEED);
                // Setting 1 switches the scene into slipping, so the sound and pathing happen only
                // once.
                scene.slipTicks = 1;
                AlexHorrorMod.LOGGER.info("[Stalker] player={} noticed the copy", player.m_6302_());
            }
        }
    }

    /**
     * Free ground {@link #MIN_DISTANCE}-{@link #MAX_DISTANCE} blocks away, out of the player's view, where a block
     * right in front of it hides its chest from the player's eyes.
     */
    @Nullable
    private static BlockPos findSpot(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();
        // Each candidate must be outside the view cone: the dot product is below cos 25°, about
        // 0.906. A visual-shape ray from the eyes to the chest, ignoring fluids, must also hit a
        // block within COVER_REACH of the chest.
        return FakePlayerController.findGround(level, player.m_20182_(), MIN_DISTANCE, MAX_DISTANCE, 10, player.m_217043_(), feet -> {
            Vec3 chest = Vec3.m_82539_(feet).m_82520_(0.0, 1.0, 0.0);
            Vec3 toChest = chest.m_82546_(eye).m_82541_();
            HitResult hit = level.m_45547_(new ClipContext(eye, chest, ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, player));
            return look.m_82526_(toChest) < Math.cos(Math.toRadians(NOTICE_DEGREES))
                    && hit.m_6662_() != HitResult.Type.MISS && hit.m_82450_().m_82554_(chest) <= COVER_REACH;
        });
    }
}
