/*
 * Stages a summon in two steps. forceTrigger picks a random entity type from the Intense Horror
 * namespace and places Alex 5 blocks ahead of the player, holding that type's spawn egg if one
 * exists. It then records the summon in ACTIVE with a due game time 40 ticks on. When that time
 * arrives, the server tick spawns the entity where Alex stands, removes her and reports the event
 * sign. Each player has at most one pending summon.
 */
package com.example.alexhorror;

import com.example.alexhorror.entity.AlexEntity;
import com.example.alexhorror.registry.ModEntities;
import com.example.alexhorror.sign.EventSigns;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * HORROR_SUMMON: Alex appears in front of the player holding a spawn egg; a moment later a monster from Intense Horror
 * spawns where she stood and she is gone. Needs Intense Horror.
 */
@Mod.EventBusSubscriber(modid = "alexhorror", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class HorrorSummonController {
    /**
     * The namespace compared against registry ids, and also the id checked in the mod list.
     */
    static final String INTENSE_HORROR_MODID = "intense_horror";
    private static final double DISTANCE = 5.0;
    /**
     * Delay, in level game-time ticks, between Alex appearing and the entity spawning.
     */
    private static final long EGG_TICKS = 40L;

    /**
     * dueTick is an absolute game time, not a countdown.
     */
    private record Summon(AlexEntity alex, EntityType<?> monster, long dueTick) {
    }

    private static final Map<UUID, Summon> ACTIVE = ServerScopedState.clearedOnServerStop(new HashMap<>());

    private HorrorSummonController() {
    }

    public static boolean canTrigger(ServerPlayer player) {
        // The room check here uses the same ahead point and ground search as forceTrigger. A
        // registered entity type is not checked until forceTrigger runs.
        return ModList.get().isLoaded(INTENSE_HORROR_MODID) && !ACTIVE.containsKey(player.m_20148_())
                && AlexWorldContext.isOverworldSurvivalPlayer(player)
                && AlexSpawnController.groundSpot(player.m_9236_(), AlexSpawnController.ahead(player, 0.0F, DISTANCE, 0.0),
                        ModEntities.ALEX.get()) != null;
    }

    public static ControllerResult trigger(ServerPlayer player) {
        // Only the survival check comes first. The mod, room and duplicate checks are left to
        // forceTrigger, which reports each with its own reason.
        return AlexWorldContext.isOverworldSurvivalPlayer(player) ? forceTrigger(player)
                : ControllerResult.failure("INVALID_TARGET");
    }

    /** Without the event toggle and the survival-in-the-overworld rule. */
    public static ControllerResult forceTrigger(ServerPlayer player) {
        if (!ModList.get().isLoaded(INTENSE_HORROR_MODID)) {
            return ControllerResult.failure("INTENSE_HORROR_NOT_INSTALLED (this event needs the Intense Horror mod)");
        }
        if (ACTIVE.containsKey(player.m_20148_())) {
            return ControllerResult.failure("ALREADY_ACTIVE");
        }
        // Every entity type id registered under the Intense Horror namespace.
        List<ResourceLocation> monsters = ForgeRegistries.ENTITY_TYPES.getKeys().stream()
                .filter(id -> id.m_135827_().equals(INTENSE_HORROR_MODID)).toList();
        if (monsters.isEmpty()) {
            return ControllerResult.failure("NO_INTENSE_HORROR_MONSTER");
        }
        // Chosen uniformly from that list.
        EntityType<?> monster = ForgeRegistries.ENTITY_TYPES.getValue(monsters.get(player.m_217043_().m_188503_(monsters.size())));
        ServerLevel level = player.m_284548_();
        Vec3 spot = AlexSpawnController.groundSpot(level, AlexSpawnController.ahead(player, 0.0F, DISTANCE, 0.0), ModEntities.ALEX.get());
        if (spot == null) {
            return ControllerResult.failure("NO_ROOM_IN_FRONT (needs standing room on solid ground " + (int) DISTANCE
                    + " blocks in front of you)");
        }
        AlexEntity alex = ModEntities.ALEX.get().m_20615_(level);
        if (alex == null) {
            return ControllerResult.failure("CREATE_FAILED");
        }
        AlexSpawnController.face(alex, spot, player.m_146892_());
        alex.setCinematicControlledMode(true);
        // With no spawn egg for the type, Alex simply appears empty-handed and the summon still
        // goes ahead.
        SpawnEggItem egg = ForgeSpawnEggItem.fromEntityType(monster);
        if (egg != null) {
            alex.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(egg, 1));
        }
        if (!level.m_7967_(alex)) {
            return ControllerResult.failure("SPAWN_REFUSED (a Strip-Mining Trap scene allows no other Alex)");
        }
        // Due time is the current game time plus 40. At time 1000 the entity comes at 1040, or at
        // the first tick end after that.
        ACTIVE.put(player.m_20148_(), new Summon(alex, monster, level.m_46467_() + EGG_TICKS));
        AlexHorrorMod.LOGGER.info("[HorrorSummon] player={} monster={} at {}", player.m_6302_(), monster,
                BlockPos.m_274446_(spot).m_123344_());
        return ControllerResult.success();
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || ACTIVE.isEmpty()) return;
        MinecraftServer server = event.getServer();
        Iterator<Map.Entry<UUID, Summon>> summons = ACTIVE.entrySet().iterator();
        while (summons.hasNext()) {
            Map.Entry<UUID, Summon> entry = summons.next();
            Summon summon = entry.getValue();
            AlexEntity alex = summon.alex();
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            // A player gone offline or an Alex no longer alive cancels the summon: Alex is
            // removed, and no entity and no sign follow.
            if (player == null || !alex.m_6084_()) {
                alex.m_146870_();
                summons.remove();
            } else if (alex.m_9236_().m_46467_() >= summon.dueTick()) {
                // If the type cannot be created, Alex is still removed and the sign still
                // reported.
                Entity monster = summon.monster().m_20615_(alex.m_9236_());
                if (monster != null) {
                    monster.m_7678_(alex.m_20185_(), alex.m_20186_(), alex.m_20189_(), alex.m_146908_(), 0.0F);
                    alex.m_9236_().m_7967_(monster);
                }
                alex.m_146870_();
                summons.remove();
                EventSigns.happened(player, EventSigns.Kind.HORROR_SUMMON);
            }
        }
    }
}
