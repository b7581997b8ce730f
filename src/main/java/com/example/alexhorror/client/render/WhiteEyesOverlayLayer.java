package com.example.alexhorror.client.render;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/** Glowing white eyes over an entity's eye pixels while it shows them: a 64×64 texture white on the mask, drawn on a player head. */
public class WhiteEyesOverlayLayer<T extends LivingEntity, M extends EntityModel<T>> extends RenderLayer<T, M> {
    /**
     * The layer draws its own player model, not the parent's, so hiding parts in prepare never
     * affects the body.
     */
    private final PlayerModel<T> model;
    private final Predicate<T> showing;
    private final Consumer<PlayerModel<T>> prepare;
    private final Function<T, EyeMask> mask;

    public WhiteEyesOverlayLayer(RenderLayerParent<T, M> parent, Supplier<PlayerModel<T>> model, Predicate<T> showing,
                                 Consumer<PlayerModel<T>> prepare, Function<T, EyeMask> mask) {
        super(parent);
        // The supplier is called once, so every entity drawn by this layer shares one model.
        this.model = model.get();
        this.showing = showing;
        this.prepare = prepare;
        this.mask = mask;
    }

    /** Hides every part of the model but the head. */
    public static void showOnlyPlayerHead(PlayerModel<?> model) {
        model.m_8009_(false);
        model.f_102808_.f_104207_ = true;
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int packedLight, T entity, float limbSwing,
                        float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        if (!showing.test(entity)) return;
        model.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        prepare.accept(model);
        // 15728880 is packed full-bright light, so the eyes glow even in the dark.
        model.m_7695_(poseStack, buffers.m_6299_(RenderType.m_110488_(texture(mask.apply(entity)))), 15728880,
                OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
    }

    /** The mask's texture, made and registered with the client's textures the first time it is drawn. */
    private static ResourceLocation texture(EyeMask mask) {
        // The name is built from the sorted pixel coordinates, so equal masks share one texture.
        // Pixels (9,12) and (10,12) give ".../10_12-9_12", sorted as strings.
        ResourceLocation location = new ResourceLocation("alexhorror",
                "dynamic/white_eyes/" + mask.pixels().stream().map(p -> p.x() + "_" + p.y()).sorted().collect(Collectors.joining("-")));
        TextureManager textures = Minecraft.m_91087_().m_91097_();
        // Each name is registered only once. Later draws reuse the texture.
        if (textures.m_174786_(location, null) == null) {
            NativeImage image = new NativeImage(64, 64, true);
            // Mask pixels must lie in 0..63. 0xFFFFFFFF is opaque white in any channel order.
            for (EyeMask.Pixel p : mask.pixels()) image.m_84988_(p.x(), p.y(), 0xFFFFFFFF);
            textures.m_118495_(location, new DynamicTexture(image));
        }
        return location;
    }
}
