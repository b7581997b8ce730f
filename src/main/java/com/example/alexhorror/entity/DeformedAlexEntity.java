/*
 * Drives a spawned apparition through one of three scripted scenes aimed at a single player: reach
 * (it shadows the player from a fixed offset until looked at), watch (it stares from a distance
 * until gazed at long enough) and hunt (each tick is handed to a DeformedAlexHunt object). A
 * public starter method records the target's UUID, the scene and an initial gait, and the server
 * tick then routes to the scene's handler. Most give-up paths discard the entity. Gait and surface
 * live in synced entity data so the client animation controllers and glitch sound can read them.
 */
package com.example.alexhorror.entity;

import com.example.alexhorror.DeformedAlexController;
import com.example.alexhorror.registry.ModSounds;

import java.util.Locale;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;

public class DeformedAlexEntity extends StaticAlexEntity {

    /**
     * Each gait loops the clip "animation.deformed_alex.<lowercase name>". It is synced by ordinal
     * but saved to NBT by name.
     */
    public enum Gait {
        IDLE("reference_pose"),
        WALK("walk"),
        RUN("run"),
        CRAWL("crawl"),
        RETREAT("retreat"),
        REACH("reach"),
        STARE("stare"),
        APPEAR("appear"),
        HUNT_RUN("hunt_run"),
        HUNT_CRAWL("hunt_crawl");

        private final RawAnimation animation;

        Gait(String name) {
            this.animation = RawAnimation.begin()
                    .thenLoop("animation.deformed_alex." + name);
        }

        /**
         * Throws IllegalArgumentException for a name with no matching constant, which the NBT
         * loader catches.
         */
        public static Gait byName(String name) {
            return valueOf(name.toUpperCase(Locale.ROOT));
        }
    }

    
    /**
     * One-shot clips fired through the "action" controller; id() is both the trigger key
     * registered there and the key playAction sends, so they always match.
     */
    public enum Action {
        SCREAM, TWITCH, LUNGE;

        public String id() { return name().toLowerCase(Locale.ROOT); }

        private RawAnimation animation() {
            return RawAnimation.begin().thenPlay("animation.deformed_alex." + id());
        }
    }

    /**
     * Both values are stored as enum ordinals, so reordering either enum changes what existing
     * ordinals decode to.
     */
    private static final EntityDataAccessor<Integer> GAIT =
            SynchedEntityData.m_135353_(DeformedAlexEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> SURFACE =
            SynchedEntityData.m_135353_(DeformedAlexEntity.class, EntityDataSerializers.f_135028_);

    
    private static final double REACH_NOTICE_DEGREES = 35.0;
    private static final int REACH_VANISH_AFTER_SEEN_TICKS = 60;
    private static final int REACH_GIVE_UP_TICKS = 400;
    private static final int WHISPER_FIRST_TICK = 1;

   
    public enum Scene { REACH, WATCH, HUNT }

    private static final double WATCH_NOTICE_DEGREES = 30.0;
    private static final int WATCH_LOOK_TICKS = 20;
    private static final int WATCH_GIVE_UP_TICKS = 1800;
    private static final int WATCH_STAY_AFTER_SEEN_TICKS = 120;
    private static final double WATCH_TOO_CLOSE = 12.0;

    /**
     * Holds the target's UUID rather than the player, so each tick looks the player up again and
     * notices logout.
     */
    private UUID sceneTarget;
    /**
     * Horizontal only (y is 0). It is fixed when the reach scene starts and added to the player's
     * position each tick.
     */
    private Vec3 followOffset = Vec3.f_82478_;
    private static final double REACH_FOLLOW_GIVE_UP_DISTANCE = 9.0;
    private Scene scene;
    /**
     * -1 means the target has not yet noticed the entity; otherwise it holds the tick count at the
     * moment of noticing.
     */
    private int seenAtTick = -1;
    /**
     * Rises while the player looks and falls while they don't, floored at 0. For example, 15
     * looking ticks followed by 5 away leaves 10, still short of the 20 needed.
     */
    private int lookTicks;

   
    private static final double HUNT_FOLLOW_RANGE = 128.0;
    private static final float HUNT_SEARCH_MULTIPLIER = 16.0f;

    
    /**
     * Non-null only after hunt(...) has started a hunt scene.
     */
    private DeformedAlexHunt hunt;

    
    /**
     * Only true for the duration of planPath's second path query; it swaps the hitbox reported
     * below.
     */
    private boolean playerSized;

    public DeformedAlexEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

   
    /**
     * startScene must run first so the entity already faces the player. The offset then freezes
     * the current horizontal gap, which followBehind keeps.
     */
    public void reachFor(ServerPlayer player) {
        startScene(player, Scene.REACH, Gait.REACH);
        followOffset = new Vec3(m_20185_() - player.m_20185_(), 0, m_20189_() - player.m_20189_());
    }

    
    public void hunt(ServerPlayer player) {
        hunt(player, false);
    }

   
    /**
     * Widens the follow range to 128 and the navigation search multiplier to 16 so far targets can
     * be pathed to, and sets two entity flags before creating the hunt state.
     */
    public void hunt(ServerPlayer player, boolean relentless) {
        startScene(player, Scene.HUNT, Gait.APPEAR);
        m_21051_(Attributes.f_22277_).m_22100_(HUNT_FOLLOW_RANGE);
       
        m_21573_().m_26529_(HUNT_SEARCH_MULTIPLIER);
        f_19794_ = true;
        m_20242_(true);
        hunt = new DeformedAlexHunt(this, player, relentless);
    }

    
    /**
     * Lets the hunt clean up against the player only if they can still be found, then discards the
     * entity either way.
     */
    public void stopHunting() {
        if (hunt != null && m_9236_().m_46003_(sceneTarget) instanceof ServerPlayer player) {
            hunt.end(player);
        }
        m_146870_();
    }

    /**
     * Reads the synced gait rather than the hunt field, so it also works on the client, where the
     * hunt is never set.
     */
    public boolean isHunting() {
        Gait gait = gait();
        return gait == Gait.APPEAR || gait == Gait.HUNT_RUN || gait == Gait.HUNT_CRAWL;
    }

    
    /**
     * When asked for a player-sized path, it temporarily swaps the hitbox and refreshes dimensions
     * so the path fits the player's box. The finally block restores the real size even if path
     * creation throws.
     */
    @Nullable
    Path planPath(Entity target, boolean playerSized) {
        if (!playerSized) return m_21573_().m_6570_(target, 0);
        this.playerSized = true;
        m_6210_();
        try {
            return m_21573_().m_6570_(target, 0);
        } finally {
            this.playerSized = false;
            m_6210_();
        }
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        return playerSized ? EntityType.f_20532_.m_20680_() : super.m_6972_(pose);
    }

    
    public boolean isOnTheirTrail() {
        return hunt != null && hunt.onTheirTrail();
    }

    
    /**
     * Decodes the synced ordinal through values(), so a value outside the enum's range would
     * throw.
     */
    public DeformedAlexHunt.Surface surface() {
        return DeformedAlexHunt.Surface.values()[f_19804_.m_135370_(SURFACE)];
    }

    void setSurface(DeformedAlexHunt.Surface surface) {
        f_19804_.m_135381_(SURFACE, surface.ordinal());
    }

    
    /**
     * Damage is accepted only from sources carrying one particular damage-type tag; all other
     * sources return false before the parent is consulted.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return source.m_269533_(DamageTypeTags.f_268738_) && super.m_6469_(source, amount);
    }

    
    @Override
    public boolean m_5825_() {
        return true;
    }

    public boolean m_6094_() {
        return false;
    }

    public void watchFrom(ServerPlayer player) {
        startScene(player, Scene.WATCH, Gait.STARE);
    }

    private void startScene(ServerPlayer player, Scene scene, Gait gait) {
        this.sceneTarget = player.m_20148_();
        this.scene = scene;
        setGait(gait);
        face(player);
    }

    /**
     * On the client the only work is the glitch sound. On the server nothing runs until a scene is
     * set. A missing or dead target ends any hunt (when the player object still exists) and
     * discards the entity. Hunt ticks are fully delegated, and a false result discards it.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) {
            playGlitchSound();
            return;
        }
        if (scene == null) return;
        if (!(m_9236_().m_46003_(sceneTarget) instanceof ServerPlayer player) || !player.m_6084_()) {
            if (hunt != null && m_9236_().m_46003_(sceneTarget) instanceof ServerPlayer dead) hunt.end(dead);
            m_146870_();
            return;
        }
        if (scene == Scene.HUNT) {
            if (!hunt.tick(this, player)) m_146870_();
            return;
        }
        face(player);
        if (scene == Scene.REACH) tickReach(player);
        else tickWatch(player);
    }

    /**
     * Before being seen it follows the player and whispers once at tick 1. It gives up after 400
     * ticks or when following fails. The first look stops that player's whisper, plays the
     * jumpscare and notifies the controller. Sixty ticks after that it vanishes.
     */
    private void tickReach(ServerPlayer player) {
        if (seenAtTick < 0) {
            if (f_19797_ > REACH_GIVE_UP_TICKS || !followBehind(player)) {
                m_146870_();
                return;
            }
            if (f_19797_ == WHISPER_FIRST_TICK) {
                m_9236_().m_6263_(null, m_20185_(), m_20186_() + 2, m_20189_(),
                        ModSounds.DEFORMED_ALEX_WHISPER.get(), SoundSource.HOSTILE, 1.0f, 1.0f);
            }
            if (isLookedAtBy(player, REACH_NOTICE_DEGREES)) {
                seenAtTick = f_19797_;
                player.f_8906_.m_9829_(new ClientboundStopSoundPacket(
                        ModSounds.DEFORMED_ALEX_WHISPER.getId(), SoundSource.HOSTILE));
                player.m_6330_(ModSounds.DEFORMED_ALEX_JUMPSCARE.get(), SoundSource.HOSTILE, 1.0f, 1.0f);
                DeformedAlexController.seenBy(player);
            }
            return;
        }
        if (f_19797_ - seenAtTick >= REACH_VANISH_AFTER_SEEN_TICKS) {
            m_146870_();
        }
    }

    
    /**
     * Counts as awake when block light two blocks up exceeds 3, or in daytime with open sky three
     * blocks up; that, or the player being under 12 blocks away, ends the scene. After it is
     * noticed, it vanishes once the player has looked away for more than 10 ticks since the
     * sighting, or once 120 ticks have passed regardless.
     */
    private void tickWatch(ServerPlayer player) {
        boolean awake = m_9236_().m_45517_(LightLayer.BLOCK, m_20183_().m_6630_(2)) > 3
                || (m_9236_().m_46461_() && m_9236_().m_45527_(m_20183_().m_6630_(3)));
        if (awake || m_20270_(player) < WATCH_TOO_CLOSE) {
            m_146870_();
            return;
        }
        boolean looking = isLookedAtBy(player, WATCH_NOTICE_DEGREES);
        if (seenAtTick < 0) {
            lookTicks = looking ? lookTicks + 1 : Math.max(0, lookTicks - 1);
            if (lookTicks >= WATCH_LOOK_TICKS) {
                seenAtTick = f_19797_;
                player.m_6330_(ModSounds.DEFORMED_ALEX_SIGHTING.get(), SoundSource.HOSTILE, 1.0f, 1.0f);
                playAction(Action.TWITCH);
                DeformedAlexController.markSighted(player);
                DeformedAlexController.seenBy(player);
            } else if (f_19797_ > WATCH_GIVE_UP_TICKS) {
                m_146870_();
            }
            return;
        }
        if ((!looking && f_19797_ - seenAtTick > 10)
                || f_19797_ - seenAtTick > WATCH_STAY_AFTER_SEEN_TICKS) {
            m_146870_();
        }
    }

    /**
     * Returns true without moving when within 0.05 on both x and z of the anchor. Otherwise it
     * snaps to a standing height the controller finds near the player's y, clearing velocity. If
     * none is found it stays only while within 9 blocks.
     */
    private boolean followBehind(ServerPlayer player) {
        Vec3 anchor = player.m_20182_().m_82549_(followOffset);
        if (Math.abs(anchor.f_82479_ - m_20185_()) < 0.05 && Math.abs(anchor.f_82481_ - m_20189_()) < 0.05) return true;
        
        Double standY = DeformedAlexController.standY(this.m_9236_(), anchor.f_82479_, player.m_20186_(), anchor.f_82481_);
        if (standY != null) {
            this.m_6034_(anchor.f_82479_, standY, anchor.f_82481_);
            this.m_20256_(Vec3.f_82478_);
            return true;
        }
        return m_20270_(player) <= REACH_FOLLOW_GIVE_UP_DISTANCE;
    }

    /** Телевизионные помехи: короткие всплески статики с промежутками, только при взгляде (STARE). */
    private void playGlitchSound() {
        // Runs on the client only; DeformedAlexGlitch decides from the game time and entity id
        // whether a burst starts this tick. Pitch varies between 0.9 and 1.1.
        if (gait() != Gait.STARE) return;
        long tick = m_9236_().m_46467_();
        if (!DeformedAlexGlitch.burstStarts(tick, m_19879_())) return;
        m_9236_().m_7785_(m_20185_(), m_20186_() + 2, m_20189_(), ModSounds.DEFORMED_ALEX_GLITCH.get(),
                SoundSource.HOSTILE, 2.0f, 0.9f + m_217043_().m_188501_() * 0.2f, false);
    }

    
    /**
     * Measures the angle between the player's look vector and the direction from their eyes to a
     * point at 60% of this entity's height. For example, a dot product of 0.9 gives about 25.8°,
     * within both the 30° and 35° limits. A line-of-sight check is also required, and the clamp
     * keeps acos defined despite rounding.
     */
    private boolean isLookedAtBy(Player player, double maxDegrees) {
        Vec3 toHer = m_20182_().m_82520_(0, m_20206_() * 0.6, 0)
                .m_82546_(player.m_146892_()).m_82541_();
        double angle = Math.toDegrees(Math.acos(Mth.m_14008_(player.m_20154_().m_82526_(toHer), -1.0, 1.0)));
        return angle <= maxDegrees && player.m_142582_(this);
    }

    /**
     * The yaw is atan2(dz, dx) in degrees minus 90. For example, a target straight along +z gives
     * atan2(1, 0) = 90°, so the yaw is 0. Body and head get the same yaw so they don't lag behind.
     */
    private void face(Entity target) {
        float yaw = (float) Math.toDegrees(Mth.m_14136_(target.m_20189_() - m_20189_(), target.m_20185_() - m_20185_())) - 90.0f;
        m_146922_(yaw);
        m_5618_(yaw);
        m_5616_(yaw);
    }

    // Во время сцены сущность не сохраняется в мир.
    @Override
    public boolean m_142391_() {
        return scene == null && super.m_142391_();
    }

    /**
     * The defaults make a fresh entity idle on the floor surface until a scene sets otherwise.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(GAIT, Gait.IDLE.ordinal());
        f_19804_.m_135372_(SURFACE, DeformedAlexHunt.Surface.FLOOR.ordinal());
    }

    public Gait gait() {
        return Gait.values()[f_19804_.m_135370_(GAIT)];
    }

    public void setGait(Gait gait) {
        f_19804_.m_135381_(GAIT, gait.ordinal());
    }

    public void playAction(Action action) {
        triggerAnim("action", action.id());
    }

    @Override
    protected RawAnimation poseAnimation() {
        return Gait.IDLE.animation;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Gait changes snap instantly for REACH and STARE, blend over 2 ticks for hunt gaits, and
        // over 5 ticks otherwise.
        controllers.add(new AnimationController<>(this, "gait", 5, state -> {
            Gait gait = gait();
            state.getController().transitionLength(
                    gait == Gait.REACH || gait == Gait.STARE ? 0 :
                    gait == Gait.APPEAR || gait == Gait.HUNT_RUN || gait == Gait.HUNT_CRAWL ? 2 : 5);
            return state.setAndContinue(gait.animation);
        }));
        AnimationController<DeformedAlexEntity> actions =
                new AnimationController<>(this, "action", 2, state -> PlayState.STOP);
        for (Action action : Action.values()) {
            actions.triggerableAnim(action.id(), action.animation());
        }
        controllers.add(actions);
    }

    /**
     * Only the gait is written; the surface and scene state are not persisted.
     */
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128359_("Gait", gait().name());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // An unknown saved name falls back to IDLE instead of failing the load.
        if (tag.m_128441_("Gait")) {
            try {
                setGait(Gait.byName(tag.m_128461_("Gait")));
            } catch (IllegalArgumentException ignored) {
                setGait(Gait.IDLE);
            }
        }
    }
}
