/*
 * Renders a HumanoidPetEntity upright with either a dog or a cat UprightPetModel, chosen per pet
 * by whether its skin name starts with "cat_". The texture is the alexhorror humanoid_pet file
 * named after the skin, and a collar layer tints the matching vanilla collar texture with the
 * pet's dye colour. One renderer serves both kinds, so the model field is reassigned before every
 * draw.
 */
package com.example.alexhorror.client.render;

import com.example.alexhorror.client.model.UprightPetModel;
import com.example.alexhorror.entity.HumanoidPetEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;

/** Dog and cat skins standing upright: the upright dog or cat model in the pet's skin, with its collar in the collar's colour. */
public class UprightPetRenderer extends LivingEntityRenderer<HumanoidPetEntity, UprightPetModel> {
    /**
     * Vanilla collar textures, tinted at draw time; cat skins get the cat collar and every other
     * skin the dog collar.
     */
    private static final ResourceLocation DOG_COLLAR = new ResourceLocation("minecraft", "textures/entity/wolf/wolf_collar.png");
    private static final ResourceLocation CAT_COLLAR = new ResourceLocation("minecraft", "textures/entity/cat/cat_collar.png");

    /**
     * Both models are built once in the constructor; dog is the one first handed to the
     * superclass.
     */
    private final UprightPetModel dog;
    private final UprightPetModel cat;

    public UprightPetRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new UprightPetModel(ctx.m_174023_(UprightPetModel.DOG), 0.6F), 0.5F);
        this.dog = this.f_115290_;
        // The cat model is baked from the CAT layer and kept aside until a cat is drawn.
        this.cat = new UprightPetModel(ctx.m_174023_(UprightPetModel.CAT), 0.3F);
        this.m_115326_(new RenderLayer<>(this) {
            @Override
            public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int packedLight, HumanoidPetEntity pet,
                                float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                                float netHeadYaw, float headPitch) {
                // The pet's collar colour is looked up as a DyeColor, and its three float
                // components tint the collar at full alpha.
                float[] rgb = DyeColor.m_41053_(pet.collarColor()).m_41068_();
                // Uses the same skin test as the model swap, so a cat body always wears the cat
                // collar.
                this.m_117386_().m_7695_(poseStack, buffers.m_6299_(RenderType.m_110458_(isCat(pet) ? CAT_COLLAR : DOG_COLLAR)),
                        packedLight, OverlayTexture.f_118083_, rgb[0], rgb[1], rgb[2], 1.0F);
            }
        });
    }

    /**
     * Only the "cat_" prefix decides the kind; any other skin name is drawn as a dog.
     */
    private static boolean isCat(HumanoidPetEntity pet) {
        return pet.skin().startsWith("cat_");
    }

    @Override
    public void m_7392_(HumanoidPetEntity pet, float entityYaw, float partialTicks, PoseStack poseStack,
                        MultiBufferSource buffer, int packedLight) {
        // Must happen before the superclass renders, because the field still holds the previous
        // pet's model; without it, a cat drawn right after a dog would be drawn on the dog model.
        this.f_115290_ = isCat(pet) ? cat : dog;
        super.m_7392_(pet, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(HumanoidPetEntity pet) {
        // Example: skin "cat_black" resolves to
        // alexhorror:textures/entity/humanoid_pet/cat_black.png.
        return new ResourceLocation("alexhorror", "textures/entity/humanoid_pet/" + pet.skin() + ".png");
    }
}
