/*
 * Draws the deformed Alex entity through a GeckoLib model, turning its pose to suit the surface it
 * clings to and drawing two extra layers over it. applyRotations tilts the pose stack first and
 * then hands off to the base rotations. GlowingEyesLayer redraws the model with an eyes texture.
 * GlitchLayer works only while the gait is STARE: it redraws tinted, shifted copies of the skin
 * and then a static texture. Its strength and random choices come from DeformedAlexGlitch, fed the
 * same time value and entity seed.
 */
package com.example.alexhorror.client.render;

import com.example.alexhorror.client.model.DeformedAlexModel;
import com.example.alexhorror.entity.DeformedAlexEntity;
import com.example.alexhorror.entity.DeformedAlexGlitch;
import com.example.alexhorror.entity.DeformedAlexHunt;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Quaternionf;
import org.joml.Vector3f;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class DeformedAlexRenderer extends GeoEntityRenderer<DeformedAlexEntity> {
    public DeformedAlexRenderer(EntityRendererProvider.Context context) {
        super(context, new DeformedAlexModel());
        this.f_114477_ = .75f; this.addRenderLayer(new GlowingEyesLayer(this)); this.addRenderLayer(new GlitchLayer(this));
    }
    @Override protected void applyRotations(DeformedAlexEntity animatable, PoseStack poseStack, float ageInTicks,
            float rotationYaw, float partialTick) {
        var surface = animatable.surface();
        // On FLOOR no extra rotation is added; every other surface first turns the model so that
        // it lies against that surface, and only then do the normal rotations run.
        if (surface != DeformedAlexHunt.Surface.FLOOR) {
            // The yaw is converted from degrees to radians, and forward is built from it with a
            // zero Y, so every tilt below turns about a horizontal axis.
            float yaw = rotationYaw * 0.017453292F; Vector3f forward = new Vector3f(-Mth.m_14031_(yaw), 0f, Mth.m_14089_(yaw));
            // CEILING turns the model a half turn about forward so it hangs upside down; CLIMB
            // turns its up axis onto the reverse of forward.
            if (surface == DeformedAlexHunt.Surface.CEILING)
                poseStack.m_252781_(new Quaternionf().rotationAxis(3.1415927F, forward));
            else if (surface == DeformedAlexHunt.Surface.CLIMB)
                poseStack.m_252781_(new Quaternionf().rotationTo(new Vector3f(0, 1, 0), new Vector3f(forward).negate()));
            else {
                // right is forward turned a quarter turn in the horizontal plane: forward (0,0,1)
                // gives right (-1,0,0).
                Vector3f right = new Vector3f(-forward.z, 0, forward.x);
                // WALL_RIGHT uses the opposite direction, so the model's up faces the other way
                // from any remaining surface, which uses right as is.
                Vector3f up = surface == DeformedAlexHunt.Surface.WALL_RIGHT ? right.negate() : right;
                poseStack.m_252781_(new Quaternionf().rotationTo(new Vector3f(0, 1, 0), up));
            }
        }
        // Runs after the surface tilt, so the base rotations apply inside the tilted frame.
        super.applyRotations(animatable, poseStack, ageInTicks, rotationYaw, partialTick);
    }
    private static final class GlowingEyesLayer extends GeoRenderLayer<DeformedAlexEntity> {
        private static final ResourceLocation EYES = new ResourceLocation("alexhorror", "textures/entity/deformed_alex_eyes.png");
        private GlowingEyesLayer(GeoRenderer<DeformedAlexEntity> renderer) { super(renderer); }
        @Override public void render(PoseStack poseStack, DeformedAlexEntity animatable, BakedGeoModel bakedModel,
                RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
                float partialTick, int packedLight, int packedOverlay) {
            var glow = RenderType.m_234338_(EYES);
            getRenderer().reRender(bakedModel, poseStack, bufferSource, animatable, glow, bufferSource.m_6299_(glow),
                partialTick, 15728880, OverlayTexture.f_118083_, 1f, 1f, 1f, 1f);
        }
    }

    static final class GlitchLayer extends GeoRenderLayer<DeformedAlexEntity> {
        private static final ResourceLocation SKIN = new ResourceLocation("alexhorror", "textures/entity/deformed_alex.png");
        /**
         * One of these four is chosen on each render from a hash; hash .6 gives index (int)(.6*4)
         * = 2.
         */
        private static final ResourceLocation[] STATIC = {
            new ResourceLocation("alexhorror", "textures/entity/deformed_alex_glitch_0.png"),
            new ResourceLocation("alexhorror", "textures/entity/deformed_alex_glitch_1.png"),
            new ResourceLocation("alexhorror", "textures/entity/deformed_alex_glitch_2.png"),
            new ResourceLocation("alexhorror", "textures/entity/deformed_alex_glitch_3.png")};
        private GlitchLayer(GeoRenderer<DeformedAlexEntity> renderer) { super(renderer); }
        @Override public void render(PoseStack poseStack, DeformedAlexEntity animatable, BakedGeoModel bakedModel, RenderType renderType,
                MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
            // Other gaits get no glitch at all.
            if (animatable.gait() != DeformedAlexEntity.Gait.STARE) return;
            // now and seed feed both strength and every hash call below, so the effect changes
            // over time and differs between entities.
            long now = animatable.m_9236_().m_46467_(); int seed = animatable.m_19879_(); float amount = DeformedAlexGlitch.strength(now, seed);
            // A strength of zero or below draws nothing.
            if (amount <= 0) return;
            // The ghost copies are shifted along the x and z of this vector.
            var side = Minecraft.m_91087_().f_91063_.m_109153_().m_252775_();
            // The shift grows with strength: amount .5 gives .05+.06 = .11, amount 1 gives .17;
            // hash 8 picks its sign.
            float offset = (.05f + .12f * amount) * (DeformedAlexGlitch.hash(now, seed, 8) < .5f ? 1 : -1);
            // The red and cyan copies move in opposite directions, each at alpha .55*amount.
            ghost(poseStack,animatable,bakedModel,bufferSource,partialTick,side,offset,0f,1f,.15f,.15f,.55f*amount); // red separation
            ghost(poseStack,animatable,bakedModel,bufferSource,partialTick,side,-offset,0f,.15f,1f,1f,.55f*amount); // cyan separation
            // When hash 3 falls below .3, a faint white copy is added 2.6 times farther out and
            // raised by .12*amount.
            if (DeformedAlexGlitch.hash(now, seed, 3) < .3f) ghost(poseStack,animatable,bakedModel,bufferSource,partialTick,side,offset*2.6f,.12f*amount,1,1,1,.35f*amount);
            var staticTexture = RenderType.m_234338_(STATIC[(int)(DeformedAlexGlitch.hash(now, seed, 7) * STATIC.length)]);
            // The static texture is drawn last, at alpha .9*amount.
            getRenderer().reRender(bakedModel, poseStack, bufferSource, animatable, staticTexture, bufferSource.m_6299_(staticTexture), partialTick, 15728880,
                OverlayTexture.f_118083_, 1f, 1f, 1f, .9f * amount);
        }
        /**
         * Redraws the SKIN texture with the given tint and alpha, moved sideways along side and up
         * by up; m_85836_ and m_85849_ bracket the move around this one reRender.
         */
        private void ghost(PoseStack poseStack, DeformedAlexEntity animatable, BakedGeoModel bakedModel, MultiBufferSource bufferSource, float partialTick,
                Vector3f side, float sideways, float up, float red, float green, float blue, float alpha) {
            var layer = RenderType.m_234338_(SKIN); poseStack.m_85836_(); poseStack.m_252880_(side.x()*sideways, up, side.z()*sideways);
            getRenderer().reRender(bakedModel, poseStack, bufferSource, animatable, layer, bufferSource.m_6299_(layer), partialTick, 15728880,
                OverlayTexture.f_118083_, red, green, blue, alpha); poseStack.m_85849_();
        }
    }
}
