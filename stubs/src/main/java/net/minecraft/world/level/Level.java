// Stand-in for Minecraft's Level: one dimension's blocks, entities and time, kept in memory over a generated terrain.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;

public abstract class Level {
    private static final ResourceKey<Level> DIMENSION = ResourceKey.m_135788_(new ResourceLocation("dimension"));
    /** OVERWORLD */
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(DIMENSION, new ResourceLocation("overworld"));
    /** Official name of {@link #f_46428_} */
    public static final ResourceKey<Level> OVERWORLD = f_46428_;
    /** NETHER, END */
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(DIMENSION, new ResourceLocation("the_nether"));
    public static final ResourceKey<Level> f_46430_ = ResourceKey.m_135785_(DIMENSION, new ResourceLocation("the_end"));

    private final ResourceKey<Level> dimension;
    private final Function<BlockPos, BlockState> terrain;
    private final Map<BlockPos, BlockState> changed = new HashMap<>();
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final DamageSources damageSources = new DamageSources();
    /** random (official name random, the same source) */
    public final net.minecraft.util.RandomSource f_46441_ = net.minecraft.util.RandomSource.m_216327_();
    public final net.minecraft.util.RandomSource random = f_46441_;
    private long gameTime;
    private long dayTime;
    /** isClientSide */
    public final boolean f_46443_;

    protected Level(ResourceKey<Level> dimension, Function<BlockPos, BlockState> terrain) {
        this(dimension, terrain, false);
    }

    protected Level(ResourceKey<Level> dimension, Function<BlockPos, BlockState> terrain, boolean clientSide) {
        this.dimension = dimension;
        this.terrain = terrain;
        this.f_46443_ = clientSide;
    }

    /** isClientSide */
    public boolean m_5776_() {
        return f_46443_;
    }

    /** players */
    public abstract List<? extends Player> m_6907_();

    /** getPlayerByUUID */
    public Player m_46003_(UUID uuid) {
        return m_6907_().stream().filter(player -> player.m_20148_().equals(uuid)).findFirst().orElse(null);
    }

    /** getNearestPlayer: the closest within distance (any distance when negative) that passes the test */
    public Player m_5788_(double x, double y, double z, double distance, Predicate<Entity> test) {
        Vec3 from = new Vec3(x, y, z);
        Player nearest = null;
        for (Player player : m_6907_()) {
            double d = player.m_20182_().m_82554_(from);
            if ((distance < 0 || d <= distance) && (test == null || test.test(player))
                    && (nearest == null || d < nearest.m_20182_().m_82554_(from))) {
                nearest = player;
            }
        }
        return nearest;
    }

    public Player m_45924_(double x, double y, double z, double distance, boolean creativeTargets) {
        return m_5788_(x, y, z, distance, player -> !player.m_5833_()
                && (creativeTargets || !((Player) player).m_7500_()));
    }

    /** addFreshEntity: prints "[spawn] type#id at x y z"; false when an EntityJoinLevelEvent listener keeps it out */
    public boolean m_7967_(Entity entity) {
        if (MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.EntityJoinLevelEvent(entity, false))) {
            return false;
        }
        entities.put(entity.m_19879_(), entity);
        if (!f_46443_) {
            System.out.println("[spawn] " + entity + " at " + BlockPos.m_274446_(entity.m_20182_()));
        }
        return true;
    }

    /** Official name of {@link #m_7967_} */
    public boolean addFreshEntity(Entity entity) {
        return m_7967_(entity);
    }

    /** getEntity */
    public Entity m_6815_(int id) {
        return entities.get(id);
    }

    /** Host side: every entity in the level. */
    public List<Entity> entities() {
        return new ArrayList<>(entities.values());
    }

    /** Host side: a removed entity leaves the level; prints "[remove] type#id reason" on the server. */
    public void onEntityRemoved(Entity entity) {
        if (entities.remove(entity.m_19879_()) != null) {
            if (!f_46443_) {
                System.out.println("[remove] " + entity + " " + entity.m_146911_());
            }
            MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
        }
    }

    /** Host side: one tick of time and of every entity that is not a player. */
    public void tick() {
        gameTime++;
        dayTime++;
        for (Entity entity : entities()) {
            if (!entity.m_213877_() && !(entity instanceof Player)) {
                entity.m_8119_();
            }
        }
    }

    /** getEntitiesOfClass: the level's entities and players */
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> test) {
        List<T> found = new ArrayList<>();
        List<Entity> all = new ArrayList<>(entities.values());
        all.addAll(m_6907_());
        for (Entity entity : all) {
            if (type.isInstance(entity) && entity.m_20191_().m_82381_(box) && test.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        return m_6443_(type, box, entity -> true);
    }

    /** getEntities: every entity but {@code except} whose box meets the box and passes the test */
    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> test) {
        return m_6443_(Entity.class, box, entity -> entity != except && test.test(entity));
    }

    /** getDifficulty: a new world's, easy */
    public net.minecraft.world.Difficulty m_46791_() {
        return net.minecraft.world.Difficulty.EASY;
    }

    /** getMinBuildHeight: the bedrock floor */
    public int m_141937_() {
        return -64;
    }

    /** getGameTime, getDayTime */
    public long m_46467_() {
        return gameTime;
    }

    public long m_46468_() {
        return dayTime;
    }

    /** Host side: /time set. */
    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    /** isNight: from dusk (13000) to dawn (23000) */
    public boolean m_46462_() {
        long time = dayTime % 24000L;
        return time >= 13000L && time < 23000L;
    }

    /** isDay */
    public boolean m_46461_() {
        return !m_46462_();
    }

    /** Official name of {@link #m_46461_} */
    public boolean isDay() {
        return m_46461_();
    }

    /** getRandom */
    public net.minecraft.util.RandomSource m_213780_() {
        return f_46441_;
    }

    /** damageSources */
    public DamageSources m_269111_() {
        return damageSources;
    }

    /** playSound: heard on the server's side as "[sound] id at x y z" */
    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_6263_(except, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, sound, source, volume, pitch);
    }

    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        if (!f_46443_) {
            System.out.println("[sound] " + sound.m_11660_() + " at " + BlockPos.m_274446_(new Vec3(x, y, z)));
        }
    }

    /** playSound: from where the entity stands */
    public void m_6269_(Player except, Entity entity, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_6263_(except, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), sound, source, volume, pitch);
    }

    /** playLocalSound: heard by the client's own player only, as "[sound→client] id"; nothing on the server */
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        if (f_46443_) {
            System.out.println("[sound→client] " + sound.m_11660_());
        }
    }

    /** blockEvent: a block's animation, such as a chest lid; prints "[blockevent] x y z block type param" */
    public void m_7696_(BlockPos pos, Block block, int type, int param) {
        System.out.println("[blockevent] " + pos + " " + block + " " + type + " " + param);
    }

    /** clip: the first block along the ray that stops it, in steps of 1/20 block */
    public BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.m_45702_();
        Vec3 to = context.m_45693_();
        Vec3 ray = to.m_82546_(from);
        int steps = (int) Math.ceil(ray.m_82553_() * 20);
        for (int i = 0; i <= steps; i++) {
            Vec3 point = steps == 0 ? from : from.m_82549_(ray.m_82490_((double) i / steps));
            if (context.stops(m_8055_(BlockPos.m_274446_(point)))) {
                return new BlockHitResult(HitResult.Type.BLOCK, point);
            }
        }
        return new BlockHitResult(HitResult.Type.MISS, to);
    }

    /** Official name of {@link #m_45547_} */
    public BlockHitResult clip(ClipContext context) {
        return m_45547_(context);
    }

    /** dimension */
    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    /** Official name of {@link #m_46472_} */
    public ResourceKey<Level> dimension() {
        return m_46472_();
    }

    /** getServer */
    public abstract MinecraftServer m_7654_();

    /** registryAccess */
    public abstract net.minecraft.core.RegistryAccess m_9598_();

    /** getBlockState */
    public BlockState m_8055_(BlockPos pos) {
        BlockState state = changed.get(pos);
        return state != null ? state : terrain.apply(pos);
    }

    /** Official name of {@link #m_8055_} */
    public BlockState getBlockState(BlockPos pos) {
        return m_8055_(pos);
    }

    /** setBlock: prints "[block] x y z state"; false when nothing changed */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (m_8055_(pos).equals(state)) {
            return false;
        }
        if (m_8055_(pos).m_60734_() != state.m_60734_()) {
            BlockEntity blockEntity = state.m_60734_().newBlockEntity();
            if (blockEntity == null) {
                blockEntities.remove(pos);
            } else {
                blockEntities.put(pos, blockEntity);
            }
        }
        changed.put(pos, state);
        System.out.println("[block] " + pos + " " + state);
        return true;
    }

    /** destroyBlock: the block breaks into air (drops are not kept here) */
    public boolean m_46953_(BlockPos pos, boolean drop, Entity breaker) {
        return !m_8055_(pos).m_60795_() && m_7731_(pos, net.minecraft.world.level.block.Blocks.f_50016_.m_49966_(), 3);
    }

    public boolean m_46961_(BlockPos pos, boolean dropBlock) {
        return m_46953_(pos, dropBlock, null);
    }

    /** getBlockEntity: null when the block there has none */
    public BlockEntity m_7702_(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** noCollision: no solid block inside the entity's box */
    public boolean m_45786_(Entity entity) {
        return noCollision(entity.m_20191_());
    }

    /** noCollision (m_45756_ with the entity, m_45772_ without): no solid block inside the box */
    public boolean m_45756_(Entity entity, AABB box) {
        return noCollision(box);
    }

    public boolean noCollision(AABB box) {
        for (BlockPos pos : BlockPos.m_121940_(BlockPos.m_274561_(box.f_82288_, box.f_82289_, box.f_82290_),
                BlockPos.m_274561_(Math.ceil(box.f_82291_) - 1, Math.ceil(box.f_82292_) - 1, Math.ceil(box.f_82293_) - 1))) {
            if (m_8055_(pos).m_280296_()) {
                return false;
            }
        }
        return true;
    }

    /** isEmptyBlock */
    public boolean m_46859_(BlockPos pos) {
        return m_8055_(pos).m_60795_();
    }

    /** getFluidState: the fluid of the block there */
    public FluidState m_6425_(BlockPos pos) {
        return m_8055_(pos).m_60819_();
    }

    /** Official name of {@link #m_6425_} */
    public FluidState getFluidState(BlockPos pos) {
        return m_6425_(pos);
    }

    /** getBrightness: sky light is 15 under open sky, else 0; no block gives off light in the stand-in */
    public int m_45517_(LightLayer layer, BlockPos pos) {
        return layer == LightLayer.SKY && m_45527_(pos) ? 15 : 0;
    }

    /** Official name of {@link #m_45517_} */
    public int getBrightness(LightLayer layer, BlockPos pos) {
        return m_45517_(layer, pos);
    }

    /** Official name of {@link #m_45527_} */
    public boolean canSeeSky(BlockPos pos) {
        return m_45527_(pos);
    }

    /** canSeeSky: nothing but air above, up to the build limit */
    public boolean m_45527_(BlockPos pos) {
        for (int y = pos.m_123342_(); y < 320; y++) {
            if (!m_8055_(new BlockPos(pos.m_123341_(), y, pos.m_123343_())).m_60795_()) {
                return false;
            }
        }
        return true;
    }

    /** getHeightmapPos: the position above the column's highest block that is not air */
    public BlockPos m_5452_(Heightmap.Types type, BlockPos pos) {
        for (int y = 319; y >= -64; y--) {
            if (!m_8055_(new BlockPos(pos.m_123341_(), y, pos.m_123343_())).m_60795_()) {
                return new BlockPos(pos.m_123341_(), y + 1, pos.m_123343_());
            }
        }
        return new BlockPos(pos.m_123341_(), -64, pos.m_123343_());
    }

    /** scheduleTick: the stand-in's blocks have no ticks to run */
    public void m_186460_(BlockPos pos, Block block, int delay) {
    }

    /** sendBlockUpdated: clients get the block again; a sign's front text is printed as "[sign] x y z line | line | line | line" */
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        if (m_7702_(pos) instanceof net.minecraft.world.level.block.entity.SignBlockEntity sign) {
            StringBuilder text = new StringBuilder("[sign] " + pos);
            for (int i = 0; i < 4; i++) {
                text.append(i == 0 ? " " : " | ").append(sign.m_277157_(true).m_276945_(i, false).getString());
            }
            System.out.println(text);
        }
    }

    /** getChunk: loads (generates) the chunk when it is not yet */
    public LevelChunk m_6325_(int x, int z) {
        return chunks.computeIfAbsent(new ChunkPos(x, z).m_45588_(), key -> new LevelChunk());
    }

    public LevelChunk m_46865_(BlockPos pos) {
        return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    /** isLoaded: every position is, chunks generate when asked for */
    public boolean m_46749_(BlockPos pos) {
        return true;
    }

    /** hasChunkAt (m_46805_): as isLoaded */
    public boolean hasChunkAt(BlockPos pos) {
        return m_46749_(pos);
    }

    /** hasChunk: loaded */
    public boolean m_7232_(int x, int z) {
        return chunks.containsKey(new ChunkPos(x, z).m_45588_());
    }

    /** Host side: world generation writes a block into its chunk: no update, nothing printed. */
    public void generateBlock(BlockPos pos, BlockState state) {
        if (!m_8055_(pos).equals(state)) {
            changed.put(pos, state);
        }
    }

    /** destroyBlockProgress: the cracks drawn on a block being broken (-1 clears them), printed as "[crack] x y z stage" */
    public void m_6801_(int breakerId, BlockPos pos, int progress) {
        System.out.println("[crack] " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_() + " " + progress);
    }

    /** levelEvent: a sound or particle effect for nearby clients, printed as "[levelevent] id x y z data" */
    public void m_5898_(Player except, int id, BlockPos pos, int data) {
        System.out.println("[levelevent] " + id + " " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_() + " " + data);
    }

    /** mayInteract: the stand-in has no spawn protection and no world border, so anyone may */
    public boolean m_7966_(Player player, BlockPos pos) {
        return true;
    }

    /** isRaining: there is no weather here */
    public boolean m_46471_() {
        return false;
    }

    /** getBiome: each stand-in level is one biome (plains, nether wastes, the end) */
    public net.minecraft.core.Holder<?> m_204166_(BlockPos pos) {
        String biome = m_46472_() == f_46429_ ? "nether_wastes" : m_46472_() == f_46430_ ? "the_end" : "plains";
        return new net.minecraft.core.Holder.Reference<>(ResourceKey.m_135785_(
                ResourceKey.m_135788_(new ResourceLocation("worldgen/biome")), new ResourceLocation(biome)), null);
    }

    /** getMaxBuildHeight: no block can be set at or above y=320 */
    public int m_151558_() {
        return 320;
    }

    /** getSkyDarken: 0 in daylight to 11 at midnight, from the sun's angle (there is no weather here) */
    public int m_7445_() {
        double day = ((dayTime / 24000.0 - 0.25) % 1.0 + 1.0) % 1.0;
        double sunAngle = (day * 2.0 + (0.5 - Math.cos(day * Math.PI) / 2.0)) / 3.0;
        double light = Math.max(0.0, Math.min(1.0, Math.cos(sunAngle * Math.PI * 2.0) * 2.0 + 0.5));
        return (int) ((1.0 - light) * 11.0);
    }
}
