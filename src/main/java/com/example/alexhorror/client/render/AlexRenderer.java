/*
 * Renders the Alex entity as a humanoid mob on a crawling model, picking a normal or dark texture
 * for each entity and stacking extra layers on top. The eye layer asks shouldRenderEyesNow on each
 * render call. That method keeps a GlowPulseState per entity in a weak map and moves it through
 * first wait, roll, pulse, cooldown and retry phases, timed in wall-clock milliseconds, so frame
 * rate does not change how often rolls happen. Each roll's odds come from
 * computeDistanceWeightedChance, which grows with distance from the local player and at night.
 * Before each render, animation suppression is attempted by reflection, and the setup rotation
 * tilts the model by the entity's lean.
 */
package com.example.alexhorror.client.render;

import com.example.alexhorror.client.model.CrawlingAlexModel;
import com.example.alexhorror.entity.AlexEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.level.block.Blocks;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class AlexRenderer extends HumanoidMobRenderer<AlexEntity, PlayerModel<AlexEntity>> {
    private static final ResourceLocation ALEX_TEXTURE = new ResourceLocation("alexhorror", "textures/entity/alex.png");
    private static final ResourceLocation ALEX_DARK_TEXTURE = new ResourceLocation("alexhorror", "textures/entity/dark_alex.png");  // recolor of base Alex texture
    private static final ResourceLocation ALEX_EYES_TEXTURE = new ResourceLocation("alexhorror", "textures/entity/alexeyesfix.png");
    /** Temporary selfcheck: force eye layer on every frame. Set false for normal pulse behavior. */
    private static final boolean DEBUG_FORCE_ALWAYS_GLOW = false;
    /** Switch for eye layer debug logging. */
    private static final boolean DEBUG_EYES_LOGGING = false;
    private static long lastEyesDebugLogMs = 0L;

    /**
     * Distance bands for computeDistanceWeightedChance: below DIST_MIN the chance is zero,
     * DIST_MIN to DIST_MID and DIST_MID to DIST_FAR are interpolated bands, and DIST_FAR or more
     * gives a flat value.
     */
    private static final double DIST_MIN = 20.0;
    private static final double DIST_MID = 28.0;
    private static final double DIST_FAR = 40.0;

    /**
     * Only night results are capped by NIGHT_CHANCE_CAP; day results use a fixed 0.35 cap. The
     * millisecond pairs are inclusive bounds for randomRange: pulse length, cooldown after a
     * pulse, wait after a failed roll, and delay before an entity's first roll.
     */
    private static final float NIGHT_CHANCE_CAP = 0.60f;
    private static final int PULSE_MIN_MS = 2000;
    private static final int PULSE_MAX_MS = 4000;
    private static final int COOLDOWN_MIN_MS = 10000;
    private static final int COOLDOWN_MAX_MS = 20000;
    private static final int RETRY_MIN_MS = 2500;
    private static final int RETRY_MAX_MS = 5000;
    private static final int FIRST_CHECK_MIN_MS = 350;
    private static final int FIRST_CHECK_MAX_MS = 1200;

    /**
     * Entries are held weakly, so a stored state does not by itself keep its entity reachable.
     */
    private static final Map<AlexEntity, GlowPulseState> GLOW_STATES = new WeakHashMap<>();

    public AlexRenderer(EntityRendererProvider.Context context) {
        super(context, new CrawlingAlexModel(context.m_174023_(ModelLayers.f_171166_)), 0.5F);
        this.m_115326_(new ItemInHandLayer<>(this, context.m_234598_()));
        // Pulsing eye texture drawn over the model.
        this.m_115326_(new AlexEyesGlowLayer(this));
        // Grey-tinted overlay for the dark variant.
        this.m_115326_(new DarkAlexTintLayer(this));
        // Cobweb in the right hand, added after the item-in-hand layer.
        this.m_115326_(new HeldCobwebLayer(this, context.m_234597_()));
    }

    private static void debugEyesLog(AlexEntity entity, String phase) {
    }

    /**
     * The level value from m_46468_ is reduced modulo 24000, and 13000..23000 inclusive counts as
     * night; for example 37500 gives 13500, which is night. A negative value gives a negative
     * remainder and never falls in that window, but an m_7445_ value of 8 or more still returns
     * true.
     */
    private static boolean shouldGlowByWorldTime(AlexEntity entity) {
        if (entity == null || entity.m_9236_() == null) return false;
        long day = entity.m_9236_().m_46468_() % 24000L;
        // Glow during the night window or while the sky is darkened.
        boolean dayWindowNight = day >= 13000L && day <= 23000L;
        boolean darkSky = entity.m_9236_().m_7445_() >= 8;
        return dayWindowNight || darkSky;
    }

    private static boolean isNightLike(AlexEntity entity) {
        return shouldGlowByWorldTime(entity);
    }

    /**
     * nextInt excludes its upper bound, so adding 1 makes maxInclusive reachable; 2000..4000
     * yields one of 2001 values.
     */
    private static int randomRange(int minInclusive, int maxInclusive) {
        return ThreadLocalRandom.current().nextInt(minInclusive, maxInclusive + 1);
    }

    /**
     * t is clamped to 0..1, so a band never extrapolates past its end values.
     */
    private static float lerp(float a, float b, float t) {
        if (t <= 0f) return a;
        if (t >= 1f) return b;
        return a + (b - a) * t;
    }

    /**
     * Worked example at night with m_142582_ true and dist 24: t = 0.5, so 0.115 + 0.15 = 0.265,
     * plus the 0.03 bonus gives 0.295, under the 0.60 cap. By day at dist 50 with m_142582_ false:
     * 0.30 × 0.70 = 0.21.
     */
    private static float computeDistanceWeightedChance(AlexEntity alex, LocalPlayer player, double dist) {
        if (player == null || alex == null) return 0f;
        if (dist < DIST_MIN) return 0f;
        boolean night = isNightLike(alex);
        float out;
        if (dist < DIST_MID) {
            // 20..28: 0.08..0.15, plus 0.10..0.20 at night.
            float t = (float) ((dist - DIST_MIN) / (DIST_MID - DIST_MIN));
            out = lerp(0.08f, 0.15f, t);
            if (night) out += lerp(0.10f, 0.20f, t);
        } else if (dist < DIST_FAR) {
            // 28..40: 0.18..0.30, plus 0.15..0.25 at night.
            float t = (float) ((dist - DIST_MID) / (DIST_FAR - DIST_MID));
            out = lerp(0.18f, 0.30f, t);
            if (night) out += lerp(0.15f, 0.25f, t);
        } else {
            // At night this band becomes 0.63 after the bonus, which the cap cuts back to 0.60.
            out = night ? 0.60f : 0.30f;
        }
        // The 0.70 factor is applied before the night bonus, so the bonus itself is never reduced.
        if (!player.m_142582_(alex)) out *= 0.70f;
        if (night) out += 0.03f; // small fixed night bonus
        out = night ? Math.min(NIGHT_CHANCE_CAP, out) : Math.min(0.35f, out);
        if (out < 0f) out = 0f;
        return out;
    }

    /**
     * Drives one entity's pulse cycle. A new state waits 350–1200 ms, then each due check rolls
     * once. A hit glows for 2–4 s, then a 10–20 s cooldown follows. A miss waits 2.5–5 s before
     * rolling again.
     */
    private static boolean shouldRenderEyesNow(AlexEntity alex) {
        if (DEBUG_FORCE_ALWAYS_GLOW) return true; // dev selfcheck: eyes always on
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null || alex == null || alex.m_9236_() == null) return false;
        long now = System.currentTimeMillis();
        // now is captured before computeIfAbsent, so the first wait is measured from the first
        // render call of this entity.
        GlowPulseState state = GLOW_STATES.computeIfAbsent(alex, k -> new GlowPulseState(now + randomRange(FIRST_CHECK_MIN_MS, FIRST_CHECK_MAX_MS)));
        // When a pulse has just expired, the new cooldown is set, and the following check then
        // returns false on this same call.
        if (state.glowing) {
            if (now <= state.pulseEndMs) return true;
            state.glowing = false;
            state.nextCheckMs = now + randomRange(COOLDOWN_MIN_MS, COOLDOWN_MAX_MS);
        }
        if (now < state.nextCheckMs) return false;
        double dist = player.m_20270_(alex);
        float chance = computeDistanceWeightedChance(alex, player, dist);
        // The first check per entity gets a minimum chance.
        if (!state.firstAssistUsed) {
            // Night floor 0.45, day floor 0.22. A computed chance above the floor is kept as it
            // is.
            float assistFloor = isNightLike(alex) ? 0.45f : 0.22f;
            if (chance < assistFloor) chance = assistFloor;
        }
        float roll = ThreadLocalRandom.current().nextFloat();
        boolean trigger = roll < chance;
        // Set whether or not the roll hits, so the floor applies to exactly one roll per state.
        state.firstAssistUsed = true;
        if (trigger) {
            int pulseMs = randomRange(PULSE_MIN_MS, PULSE_MAX_MS);
            state.glowing = true;
            state.pulseEndMs = now + pulseMs;
            return true;
        }
        state.nextCheckMs = now + randomRange(RETRY_MIN_MS, RETRY_MAX_MS);
        return false;
    }

    @Override
    public ResourceLocation m_5478_(AlexEntity entity) {
        // A null entity falls back to the base texture.
        if (entity != null && entity.isDarkVariant()) return ALEX_DARK_TEXTURE;
        return ALEX_TEXTURE;
    }

    @Override
    public void m_7392_(AlexEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Suppression is attempted on every render call, before the base renderer runs.
        inhibitEMFAnimations(entity);
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    /**
     * The interface is looked up by name on each call. If it is absent, or any reflective lookup
     * or invoke fails, the exception is swallowed and rendering continues unchanged.
     */
    private void inhibitEMFAnimations(AlexEntity entity) {
        try {
            Class<?> emfEntityClass = Class.forName("traben.entity_model_features.models.IEMFEntity");
            if (emfEntityClass.isInstance(entity)) {
                Method suppressMethod = emfEntityClass.getMethod("emf$setAnimationSuppressed", boolean.class);
                Method modelMethod = emfEntityClass.getMethod("emf$setModelSuppressed", boolean.class);
                suppressMethod.invoke(entity, true);
                modelMethod.invoke(entity, true);
            }
        } catch (Exception ignored) {}
    }

    @Override
    protected void m_7523_(AlexEntity entity, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTicks) {
        // A lean of 0 skips all the vector math, and the pose is left as the base renderer expects
        // it.
        float lean = entity.getLean();
        if (lean != 0) {
            // Tilt around a horizontal axis derived from the body yaw, before the base renderer applies its own rotations.
            float yaw = rotationYaw * 0.017453292F; // degrees to radians
            Vector3f right = new Vector3f(-Mth.m_14089_(yaw), 0, -Mth.m_14031_(yaw));
            // Crossing up with the yaw-derived vector gives an axis perpendicular to both, so it
            // stays horizontal. Normalizing keeps it unit length, as rotationAxis expects.
            Vector3f lookAxis = new Vector3f(0, 1, 0).cross(right).normalize();
            poseStack.m_252781_(new Quaternionf().rotationAxis(lean * 0.017453292F, lookAxis));
        }
        super.m_7523_(entity, poseStack, ageInTicks, rotationYaw, partialTicks);
    }

    /**
     * Mutable per-entity pulse state. glowing with pulseEndMs marks an active pulse, nextCheckMs
     * is the earliest time of the next roll, and firstAssistUsed records that the first-roll floor
     * has been spent.
     */
    private static final class GlowPulseState {
        boolean glowing;
        boolean firstAssistUsed;
        long nextCheckMs;
        long pulseEndMs;
        GlowPulseState(long nextCheckMs) { this.nextCheckMs = nextCheckMs; }
    }

    /**
     * Draws the eye texture over the model at full brightness, in short randomly timed pulses.
     */
    private static class AlexEyesGlowLayer extends RenderLayer<AlexEntity, PlayerModel<AlexEntity>> {
        public AlexEyesGlowLayer(RenderLayerParent<AlexEntity, PlayerModel<AlexEntity>> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, AlexEntity entity,
                float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks,
                float netHeadYaw, float headPitch) {
            debugEyesLog(entity, "layer_enter");
            // A missing entity or level skips the layer before any pulse state is created or
            // advanced.
            if (entity == null || entity.m_9236_() == null) {
                debugEyesLog(entity, "skip_no_level");
                return;
            }
            if (!shouldRenderEyesNow(entity)) {
                debugEyesLog(entity, "skip_pulse_state");
                return;
            }
            // The eyes use a fixed light value in place of packedLight, unlike the tint layer,
            // which passes packedLight through.
            VertexConsumer vertexconsumer = buffer.m_6299_(RenderType.m_110488_(ALEX_EYES_TEXTURE));
            this.m_117386_().m_7695_(poseStack, vertexconsumer, 15728640, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
            debugEyesLog(entity, "rendered");
        }
    }

    /**
     * Draws the dark texture again over the dark variant, tinted grey (0.4, 0.4, 0.4) and slightly see-through.
     */
    private static class DarkAlexTintLayer extends RenderLayer<AlexEntity, PlayerModel<AlexEntity>> {
        private static final float TINT_R = 0.40f;
        private static final float TINT_G = 0.40f;
        private static final float TINT_B = 0.40f;
        private static final float TINT_A = 0.92f;

        public DarkAlexTintLayer(RenderLayerParent<AlexEntity, PlayerModel<AlexEntity>> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, AlexEntity entity,
                float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks,
                float netHeadYaw, float headPitch) {
            // Only dark-variant entities get the tint; the layer draws nothing otherwise.
            if (entity == null || !entity.isDarkVariant()) return;
            VertexConsumer vc = buffer.m_6299_(RenderType.m_110473_(ALEX_DARK_TEXTURE));
            this.m_117386_().m_7695_(poseStack, vc,
                packedLight, OverlayTexture.f_118083_,
                TINT_R, TINT_G, TINT_B, TINT_A);
        }
    }

    /** Renders a cobweb block in the right hand while Alex is in the cobweb reach pose. */
    private static class HeldCobwebLayer extends RenderLayer<AlexEntity, PlayerModel<AlexEntity>> {
        /**
         * Block dispatcher taken from the renderer context, used to draw the held block state.
         */
        private final BlockRenderDispatcher blocks;
        HeldCobwebLayer(RenderLayerParent<AlexEntity, PlayerModel<AlexEntity>> parent, BlockRenderDispatcher blocks) { super(parent); this.blocks = blocks; }
        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, AlexEntity entity,
                float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks,
                float netHeadYaw, float headPitch) {
            // Every other scene pose leaves the pose stack untouched.
            if (entity.getScenePose() != AlexEntity.ScenePose.COBWEB_REACH) return;
            poseStack.m_85836_();
            this.m_117386_().m_6002_(HumanoidArm.RIGHT, poseStack);
            poseStack.m_252880_(-0.03f, 0.65f, 0.00f); // move toward the end of the arm
            poseStack.m_85841_(0.60f, 0.60f, 0.60f);
            // This shift comes after the 0.60 scale, so it is applied in scaled units.
            poseStack.m_252880_(-0.5f, -0.5f, -0.5f);
            this.blocks.m_110912_(Blocks.f_50033_.m_49966_(), poseStack, buffer, packedLight, OverlayTexture.f_118083_);
            // Closes the m_85836_ call above, so later layers see the pose stack as it was before
            // this layer.
            poseStack.m_85849_();
        }
    }
}
