// Stand-in for Minecraft's ServerLevel: a level on the server, with its saved data.
package net.minecraft.server.level;

import java.util.List;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final StructureManager structureManager = new StructureManager(this);
    private final ServerChunkCache chunkSource = new ServerChunkCache();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Function<BlockPos, BlockState> terrain,
                       DimensionDataStorage dataStorage) {
        super(dimension, terrain);
        this.server = server;
        this.dataStorage = dataStorage;
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    @Override
    public List<ServerPlayer> m_6907_() {
        return server.m_6846_().m_11314_().stream().filter(player -> player.m_9236_() == this).toList();
    }

    /** addFreshEntity: as any level's; then each player here within 144 blocks (the default view distance, less one chunk) starts tracking it */
    @Override
    public boolean m_7967_(Entity entity) {
        if (!super.m_7967_(entity)) {
            return false;
        }
        for (ServerPlayer player : m_6907_()) {
            double dx = player.m_20185_() - entity.m_20185_();
            double dz = player.m_20189_() - entity.m_20189_();
            if (player != entity && dx * dx + dz * dz <= 144.0 * 144.0) {
                MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, entity));
            }
        }
        return true;
    }

    /** getEntity: an entity or player in this level by its UUID */
    public Entity m_8791_(UUID uuid) {
        for (Entity entity : entities()) {
            if (entity.m_20148_().equals(uuid)) {
                return entity;
            }
        }
        return m_46003_(uuid);
    }

    /** getGameRules: the server's, shared by every level */
    public net.minecraft.world.level.GameRules m_46469_() {
        return server.gameRules();
    }

    /** getAllEntities */
    public Iterable<Entity> m_8583_() {
        return entities();
    }

    /** getSharedSpawnPos, getSharedSpawnAngle: where players join and respawn */
    public BlockPos m_220360_() {
        // The spawn is fixed here at 0, 64, 0 with angle 0; Minecraft reads it from the level's
        // saved data.
        return new BlockPos(0, 64, 0);
    }

    public float m_220361_() {
        return 0.0F;
    }

    /** getDataStorage */
    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    /** registryAccess */
    public RegistryAccess m_9598_() {
        return registryAccess;
    }

    /** structureManager */
    public StructureManager m_215010_() {
        return structureManager;
    }

    /** getChunkSource */
    public ServerChunkCache m_7726_() {
        return chunkSource;
    }
}
