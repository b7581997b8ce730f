/*
 * Walks a house resident between fixed stations inside a LivedInHouseController.House, and makes
 * it vanish when a player stares at it or hits it. On arrival at a station it opens the target
 * chest or lights the target furnace, and undoes that on the next change of chore. On the server,
 * each tick takes one path: a resident without a house is removed; one that is vanishing runs
 * tickVanishing; one that a player stares at starts vanishing; otherwise it runs tickChores unless
 * holdStill is set. The chore fields (chore, arrived, choreTicks, walkTicks) and the vanishing
 * fields (watcher, vanishTicks, turnFromTick, turnedAtTick) are separate state, and settleIn must
 * give the resident a house before its first server tick. The vanishing flag is synced data, so
 * the client can show the white-eye reveal and lock the body rotation.
 */
package com.example.alexhorror.entity;

import com.example.alexhorror.LivedInHouseController;
import com.example.alexhorror.client.render.HouseResidentRenderer;
import com.example.alexhorror.network.ModNetwork;
import com.example.alexhorror.network.MoonEyesFlickerPacket;
import com.example.alexhorror.registry.ModSounds;
import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.OpenDoorGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * A resident of a {@link LivedInHouseController.House} that walks between chores inside the house.
 *
 * <p>When a player stares at it or hits it, it starts vanishing with a glitch sound and an eye flicker
 * for the player, and disappears once the player looks away. A player inside the house who finds it
 * facing away first sees it turn towards them before it disappears.
 */
public class HouseResidentEntity extends AbstractFakePlayerEntity implements FakePlayerAnimationState, FakePlayerSkinProvider, WhiteEyesRevealState {
    /**
     * Synced flag, registered as false in m_8097_ and set to true only in startVanishing; nothing
     * in this class sets it back to false.
     */
    private static final EntityDataAccessor<Boolean> DATA_VANISHING =
        SynchedEntityData.m_135353_(HouseResidentEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Eye-to-eye distance in blocks within which findStarer considers a player.
     */
    private static final double STARE_RANGE = 6.0;
    /** How directly the player must face the resident before it counts as being seen. */
    private static final double STARE_DEGREES = 12.0;
    /** Gaze must swing this far off the resident before it dares to vanish. */
    private static final double LOOK_AWAY_DEGREES = 30.0;
    /** Minimum ticks a vanishing resident stays before it can disappear. */
    private static final int MIN_VANISH_TICKS = 10;
    /**
     * Used both as the flicker length sent in the packet and as the delayed turn start, so a slow
     * turn begins on vanishing tick 21, after the flicker.
     */
    private static final int FLICKER_TICKS = 20;
    private static final int WALK_TIMEOUT_TICKS = 400; // 20s - pick another chore if unreachable
    /**
     * At night nextChore rolls once: below 0.35 gives WINDOW, below 0.60 (0.35 + 0.25) gives BED,
     * and anything higher gives a random day chore.
     */
    private static final float NIGHT_WINDOW_CHANCE = 0.35F;
    private static final float NIGHT_BED_CHANCE = 0.25F;
    /**
     * A resident counts as facing away when the player's horizontal direction is more than 60
     * degrees from its yaw, that is, when the dot product is below cos 60 = 0.5.
     */
    private static final double FACING_AWAY_DEGREES = 60.0;
    /**
     * Once the turn is complete, the resident holds its gaze on the player for this many vanishing
     * ticks before it disappears.
     */
    private static final int TURNED_HOLD_TICKS = 30;

    /** What an arrived resident does at its station. */
    private enum Action {
        /** Stand and look at the station - hearth, table, bookshelf, bed. */
        LOOK,
        /** Open a chest and keep it open until the chore ends. */
        CHEST,
        /** Light a furnace and keep it lit until the chore ends. */
        FURNACE,
        /** Swing the arm at the target every few ticks. */
        CRAFT,
        /** Stand by a window - only chosen at night. */
        WINDOW
    }

    /** A stop on the rounds: a stand position and a target block, both in house-local coordinates. */
    public enum Chore {
        /**
         * Each constant stores its stand (sx, sy, sz) and target (tx, ty, tz) relative to the
         * house; house.world converts them. Stands can coincide: SECOND_FURNACE and KITCHEN_CHEST
         * both stand at (12, 1, 6) and differ only in target and action.
         */
        FIREPLACE(6, 1, 4, 3, 1, 4, Action.LOOK),
        TABLE(9, 1, 5, 9, 2, 6, Action.LOOK),
        BOOKSHELF(4, 1, 6, 4, 2, 7, Action.LOOK),
        FURNACE(12, 1, 4, 13, 1, 4, Action.FURNACE),
        CRAFTING(12, 1, 5, 13, 1, 5, Action.CRAFT),
        SECOND_FURNACE(12, 1, 6, 13, 1, 6, Action.FURNACE),
        KITCHEN_CHEST(12, 1, 6, 12, 1, 7, Action.CHEST),
        BEDROOM_CHEST(3, 6, 3, 3, 6, 2, Action.CHEST),
        BED(5, 6, 7, 3, 6, 7, Action.LOOK),
        DESK(11, 6, 6, 11, 7, 7, Action.CRAFT),
        STUDY_CHEST(12, 6, 8, 13, 6, 8, Action.CHEST),
        WINDOW(12, 6, 3, 14, 7, 3, Action.WINDOW);

        final int sx, sy, sz, tx, ty, tz;
        final Action action;

        Chore(int sx, int sy, int sz, int tx, int ty, int tz, Action action) {
            this.sx = sx;
            this.sy = sy;
            this.sz = sz;
            this.tx = tx;
            this.ty = ty;
            this.tz = tz;
            this.action = action;
        }

        /**
         * Converts only the stand to world coordinates; the rest of this class converts targets
         * inline with house.world.
         */
        public BlockPos standIn(LivedInHouseController.House house) {
            return house.world(sx, sy, sz);
        }
    }

    /**
     * Stays null until settleIn runs; the server tick removes a resident that still has no house.
     */
    @Nullable private LivedInHouseController.House house;

    /**
     * TABLE is only a starting value, because settleIn always replaces it.
     */
    private Chore chore = Chore.TABLE;
    /**
     * While false the resident walks towards the stand; once true, choreTicks counts down at the
     * target.
     */
    private boolean arrived;
    private int choreTicks;
    /**
     * Counts ticks spent walking since the last goTo, which resets it; it drives both the timeout
     * and the 20-tick retry.
     */
    private int walkTicks;
    /** When set, the resident skips its chores and stays at its stand. */
    private boolean holdStill;
    /** The chest currently held open by this resident, closed again on any change of chore. */
    @Nullable private BlockPos openChest;
    /** The furnace lit by this resident, extinguished again on any change of chore. */
    @Nullable private BlockPos litFurnace;

    /**
     * UUID of the player who set off the vanishing. It is looked up again on each vanishing tick,
     * so a player who is no longer found makes the resident vanish.
     */
    @Nullable private UUID watcher;
    private int vanishTicks;
    /**
     * Tick after which a resident caught facing away from a player inside the house turns towards
     * them: 0 turns at once, 20 turns slowly after the flicker. -1 skips the turn.
     */
    private int turnFromTick = -1;
    /**
     * The vanishTicks value at which the turn finished; it stays -1 until then, and that value
     * separates the turning phase from the holding phase.
     */
    private int turnedAtTick = -1;

    public HouseResidentEntity(EntityType<? extends HouseResidentEntity> type, Level level) {
        super(type, level);
        ((GroundPathNavigation) this.m_21573_()).m_26477_(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return AbstractFakePlayerEntity.createAttributes().m_22268_(Attributes.f_22277_, 32.0);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // The flag must be registered here, after super, before any get or set of DATA_VANISHING.
        this.f_19804_.m_135372_(DATA_VANISHING, false);
    }

    @Override
    protected void m_8099_() {
        // Only door opening; chores are driven from the tick.
        this.f_21345_.m_25352_(1, new OpenDoorGoal(this, true));
    }

    /**
     * Places the resident at the chore's stand, facing its target, and starts that chore.
     */
    public void settleIn(LivedInHouseController.House house, Chore chore, boolean holdStill) {
        this.house = house;
        this.holdStill = holdStill;
        // The previous chore is ended first, so a chest or furnace it touched is reset at its old
        // position before chore changes.
        endChore();
        this.chore = chore;
        // Marking the resident as arrived with a fresh countdown lets it work at once without
        // walking.
        this.arrived = true;
        this.choreTicks = choreLength();
        BlockPos stand = house.world(chore.sx, chore.sy, chore.sz);
        Vec3 facing = Vec3.m_82512_(house.world(chore.tx, chore.ty, chore.tz))
            .m_82546_(Vec3.m_82539_(stand));
        // Yaw is atan2(-dx, dz) in degrees. A target one block toward +z gives atan2(0, 1) = 0;
        // one toward +x gives atan2(-1, 0) = -90.
        float yaw = (float) (Mth.m_14136_(-facing.f_82479_, facing.f_82481_) * (180.0F / (float) Math.PI));
        // Stops any current path so the resident does not walk off the stand it was just placed
        // on.
        this.m_21573_().m_26573_();
        this.m_7678_(stand.m_123341_() + 0.5, stand.m_123342_(), stand.m_123343_() + 0.5, yaw, 0.0F);
        // The yaw is also copied into the other rotation values so every part faces the target at
        // once, instead of turning over the next ticks.
        this.m_5616_(yaw);
        this.f_20883_ = yaw;
        startChore();
    }

    @Nullable
    public LivedInHouseController.House house() {
        return this.house;
    }

    public boolean isVanishing() {
        return this.f_19804_.m_135370_(DATA_VANISHING);
    }

    @Override
    public boolean hasWhiteEyesRevealed() {
        return this.isVanishing();
    }

    @Override
    @Nullable
    public GameProfile getPlayerProfile() {
        // Only the client gets a profile, supplied by HouseResidentRenderer; on the server it is
        // null.
        return this.m_9236_().f_46443_ ? HouseResidentRenderer.viewerProfile() : null;
    }

    @Override
    public boolean isSlimModel() {
        return this.m_9236_().f_46443_ && HouseResidentRenderer.viewerSlim();
    }

    @Override
    public void m_8107_() {
        this.m_21203_();
        super.m_8107_();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // On the client, while vanishing, f_20883_ is copied from f_20885_ each tick, so the turn
        // that face() writes on the server shows without lag.
        if (this.m_9236_().f_46443_) {
            if (this.isVanishing()) {
                this.f_20883_ = this.f_20885_;
            }
            return;
        }

        if (this.house == null) {
            this.m_146870_();
            return;
        }

        // A vanishing resident does no stare checks and no chores; only tickVanishing runs until
        // it is removed.
        if (this.isVanishing()) {
            this.tickVanishing();
            return;
        }

        Player watching = this.findStarer();
        if (watching != null) {
            this.startVanishing(watching);
            return;
        }

        // With holdStill set, the resident stays at its stand but can still be stared at and made
        // to vanish.
        if (!this.holdStill) this.tickChores();
    }

    private void tickChores() {
        boolean night = this.m_9236_().m_46462_();
        // WINDOW is a night-only chore, so at daybreak a resident standing at the window walks to
        // a day chore.
        if (!night && this.chore == Chore.WINDOW) {
            this.goTo(this.randomDayChore());
            return;
        }
        if (!this.arrived) {
            BlockPos stand = this.house.world(this.chore.sx, this.chore.sy, this.chore.sz);
            // Closer than 0.8 to the stand point counts as arrived, and the countdown starts
            // there.
            if (this.m_20238_(Vec3.m_82539_(stand)) < 0.8) {
                this.arrived = true;
                this.m_21573_().m_26573_();
                this.choreTicks = this.choreLength();
                this.startChore();
            } else if (++this.walkTicks > WALK_TIMEOUT_TICKS) {
                this.goTo(this.nextChore(night)); // unreachable - try another stop
            } else if (this.m_21573_().m_26571_() && this.walkTicks % 20 == 0) {
                this.m_21573_().m_26519_(stand.m_123341_() + 0.5, stand.m_123342_(),
                    stand.m_123343_() + 0.5, 1.0);
            }
            return;
        }

        Vec3 at = Vec3.m_82512_(this.house.world(this.chore.tx, this.chore.ty, this.chore.tz));
        this.m_21563_().m_24946_(at.f_82479_, at.f_82480_, at.f_82481_);
        // Checked before the decrement, so a chore of length 130 swings at 120, 108, 96 and so on.
        if (this.chore.action == Action.CRAFT && this.choreTicks % 12 == 0) {
            this.m_6674_(InteractionHand.MAIN_HAND);
        }
        if (--this.choreTicks <= 0) {
            this.goTo(this.nextChore(night));
        }
    }

    private Chore nextChore(boolean night) {
        if (!night) return this.randomDayChore();
        float roll = this.f_19796_.m_188501_();
        if (roll < NIGHT_WINDOW_CHANCE && this.chore != Chore.WINDOW) return Chore.WINDOW;
        // A resident already at WINDOW whose roll is under 0.35 falls through to this check; with
        // a roll of 0.2 it gets BED.
        if (roll < NIGHT_WINDOW_CHANCE + NIGHT_BED_CHANCE && this.chore != Chore.BED) return Chore.BED;
        return this.randomDayChore();
    }

    private void goTo(Chore next) {
        // The current chore is ended before chore changes, so the chest is closed and the furnace
        // put out before the resident leaves.
        this.endChore();
        this.chore = next;
        this.arrived = false;
        this.walkTicks = 0;
        BlockPos stand = this.house.world(next.sx, next.sy, next.sz);
        this.m_21573_().m_26519_(stand.m_123341_() + 0.5, stand.m_123342_(), stand.m_123343_() + 0.5, 1.0);
    }

    private Chore randomDayChore() {
        Chore next;
        // Rejection loop over the 12 constants that skips WINDOW and the current chore, so 10 or
        // 11 candidates remain. BED can still be picked by day.
        do {
            next = Chore.values()[this.f_19796_.m_188503_(Chore.values().length)];
        } while (next == Chore.WINDOW || next == this.chore);
        return next;
    }

    /** Ticks to spend at the current chore. */
    private int choreLength() {
        // With nextInt's exclusive bound, CHEST lasts 50–89 ticks, WINDOW 200–499 and every other
        // action 120–279.
        return switch (this.chore.action) {
            case CHEST -> 50 + this.f_19796_.m_188503_(40);
            case WINDOW -> 200 + this.f_19796_.m_188503_(300);
            default -> 120 + this.f_19796_.m_188503_(160);
        };
    }

    /** Opens the target chest or lights the target furnace on arrival. */
    private void startChore() {
        BlockPos target = this.house.world(this.chore.tx, this.chore.ty, this.chore.tz);
        BlockState state = this.m_9236_().m_8055_(target);
        if (this.chore.action == Action.CHEST && state.m_60734_() instanceof ChestBlock) {
            // Sends block event 1 with the chest's opener count plus one, so the lid shows open;
            // endChore sends the same event without the +1.
            this.m_9236_().m_7696_(target, state.m_60734_(), 1,
                ChestBlockEntity.m_59086_(this.m_9236_(), target) + 1);
            this.m_9236_().m_5594_(null, target, SoundEvents.f_11749_, SoundSource.BLOCKS,
                0.5F, 0.9F + this.f_19796_.m_188501_() * 0.1F);
            this.openChest = target;
            this.m_6674_(InteractionHand.MAIN_HAND);
        } else if (this.chore.action == Action.FURNACE && state.m_60734_() instanceof AbstractFurnaceBlock
                && !state.m_61143_(AbstractFurnaceBlock.f_48684_)) {
            this.m_9236_().m_7731_(target, state.m_61124_(AbstractFurnaceBlock.f_48684_, true), 3);
            this.litFurnace = target;
            this.m_6674_(InteractionHand.MAIN_HAND);
        }
    }

    /** Reset whatever a previous chore left visibly open. */
    private void endChore() {
        if (this.openChest != null) {
            BlockState state = this.m_9236_().m_8055_(this.openChest);
            // The block is checked again because it may have been replaced since the chore began;
            // the field is cleared either way.
            if (state.m_60734_() instanceof ChestBlock) {
                this.m_9236_().m_7696_(this.openChest, state.m_60734_(), 1,
                    ChestBlockEntity.m_59086_(this.m_9236_(), this.openChest));
                this.m_9236_().m_5594_(null, this.openChest, SoundEvents.f_11747_, SoundSource.BLOCKS,
                    0.5F, 0.9F + this.f_19796_.m_188501_() * 0.1F);
            }
            this.openChest = null;
        }
        if (this.litFurnace != null) {
            BlockState state = this.m_9236_().m_8055_(this.litFurnace);
            if (state.m_60734_() instanceof AbstractFurnaceBlock
                    && state.m_61143_(AbstractFurnaceBlock.f_48684_)) {
                this.m_9236_().m_7731_(this.litFurnace, state.m_61124_(AbstractFurnaceBlock.f_48684_, false), 3);
            }
            this.litFurnace = null;
        }
    }

    @Nullable
    private Player findStarer() {
        for (Player player : this.m_9236_().m_6907_()) {
            if (player.m_5833_() || !player.m_6084_()) continue;
            // Distance is measured eye to eye. The first player in list order who passes both
            // tests wins.
            if (player.m_146892_().m_82554_(this.m_146892_()) > STARE_RANGE) continue;
            if (this.isLookedAtBy(player, STARE_DEGREES)) return player;
        }
        return null;
    }

    private boolean isLookedAtBy(Player player, double maxDegrees) {
        Vec3 eye = player.m_146892_();
        // The aim point sits at 70% of the resident's height.
        Vec3 chest = this.m_20182_().m_82520_(0.0, this.m_20206_() * 0.7, 0.0);
        // The angle between the player's view vector and the direction to the aim point; the clamp
        // keeps acos defined despite rounding. A dot of about 0.978 gives about 12 degrees.
        double angle = Math.toDegrees(Math.acos(Mth.m_14008_(
            player.m_20154_().m_82526_(chest.m_82546_(eye).m_82541_()), -1.0, 1.0)));
        if (angle > maxDegrees) return false;
        // Line of sight is tested by ray from the player's eye to the resident's eye and then to
        // the aim point; it counts as seen if either ray hits no block.
        for (Vec3 point : new Vec3[]{this.m_146892_(), chest}) {
            HitResult hit = this.m_9236_().m_45547_(new ClipContext(eye, point,
                ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, player));
            if (hit.m_6662_() == HitResult.Type.MISS) return true;
        }
        return false;
    }

    private void startVanishing(Player player) {
        this.endChore();
        this.m_21573_().m_26573_();
        this.f_19804_.m_135381_(DATA_VANISHING, true);
        this.watcher = player.m_20148_();
        this.vanishTicks = 0;
        this.turnedAtTick = -1;
        // A player inside the house who catches the resident facing away gets a turn, picked at
        // random to start at once (0) or after the flicker (20); otherwise -1 skips the turn.
        this.turnFromTick = this.house != null
            && this.house.isInside(player.m_20183_())
            && this.isFacingAwayFrom(player)
            ? (this.f_19796_.m_188499_() ? 0 : FLICKER_TICKS)
            : -1;
        this.glitchAt(player);
    }

    private void glitchAt(Player player) {
        // The sound plays at the resident for everyone nearby, but the eye flicker packet goes
        // only to this player when it is a ServerPlayer.
        this.m_9236_().m_5594_(null, this.m_20183_(), ModSounds.GLITCH_EFFECT.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
        if (player instanceof ServerPlayer serverPlayer) {
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> serverPlayer),
                new MoonEyesFlickerPacket(FLICKER_TICKS));
        }
    }

    private void tickVanishing() {
        Player player = this.watcher == null ? null : this.m_9236_().m_46003_(this.watcher);
        this.vanishTicks++;

        // In turn mode the look-away rule below does not apply; only a missing player or the end
        // of the hold makes it vanish.
        if (this.turnFromTick >= 0) {
            if (player == null || !player.m_6084_()) {
                this.vanish();
                return;
            }
            if (this.turnedAtTick >= 0) {
                this.face(player, 180.0F);
                if (this.vanishTicks - this.turnedAtTick >= TURNED_HOLD_TICKS) this.vanish();
            } else if (this.vanishTicks > this.turnFromTick
                    && this.face(player, this.turnFromTick == 0 ? 180.0F : 12.0F)) {
                this.turnedAtTick = this.vanishTicks;
                if (this.turnFromTick > 0) this.glitchAt(player);
            }
            return;
        }

        // Without a turn, the resident stays at least 10 ticks, then vanishes as soon as the
        // player is gone or looks more than 30 degrees away.
        if (this.vanishTicks < MIN_VANISH_TICKS) return;
        if (player == null || !player.m_6084_() || !this.isLookedAtBy(player, LOOK_AWAY_DEGREES)) {
            this.vanish();
        }
    }

    private void vanish() {
        // The controller is told before removal.
        LivedInHouseController.onVanished(this);
        this.m_146870_();
    }

    private boolean face(Player player, float maxDegrees) {
        Vec3 to = player.m_146892_().m_82546_(this.m_146892_());
        float target = (float) (Mth.m_14136_(-to.f_82479_, to.f_82481_) * (180.0F / (float) Math.PI));
        // Yaw moves toward the target by at most maxDegrees while pitch is set straight away; the
        // method returns true once yaw is within 1 degree of the target.
        float yaw = Mth.m_14148_(this.m_6080_(), target, maxDegrees);
        this.m_146922_(yaw);
        this.m_5616_(yaw);
        this.f_20883_ = yaw;
        this.m_146926_((float) (-Mth.m_14136_(to.f_82480_,
            Math.sqrt(to.f_82479_ * to.f_82479_ + to.f_82481_ * to.f_82481_)) * (180.0F / (float) Math.PI)));
        return Math.abs(Mth.m_14118_(yaw, target)) < 1.0F;
    }

    private boolean isFacingAwayFrom(Player player) {
        Vec3 to = player.m_20182_().m_82546_(this.m_20182_());
        Vec3 flat = new Vec3(to.f_82479_, 0.0, to.f_82481_);
        // A player almost straight above or below has no horizontal direction, so that case never
        // counts as facing away.
        if (flat.m_82556_() < 1.0E-4) return false;
        double dot = Vec3.m_82498_(0.0F, this.m_6080_()).m_82526_(flat.m_82541_());
        return dot < Math.cos(Math.toRadians(FACING_AWAY_DEGREES));
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Damage with the checked tag goes through the normal path; all other damage is ignored
        // and returns false, and a hit by a player starts vanishing.
        if (source.m_269533_(DamageTypeTags.f_268738_)) return super.m_6469_(source, amount);
        if (!this.m_9236_().f_46443_ && !this.isVanishing()
                && source.m_7639_() instanceof Player player) {
            this.startVanishing(player);
        }
        return false;
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Resets the chest and furnace on removal, so a resident that disappears does not leave
        // them open or lit.
        if (!this.m_9236_().f_46443_) this.endChore();
        super.m_142687_(reason);
    }

    @Override public boolean m_142391_() { return false; }
    @Override public void m_6043_() {}

    // It never mines or flees.
    @Override public boolean isMiningActive() { return false; }

    @Override public boolean isFleeingActive() { return false; }

    @Override
    public int getMiningTicks() {
        return 0;
    }

    @Override
    public FakePlayerAnimationState.MiningAnimationStyle getMiningAnimationStyle() {
        return FakePlayerAnimationState.MiningAnimationStyle.VANILLA_SWING;
    }
}
