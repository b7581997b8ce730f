// Stand-in for Minecraft's Entity: something in a level with an id, a type, a position, a facing, synced data and a tick.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final EntityType<?> type;
    private int id = NEXT_ID.getAndIncrement();
    private UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.f_82478_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot;
    private float xRot;
    private EntityDimensions dimensions;
    private RemovalReason removalReason;
    private Component customName;
    private boolean customNameVisible;
    private boolean silent;
    private boolean invulnerable;
    private boolean sprinting;
    private Level level;
    private final Set<String> tags = new HashSet<>();
    private CompoundTag persistentData;
    /** entityData */
    protected final SynchedEntityData f_19804_;
    /** random */
    protected final RandomSource f_19796_ = RandomSource.m_216327_();
    /** tickCount */
    public int f_19797_;
    /** yRotO, xRotO */
    public float f_19859_;
    public float f_19860_;
    /** fallDistance */
    public float f_19789_;
    /** noPhysics */
    public boolean f_19794_;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.m_20680_();
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
    }

    /** defineSynchedData */
    protected abstract void m_8097_();

    /** onSyncedDataUpdated */
    public void m_7350_(EntityDataAccessor<?> accessor) {
    }

    /** getEntityData */
    public SynchedEntityData m_20088_() {
        return f_19804_;
    }

    /** getType */
    public EntityType<?> m_6095_() {
        return type;
    }

    /** getRandom */
    public RandomSource m_217043_() {
        return f_19796_;
    }

    /** getId */
    public int m_19879_() {
        return id;
    }

    /** setId */
    public void m_20234_(int id) {
        this.id = id;
    }

    /** getUUID */
    public UUID m_20148_() {
        return uuid;
    }

    /** setUUID */
    public void m_20084_(UUID uuid) {
        this.uuid = uuid;
    }

    /** level */
    public Level m_9236_() {
        return level;
    }

    /** getServer */
    public MinecraftServer m_20194_() {
        return level.m_7654_();
    }

    /** tick */
    public void m_8119_() {
        f_19859_ = yRot;
        f_19860_ = xRot;
        f_19797_++;
    }

    /** position */
    public Vec3 m_20182_() {
        return position;
    }

    /** getX, getY, getZ */
    public double m_20185_() {
        return position.f_82479_;
    }

    public double m_20186_() {
        return position.f_82480_;
    }

    public double m_20189_() {
        return position.f_82481_;
    }

    /** blockPosition */
    public BlockPos m_20183_() {
        return BlockPos.m_274446_(position);
    }

    /** getOnPos: the block under the feet */
    public BlockPos m_20097_() {
        return BlockPos.m_274561_(position.f_82479_, position.f_82480_ - 0.2, position.f_82481_);
    }

    /** chunkPosition */
    public ChunkPos m_146902_() {
        return new ChunkPos(m_20183_());
    }

    /** setPos */
    public void m_6034_(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    /** teleportTo */
    public void m_6021_(double x, double y, double z) {
        m_6034_(x, y, z);
    }

    /** moveTo: position and facing */
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        m_146922_(yRot);
        m_146926_(xRot);
    }

    /** getDeltaMovement, setDeltaMovement */
    public Vec3 m_20184_() {
        return deltaMovement;
    }

    public void m_20256_(Vec3 motion) {
        deltaMovement = motion;
    }

    public void m_20334_(double x, double y, double z) {
        deltaMovement = new Vec3(x, y, z);
    }

    /** setSprinting, isSprinting */
    public void m_6858_(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean m_20142_() {
        return sprinting;
    }

    /** isInWater: the stand-in's levels hold no water */
    public boolean m_20072_() {
        return !m_9236_().m_6425_(m_20183_()).m_76178_();
    }

    /** getBlockY */
    public int m_146904_() {
        return m_20183_().m_123342_();
    }

    /** getDirection: the horizontal direction its yaw is closest to */
    public net.minecraft.core.Direction m_6350_() {
        int quarter = Math.floorMod(Math.round(yRot / 90.0F), 4);
        return new net.minecraft.core.Direction[] {net.minecraft.core.Direction.SOUTH, net.minecraft.core.Direction.WEST,
                net.minecraft.core.Direction.NORTH, net.minecraft.core.Direction.EAST}[quarter];
    }

    /** getScoreboardName */
    public String m_6302_() {
        return m_20148_().toString();
    }

    /** Host side: the entity now stands in another level. */
    public void setLevel(Level level) {
        this.level = level;
    }

    /** setOnGround */
    public void m_6853_(boolean onGround) {
    }

    /** onGround: the feet rest on the top of a block that blocks motion */
    public boolean m_20096_() {
        Vec3 feet = m_20182_();
        return feet.f_82480_ - Math.floor(feet.f_82480_) < 0.01
                && level.m_8055_(BlockPos.m_274561_(feet.f_82479_, feet.f_82480_ - 0.5, feet.f_82481_)).m_280296_();
    }

    /** isPassenger: nothing rides anything in the stand-in */
    public boolean m_20159_() {
        return false;
    }

    /** setYRot, getYRot */
    public void m_146922_(float yRot) {
        this.yRot = yRot;
    }

    public float m_146908_() {
        return yRot;
    }

    /** setXRot, getXRot */
    public void m_146926_(float xRot) {
        this.xRot = xRot;
    }

    public float m_146909_() {
        return xRot;
    }

    /** getYHeadRot, setYHeadRot: the body's facing for entities without a head */
    public float m_6080_() {
        return yRot;
    }

    public void m_5616_(float yHeadRot) {
    }

    /** setYBodyRot */
    public void m_5618_(float yBodyRot) {
    }

    /** getDimensions */
    public EntityDimensions m_6972_(Pose pose) {
        return type.m_20680_();
    }

    /** refreshDimensions */
    public void m_6210_() {
        dimensions = m_6972_(Pose.STANDING);
    }

    /** getBbWidth, getBbHeight */
    public float m_20205_() {
        return dimensions.f_20377_;
    }

    public float m_20206_() {
        return dimensions.f_20378_;
    }

    /** getBoundingBox: the box of the current size around the feet */
    public AABB m_20191_() {
        double half = dimensions.f_20377_ / 2.0;
        return new AABB(position.f_82479_ - half, position.f_82480_, position.f_82481_ - half,
                position.f_82479_ + half, position.f_82480_ + dimensions.f_20378_, position.f_82481_ + half);
    }

    /** getEyeHeight: 85% of the height, as for most entities */
    public float m_20192_() {
        return dimensions.f_20378_ * 0.85F;
    }

    /** getEyePosition */
    public Vec3 m_146892_() {
        return new Vec3(position.f_82479_, position.f_82480_ + m_20192_(), position.f_82481_);
    }

    /** getLookAngle: the unit vector of the facing (yaw 0 looks toward +z, pitch 90 straight down) */
    public Vec3 m_20154_() {
        return Vec3.m_82498_(xRot, yRot);
    }

    /** getViewVector */
    public Vec3 m_20252_(float partialTicks) {
        return m_20154_();
    }

    /** distanceTo */
    public float m_20270_(Entity other) {
        return (float) position.m_82554_(other.position);
    }

    /** distanceToSqr */
    public double m_20280_(Entity other) {
        return position.m_82557_(other.position);
    }

    public double m_20238_(Vec3 point) {
        return position.m_82557_(point);
    }

    /** isSpectator */
    public boolean m_5833_() {
        return false;
    }

    /** isAlive */
    public boolean m_6084_() {
        return removalReason == null;
    }

    /** isRemoved */
    public boolean m_213877_() {
        return removalReason != null;
    }

    /** getRemovalReason */
    public RemovalReason m_146911_() {
        return removalReason;
    }

    /** remove: the level prints "[remove] …" and drops it */
    public void m_142687_(RemovalReason reason) {
        if (removalReason == null) {
            removalReason = reason;
            level.onEntityRemoved(this);
        }
    }

    /** discard */
    public void m_146870_() {
        m_142687_(RemovalReason.DISCARDED);
    }

    /** kill */
    public void m_6074_() {
        m_142687_(RemovalReason.KILLED);
    }

    /** hurt: plain entities take no damage */
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    /** isInvulnerableTo: invulnerable entities are hurt only by what bypasses it */
    public boolean m_6673_(DamageSource source) {
        return m_213877_() || invulnerable && !source.m_269533_(DamageTypes.BYPASSES_INVULNERABILITY);
    }

    /** setInvulnerable, isInvulnerable */
    public void m_20331_(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean m_20147_() {
        return invulnerable;
    }

    /** setSilent */
    public void m_20225_(boolean silent) {
        this.silent = silent;
    }

    /** clearFire: nothing burns in the stand-in */
    public void m_20095_() {
    }

    /** setNoGravity: nothing falls in the stand-in */
    public void m_20242_(boolean noGravity) {
    }

    /** fireImmune */
    public boolean m_5825_() {
        return type.m_20672_();
    }

    /** isPushable */
    public boolean m_6094_() {
        return false;
    }

    /** shouldBeSaved */
    public boolean m_142391_() {
        return removalReason == null;
    }

    /** setCustomName, getCustomName, setCustomNameVisible */
    public void m_6593_(Component name) {
        customName = name;
    }

    public Component m_7770_() {
        return customName;
    }

    /** hasCustomName */
    public boolean m_8077_() {
        return customName != null;
    }

    public void m_20340_(boolean visible) {
        customNameVisible = visible;
    }

    public boolean m_20151_() {
        return customNameVisible;
    }

    /** getName: the custom name, else the type's name */
    public Component m_7755_() {
        return customName != null ? customName : m_5677_();
    }

    /** getTypeName */
    protected Component m_5677_() {
        return type.m_20676_();
    }

    /** addTag */
    public boolean m_20049_(String tag) {
        return tags.add(tag);
    }

    /** Forge: data kept with the entity for mods */
    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    /** playSound: heard by everyone near */
    public void m_5496_(SoundEvent sound, float volume, float pitch) {
        if (!silent) {
            level.m_6263_(null, position.f_82479_, position.f_82480_, position.f_82481_, sound, m_5720_(), volume, pitch);
        }
    }

    /** getSoundSource */
    public net.minecraft.sounds.SoundSource m_5720_() {
        return net.minecraft.sounds.SoundSource.NEUTRAL;
    }

    /** killedEntity */
    public boolean m_214076_(ServerLevel level, LivingEntity killed) {
        return true;
    }

    /** saveWithoutId: its name, then its own data (where it stands is not kept) */
    public CompoundTag m_20240_(CompoundTag tag) {
        if (customName != null) {
            tag.m_128359_("CustomName", customName.getString());
        }
        m_7380_(tag);
        return tag;
    }

    /** load: what saveWithoutId wrote */
    public void m_20258_(CompoundTag tag) {
        if (tag.m_128441_("CustomName")) {
            customName = Component.m_237113_(tag.m_128461_("CustomName"));
        }
        m_7378_(tag);
    }

    /** addAdditionalSaveData, readAdditionalSaveData */
    public abstract void m_7380_(CompoundTag tag);

    public abstract void m_7378_(CompoundTag tag);

    /** Official names of {@link #m_20194_}, {@link #m_20148_}, {@link #m_217043_}, {@link #m_6084_}, {@link #m_6302_}, {@link #m_9236_}. */
    public MinecraftServer getServer() {
        return m_20194_();
    }

    public UUID getUUID() {
        return m_20148_();
    }

    public RandomSource getRandom() {
        return m_217043_();
    }

    public boolean isAlive() {
        return m_6084_();
    }

    public String getScoreboardName() {
        return m_6302_();
    }

    public Level level() {
        return m_9236_();
    }

    /** Official names of {@link #m_20154_}, {@link #m_146908_}, {@link #m_20182_}, {@link #m_20183_}, {@link #m_146892_}, {@link #m_7678_}. */
    public Vec3 getLookAngle() {
        return m_20154_();
    }

    public float getYRot() {
        return m_146908_();
    }

    public Vec3 position() {
        return m_20182_();
    }

    public BlockPos blockPosition() {
        return m_20183_();
    }

    public Vec3 getEyePosition() {
        return m_146892_();
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        m_7678_(x, y, z, yRot, xRot);
    }

    /** setAirSupply, getMaxAirSupply: no one runs out of air in the stand-in's waterless levels */
    public void m_20301_(int air) {
    }

    public int m_6062_() {
        return 300;
    }

    /** damageSources */
    public net.minecraft.world.damagesource.DamageSources m_269291_() {
        return level.m_269111_();
    }

    @Override
    public String toString() {
        return m_6095_() + "#" + id;
    }

    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION
    }

    /** horizontalCollision: the stand-in moves entities without collisions, so it stays false */
    public boolean f_19862_;
}
