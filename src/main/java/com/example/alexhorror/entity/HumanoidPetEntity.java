/*
 * Implements a hostile humanoid mob that wears a pet's skin, collar and name, and switches between
 * three modes. Each update where the level's f_46443_ flag is clear, it counts down the white-eyes
 * reveal. Then it either checks whether a chase should end or, on every tenth tick, scans for a
 * visible attackable player, and in GUARD mode walks back to or watches its guard spot. hunt, a
 * hit from a player or a sighting enters CHASE. Losing the target returns it to GUARD if a guard
 * spot exists and to WANDER otherwise, and killing a player sets that spot. Skin, collar and eye
 * state live in synched entity data, and the skin also drives the hitbox, the sounds and the
 * default name.
 */
package com.example.alexhorror.entity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Your wolf, cat or horse, turned into an Alex-shaped thing. */
public class HumanoidPetEntity extends PathfinderMob implements WhiteEyesRevealState {

    /** Damage type used for its punches. */
    public static final ResourceKey<DamageType> PUNCH = ResourceKey.m_135785_(
            Registries.f_268580_, new ResourceLocation("alexhorror", "humanoid_pet"));

    /**
     * CHASE follows the current target, GUARD holds the spot where a player died, and WANDER is
     * the only mode in which random strolling runs.
     */
    public enum Mode { CHASE, GUARD, WANDER }

    /**
     * Used as the movement speed attribute; MeleeAttackGoal runs at 1.0 times it, while strolling
     * and walking back to the guard spot use 0.6.
     */
    static final double SPRINT_SPEED = 0.357;
    /**
     * Radius of the periodic player scan.
     */
    static final double NOTICE_RANGE = 16.0;
    /**
     * Serves both as the follow-range attribute and as the distance beyond which a chase ends at
     * once.
     */
    static final double GIVE_UP_RANGE = 48.0;
    /**
     * Number of unseen updates in a row a chase tolerates; the 101st ends it.
     */
    static final int LOSE_SIGHT_TICKS = 100;
    /**
     * Length of the reveal after a player hurts it; each new hit restarts the count from here.
     */
    static final int WHITE_EYES_TICKS = 40;

    /**
     * Skin id, synched so the hitbox can follow it; HumanoidPetLook.DOG until changed.
     */
    private static final EntityDataAccessor<String> SKIN =
            SynchedEntityData.m_135353_(HumanoidPetEntity.class, EntityDataSerializers.f_135030_);
    /**
     * Collar colour id, RED_COLLAR until changed.
     */
    private static final EntityDataAccessor<Integer> COLLAR =
            SynchedEntityData.m_135353_(HumanoidPetEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Read by hasWhiteEyesRevealed; set by player damage and cleared when the countdown ends.
     */
    private static final EntityDataAccessor<Boolean> WHITE_EYES =
            SynchedEntityData.m_135353_(HumanoidPetEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Starts as WANDER and is changed only by chase, loseTarget, a player kill and loading.
     */
    private Mode mode = Mode.WANDER;
    /**
     * Block where a killed player fell; once set it stays until a load from a tag without it, so
     * every later lost chase falls back to GUARD.
     */
    @Nullable private BlockPos guardSpot;
    /**
     * UUID of the player last passed to hunt, kept across saves as CameFor.
     */
    @Nullable private UUID cameFor;
    /**
     * Updates in a row the chase target has been out of sight; reset when a chase starts or the
     * target is seen.
     */
    private int unseenTicks;
    /**
     * Countdown for the white-eyes flag; zero means no reveal is pending.
     */
    private int whiteEyesTicks;

    public HumanoidPetEntity(EntityType<? extends HumanoidPetEntity> type, Level level) {
        super(type, level);
        // Lets it path through doors.
        ((GroundPathNavigation) this.m_21573_()).m_7008_(true);
        this.m_21530_();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 16.0)
                .m_22268_(Attributes.f_22279_, SPRINT_SPEED)
                .m_22268_(Attributes.f_22281_, 1.0)
                .m_22268_(Attributes.f_22277_, GIVE_UP_RANGE);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // These defaults hold until setLook or a loaded tag replaces them, so a fresh entity has
        // the dog skin and hitbox.
        this.f_19804_.m_135372_(SKIN, HumanoidPetLook.DOG);
        this.f_19804_.m_135372_(COLLAR, HumanoidPetLook.RED_COLLAR);
        this.f_19804_.m_135372_(WHITE_EYES, false);
    }

    @Override
    protected void m_8099_() {
        // Lower numbers take precedence: floating first, then melee on whatever target chase set,
        // with strolling and looking around only when those are idle.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.0, true));
        // Strolls only while wandering.
        this.f_21345_.m_25352_(5, new RandomStrollGoal(this, 0.6) {
            @Override
            public boolean m_8036_() {
                // Checking mode first stops it from starting a stroll while chasing or guarding.
                return mode == Mode.WANDER && super.m_8036_();
            }
        });
        this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 8.0f));
        this.f_21345_.m_25352_(7, new RandomLookAroundGoal(this));
    }

    /** Hitbox used while it wears the dog skin. */
    private static final EntityDimensions DOG_SIZE = EntityDimensions.m_20395_(0.7f, 2.05f);

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // Any other skin falls back to the size given by the entity type.
        return HumanoidPetLook.DOG.equals(skin()) ? DOG_SIZE : super.m_6972_(pose);
    }

    /** A new skin can mean a new hitbox. */
    @Override
    public void m_7350_(EntityDataAccessor<?> accessor) {
        super.m_7350_(accessor);
        // Collar and white-eye changes leave the size alone.
        if (SKIN.equals(accessor)) {
            this.m_6210_();
        }
    }

    /** Sets how this thing wears the pet it carries. */
    public void setLook(HumanoidPetLook look) {
        this.f_19804_.m_135381_(SKIN, look.skin());
        this.f_19804_.m_135381_(COLLAR, look.collar());
        // A null or blank name keeps whatever custom name it already has.
        if (look.name() != null && !look.name().isBlank()) {
            this.m_6593_(Component.m_237113_(look.name()));
            this.m_20340_(false);
        }
    }

    public String skin() {
        return this.f_19804_.m_135370_(SKIN);
    }

    /** Collar colour id (default red). */
    public int collarColor() {
        return this.f_19804_.m_135370_(COLLAR);
    }

    @Nullable
    public UUID cameFor() {
        return this.cameFor;
    }

    /** Starts (or re-starts) a hunt for the given player. */
    public void hunt(Player player) {
        // The UUID is recorded before chase, so a hunt for another player replaces the earlier
        // one.
        this.cameFor = player.m_20148_();
        chase(player);
    }

    /**
     * Clearing unseenTicks gives each chase the full LOSE_SIGHT_TICKS allowance, and the target
     * set here is what the priority-1 MeleeAttackGoal pursues.
     */
    private void chase(LivingEntity target) {
        this.mode = Mode.CHASE;
        this.unseenTicks = 0;
        this.m_6710_(target);
    }

    @Override
    public boolean hasWhiteEyesRevealed() {
        return this.f_19804_.m_135370_(WHITE_EYES);
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // When the f_46443_ flag is set it stops here, so the timer, chase and guard logic below
        // run only where that flag is clear.
        if (this.m_9236_().f_46443_) {
            return;
        }
        // Example: a player hit sets 40, and the 40th update after it brings the counter to 0 and
        // clears the flag; at 0 the decrement is skipped entirely.
        if (this.whiteEyesTicks > 0 && --this.whiteEyesTicks == 0) {
            this.f_19804_.m_135381_(WHITE_EYES, false);
        }

        LivingEntity target = this.m_5448_();
        if (this.mode == Mode.CHASE) {
            // The chase ends at once if the target is gone, dead, more than GIVE_UP_RANGE away or
            // no longer attackable; losing sight alone ends it only after LOSE_SIGHT_TICKS
            // updates.
            if (target == null || !target.m_6084_()
                    || this.m_20270_(target) > GIVE_UP_RANGE
                    || !this.m_6779_(target)) {
                loseTarget();
            } else if (this.m_142582_(target)) {
                this.unseenTicks = 0;
            } else if (++this.unseenTicks > LOSE_SIGHT_TICKS) {
                loseTarget();
            }
            // Returning here keeps the scan and the guard logic from running during a chase.
            return;
        }

        // Any attackable player in sight starts a chase.
        if (this.f_19797_ % 10 == 0) {
            Player seen = this.m_9236_().m_5788_(this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    NOTICE_RANGE,
                    p -> p instanceof Player candidate
                            && this.m_6779_(candidate)
                            && this.m_142582_(candidate));
            if (seen != null) {
                chase(seen);
                return;
            }
        }

        // GUARD: walk back to the post when away from it, otherwise look at it.
        if (this.mode == Mode.GUARD && this.guardSpot != null) {
            if (this.guardSpot.m_203193_(this.m_20182_()) > 2.5) {
                // A new path is requested only while m_26571_ holds, so a path already under way
                // is not restarted each update.
                if (this.m_21573_().m_26571_()) {
                    // Adding 0.5 on x and z aims at the centre of the block instead of its corner.
                    this.m_21573_().m_26519_(this.guardSpot.m_123341_() + 0.5,
                            this.guardSpot.m_123342_(), this.guardSpot.m_123343_() + 0.5, 0.6);
                }
            } else {
                this.m_21563_().m_24946_(this.guardSpot.m_123341_() + 0.5,
                        this.guardSpot.m_123342_(), this.guardSpot.m_123343_() + 0.5);
            }
        }
    }

    private void loseTarget() {
        // Clearing the target and calling m_26573_ on navigation both come before the mode switch,
        // which prefers GUARD whenever a guard spot exists.
        this.m_6710_(null);
        this.m_21573_().m_26573_();
        this.mode = this.guardSpot != null ? Mode.GUARD : Mode.WANDER;
    }

    /** After killing a player: guard the spot where they fell. */
    @Override
    public boolean m_214076_(ServerLevel level, LivingEntity killed) {
        // Only player kills set a guard spot, and each later kill moves it to the newest body.
        if (killed instanceof Player) {
            this.guardSpot = killed.m_20183_();
            this.m_6710_(null);
            this.mode = Mode.GUARD;
        }
        return super.m_214076_(level, killed);
    }

    /** Never creative or spectator players. */
    @Override
    public boolean m_6779_(LivingEntity target) {
        if (target instanceof Player player && (player.m_7500_() || player.m_5833_())) {
            return false;
        }
        // Non-players and players in other game modes are decided by the target's own m_142066_.
        return target.m_142066_();
    }

    /** Alexes punch. */
    @Override
    public boolean m_7327_(Entity target) {
        // Builds a damage source of the PUNCH type from the level's registry, with this entity as
        // the cause.
        DamageSource source = new DamageSource(
                this.m_9236_().m_9598_().m_175515_(Registries.f_268580_)
                        .m_246971_(PUNCH), this);
        // Adds m_188503_(2) to 1, giving 1 or 2 damage.
        float damage = 1.0f + this.f_19796_.m_188503_(2);
        boolean hit = target.m_6469_(source, damage);
        // m_21335_ runs only for a hit that landed.
        if (hit) {
            this.m_21335_(target);
        }
        return hit;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        boolean hurt = super.m_6469_(source, amount);
        // Only damage whose cause resolves to a Player reveals the eyes; damage from mobs or the
        // environment does not.
        if (hurt && !this.m_9236_().f_46443_ && source.m_7639_() instanceof Player player) {
            this.whiteEyesTicks = WHITE_EYES_TICKS;
            this.f_19804_.m_135381_(WHITE_EYES, true);
            // The alive check keeps a killing blow from starting a chase, and creative or
            // spectator attackers reveal the eyes but are not chased.
            if (this.m_6084_() && this.m_6779_(player)) {
                chase(player);
            }
        }
        return hurt;
    }

    /**
     * Builds a throwaway look with no name only to reuse its kind() mapping of skin and collar;
     * the switches below compare that result with cat and horse.
     */
    private String kind() {
        return new HumanoidPetLook(this.skin(), this.collarColor(), null).kind();
    }

    // Vanilla pet sounds keyed off what it used to be: a cat meows, a horse whinnies,
    // everything else barks.

    @Override
    protected SoundEvent m_7515_() {
        // Mode is read on every call, so the CHASE variant applies from the first sound after a
        // chase starts.
        boolean chasing = this.mode == Mode.CHASE;
        return switch (kind()) {
            case "cat" -> chasing ? SoundEvents.f_11789_ : SoundEvents.f_11785_;
            case "horse" -> chasing ? SoundEvents.f_11972_ : SoundEvents.f_11971_;
            default -> chasing ? SoundEvents.f_12619_ : SoundEvents.f_12625_;
        };
    }

    @Override
    public int m_8100_() {
        // Much more often while chasing.
        return this.mode == Mode.CHASE ? 40 : 160;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return switch (kind()) {
            case "cat" -> SoundEvents.f_11791_;
            case "horse" -> SoundEvents.f_11978_;
            default -> SoundEvents.f_12621_;
        };
    }

    @Override
    protected SoundEvent m_5592_() {
        return switch (kind()) {
            case "cat" -> SoundEvents.f_11787_;
            case "horse" -> SoundEvents.f_11975_;
            default -> SoundEvents.f_12618_;
        };
    }

    @Override
    public float m_6100_() {
        // Either far too deep or far too high.
        return this.f_19796_.m_188499_()
                ? 0.45f + this.f_19796_.m_188501_() * 0.15f
                : 1.6f + this.f_19796_.m_188501_() * 0.3f;
    }

    @Override
    protected void m_6677_(DamageSource source) {
        SoundEvent sound = m_7975_(source);
        // Calls m_7975_ once so both layers use the same kind-based sound; this first layer plays
        // at the normal volume with a pitch of 0.5 to 0.6.
        this.m_5496_(sound, this.m_6121_(), 0.5f + this.f_19796_.m_188501_() * 0.1f);
        // A quieter, high-pitched copy layered over the low one.
        this.m_5496_(sound, this.m_6121_() * 0.7f, 1.7f + this.f_19796_.m_188501_() * 0.2f);
    }

    @Override
    protected Component m_5677_() {
        // For kind cat this gives the key entity.minecraft.cat, the translation key of the vanilla
        // cat.
        return Component.m_237115_("entity.minecraft." + kind());
    }

    @Override
    public boolean m_6785_(double distance) {
        return false;
    }

    protected boolean m_6125_() {
        return false;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Skin and collar are always written; GuardSpot and CameFor only when they are set.
        tag.m_128359_("Skin", this.skin());
        tag.m_128405_("Collar", this.collarColor());
        tag.m_128359_("Mode", this.mode.name());
        if (this.guardSpot != null) {
            tag.m_128365_("GuardSpot", NbtUtils.m_129224_(this.guardSpot));
        }
        if (this.cameFor != null) {
            tag.m_128362_("CameFor", this.cameFor);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A missing Skin or Collar keeps the defaults from m_8097_.
        if (tag.m_128441_("Skin")) {
            this.f_19804_.m_135381_(SKIN, tag.m_128461_("Skin"));
        }
        if (tag.m_128441_("Collar")) {
            this.f_19804_.m_135381_(COLLAR, tag.m_128451_("Collar"));
        }
        // guardSpot and cameFor are overwritten either way, so a tag without them clears any
        // earlier value.
        this.guardSpot = tag.m_128441_("GuardSpot")
                ? NbtUtils.m_129239_(tag.m_128469_("GuardSpot")) : null;
        this.cameFor = tag.m_128403_("CameFor") ? tag.m_128342_("CameFor") : null;
        // A guard post reloads into a guard post; a chase is not resumed.
        this.mode = this.guardSpot != null ? Mode.GUARD : Mode.WANDER;
    }
}
