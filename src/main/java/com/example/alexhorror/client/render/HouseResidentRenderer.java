package com.example.alexhorror.client.render;

import com.example.alexhorror.client.model.AnimatedPlayerModel;
import com.example.alexhorror.entity.DeformedAlexGlitch;
import com.example.alexhorror.entity.HouseResidentEntity;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3f;
import org.joml.Vector3f;

/** Mirrors the viewer's current armour onto the resident and labels it with the viewer's username. */
public class HouseResidentRenderer extends AbstractFakePlayerRenderer<HouseResidentEntity> {

    private static final EquipmentSlot[] ARMOR = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
    };

    public HouseResidentRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        m_115326_(new VanishGlitchLayer(this));   // RGB-split ghosts + static while vanishing
    }

    /**
     * Renders vanishing as channel-separated doppelgänger ghosts: the player model is drawn again
     * with a red tint nudged one way and a cyan tint the other, producing a chromatic-aberration split
     * without any post-processing, plus an occasional white mirage and a static texture flash.
     * Amplitude scales with a per-tick noise strength; nothing renders between bursts. Uses
     * {@link DeformedAlexGlitch#hash} for its noise.
     */
    private static final class VanishGlitchLayer
            extends RenderLayer<HouseResidentEntity, AnimatedPlayerModel<HouseResidentEntity>> {

        private static final ResourceLocation[] STATIC = {
                new ResourceLocation("alexhorror", "textures/entity/deformed_alex_glitch_0.png"),
                new ResourceLocation("alexhorror", "textures/entity/deformed_alex_glitch_1.png"),
                new ResourceLocation("alexhorror", "textures/entity/deformed_alex_glitch_2.png"),
                new ResourceLocation("alexhorror", "textures/entity/deformed_alex_glitch_3.png")
        };

        private VanishGlitchLayer(
                RenderLayerParent<HouseResidentEntity, AnimatedPlayerModel<HouseResidentEntity>> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int light,
                            HouseResidentEntity resident, float limbSwing, float limbSwingAmount,
                            float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            if (!resident.isVanishing()) {
                return;
            }
            long tick = resident.m_9236_().m_46467_();
            int salt = resident.m_19879_();

            boolean burst = DeformedAlexGlitch.hash(tick, salt, 5) < 0.7F;
            if (!burst) {
                return;
            }
            float intensity = 0.55F + 0.45F * DeformedAlexGlitch.hash(tick, salt, 6);

            // The inverted normal matrix maps a view-space offset into model space, so the ghosts shift
            // sideways on screen regardless of the body's rotation.
            Matrix3f camToModel = new Matrix3f(poseStack.m_85850_().m_252922_()).invert();
            ResourceLocation skin = m_117347_(resident);
            float split = (0.05F + 0.12F * intensity)
                    * (DeformedAlexGlitch.hash(tick, salt, 8) < 0.5F ? 1F : -1F);

            // Red doppelgänger one way, cyan doppelgänger the other: their overlap is the classic RGB separation.
            ghost(poseStack, buffer, skin, camToModel, split, 0F, 1F, 0.15F, 0.15F, 0.55F * intensity);
            ghost(poseStack, buffer, skin, camToModel, -split, 0F, 0.15F, 1F, 1F, 0.55F * intensity);
            if (DeformedAlexGlitch.hash(tick, salt, 3) < 0.30F) {
                ghost(poseStack, buffer, skin, camToModel, split * 2.6F, 0.12F * intensity,
                        1F, 1F, 1F, 0.35F * intensity);
            }

            // Draw the static flash over the model's own UVs so it lands on the face/body, not projected.
            ResourceLocation staticTex = STATIC[(int) (DeformedAlexGlitch.hash(tick, salt, 7) * STATIC.length)];
            this.m_117386_().m_7695_(poseStack,
                    buffer.m_6299_(RenderType.m_234338_(staticTex)),
                    15728880, OverlayTexture.f_118083_, 1F, 1F, 1F, 0.90F * intensity);
        }

        private void ghost(PoseStack poseStack, MultiBufferSource buffer, ResourceLocation skin,
                           Matrix3f camToModel, float dx, float dy,
                           float r, float g, float b, float a) {
            Vector3f offset = camToModel.transform(new Vector3f(dx, dy, 0F));
            poseStack.m_85836_();
            poseStack.m_252880_(offset.x(), offset.y(), offset.z());
            this.m_117386_().m_7695_(poseStack,
                    buffer.m_6299_(RenderType.m_234338_(skin)),
                    15728880, OverlayTexture.f_118083_, r, g, b, a);
            poseStack.m_85849_();
        }
    }

    /** The viewer's GameProfile from the tab list, falling back to the local player's own; null without a local player. */
    @Nullable
    public static GameProfile viewerProfile() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return null;
        PlayerInfo info = mc.m_91403_() == null
                ? null : mc.m_91403_().m_104949_(mc.f_91074_.m_20148_());
        return info != null ? info.m_105312_() : mc.f_91074_.m_36316_();
    }

    public static boolean viewerSlim() {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        return player != null && "slim".equals(player.m_108564_());
    }

    @Override
    public void m_7392_(HouseResidentEntity entity, float entityYaw, float partialTicks,
                        PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        LocalPlayer viewer = Minecraft.m_91087_().f_91074_;
        if (viewer != null) {
            for (EquipmentSlot slot : ARMOR) {
                ItemStack worn = viewer.m_6844_(slot);
                if (!ItemStack.m_41728_(worn, entity.m_6844_(slot))) {
                    entity.m_8061_(slot, worn.m_41777_());
                }
            }
        }
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    protected boolean m_6512_(HouseResidentEntity e) {
        // The name tag shows whenever names are rendered at all.
        return Minecraft.m_91404_();
    }

    @Override
    protected void m_7649_(HouseResidentEntity entity, Component label, PoseStack poseStack,
                           MultiBufferSource buffer, int packedLight) {
        // The tag always shows the viewer's own username, whatever label was passed in.
        LocalPlayer viewer = Minecraft.m_91087_().f_91074_;
        if (viewer == null) return;
        super.m_7649_(entity, Component.m_237113_(viewer.m_36316_().getName()), poseStack, buffer, packedLight);
    }
}
