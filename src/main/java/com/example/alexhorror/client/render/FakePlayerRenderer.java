/*
 * Draws a FakePlayerEntity through the shared fake-player renderer and adds a white-eyes overlay.
 * The eye pixels for that overlay come from each copy's overlay mode: one of two built-in masks,
 * or eyes traced from the copy's own skin.
 */
package com.example.alexhorror.client.render;

import com.example.alexhorror.entity.FakePlayerEntity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

/** Draws a copy of a player as a player in its skin. */
public class FakePlayerRenderer extends AbstractFakePlayerRenderer<FakePlayerEntity> {

    public FakePlayerRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // The overlay gets four things: a factory for a fresh PlayerModel baked from the player
        // layer, the check for whether this copy's white eyes are revealed, a head-only visibility
        // setting, and a function that picks the eye mask per copy.
        this.m_115326_(new WhiteEyesOverlayLayer<>(this, () -> new PlayerModel<>(ctx.m_174023_(ModelLayers.f_171162_), false),
                FakePlayerEntity::hasWhiteEyesRevealed, WhiteEyesOverlayLayer::showOnlyPlayerHead,
                copy -> switch (copy.whiteEyesOverlayMode()) {
                    case ALEX -> BuiltInEyeMask.ALEX_2X1.mask();
                    case TALL -> BuiltInEyeMask.PLAYER_2X2.mask();
                    // AUTO traces the eyes from this copy's skin location; SkinEyeFinder caches
                    // the result per location and falls back to Alex's 2×1 eyes when the skin
                    // can't be read or shows none.
                    case AUTO -> SkinEyeFinder.maskFor(m_5478_(copy));
                }));
    }
}
