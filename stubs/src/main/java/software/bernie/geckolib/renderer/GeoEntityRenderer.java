// Stand-in for GeckoLib's GeoEntityRenderer: draws an animated entity with its GeoModel and layers; drawing does nothing.
package software.bernie.geckolib.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import org.joml.Quaternionf;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class GeoEntityRenderer<T extends Entity & GeoAnimatable> extends EntityRenderer<T> implements GeoRenderer<T> {
    protected final GeoModel<T> model;
    protected final List<GeoRenderLayer<T>> renderLayers = new ArrayList<>();

    public GeoEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
        super(context);
        this.model = model;
    }

    @Override
    public GeoModel<T> getGeoModel() {
        return model;
    }

    public GeoEntityRenderer<T> addRenderLayer(GeoRenderLayer<T> layer) {
        renderLayers.add(layer);
        return this;
    }

    @Override
    public ResourceLocation m_5478_(T animatable) {
        return model.getTextureResource(animatable);
    }

    /** Turns the model to face where the entity faces. */
    protected void applyRotations(T animatable, PoseStack poseStack, float ageInTicks, float rotationYaw,
                                  float partialTick) {
        // Only the yaw turn is applied; GeckoLib's version also handles dying and sleeping
        // entities.
        poseStack.m_252781_(new Quaternionf().rotationY((180.0F - rotationYaw) * 0.017453292F));
    }

    /**
     * render: the model baked from its .geo.json, each controller's animation looked up in the .animation.json (one that is
     * not there is reported, as GeckoLib logs it), the per-frame bone tweaks, then the model and its layers with the texture.
     */
    @Override
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        BakedGeoModel baked = model.getBakedModel(model.getModelResource(entity));
        AnimatableManager<T> manager = entity.getAnimatableInstanceCache().getManagerForId(entity.m_19879_());
        for (AnimationController<T> controller : manager.getAnimationControllers().values()) {
            String animation = controller.currentAnimationName();
            if (animation != null && model.getAnimation(entity, animation) == null) {
                Minecraft.m_91087_().renderFailure("no animation " + animation + " in " + model.getAnimationResource(entity));
            }
        }
        model.setCustomAnimations(entity, entity.m_19879_(), new AnimationState<>(entity, partialTick));
        poseStack.m_85836_();
        applyRotations(entity, poseStack, entity.f_19797_ + partialTick, entity instanceof LivingEntity living ? living.f_20883_ : entityYaw, partialTick);
        RenderType renderType = RenderType.m_110458_(m_5478_(entity));
        VertexConsumer buffer = buffers.m_6299_(renderType);
        // Only the layers are called and the model itself is never drawn, whereas GeckoLib renders
        // the model's bones before it applies the layers.
        for (GeoRenderLayer<T> layer : renderLayers) {
            layer.render(poseStack, entity, baked, renderType, buffers, buffer, partialTick, packedLight, OverlayTexture.f_118083_);
        }
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffers, packedLight);
    }
}
