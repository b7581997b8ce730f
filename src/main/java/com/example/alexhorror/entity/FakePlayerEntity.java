package com.example.alexhorror.entity;

import com.example.alexhorror.TheOneWhoStayedController;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/**
 * A fake copy of a player, drawn with their name and skin. Its tick, hurt and death go to
 * {@link TheOneWhoStayedController}, which drives the copy its scene spawned and leaves every other fake player alone.
 * Its white eyes, and the mask they are drawn with, reach the client with its synced data.
 */
public class FakePlayerEntity extends AbstractFakePlayerEntity implements FakePlayerSkinProvider, WhiteEyesRevealState {
    private static final EntityDataAccessor<Boolean> DATA_WHITE_EYES =
            SynchedEntityData.m_135353_(FakePlayerEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> DATA_WHITE_EYES_MODE =
            SynchedEntityData.m_135353_(FakePlayerEntity.class, EntityDataSerializers.f_135028_);

    public FakePlayerEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    /** A player's attributes, with the bare-handed hit of a player for when the copy fights back. */
    public static AttributeSupplier.Builder createAttributes() {
        return AbstractFakePlayerEntity.createAttributes().m_22268_(Attributes.f_22281_, 1.0D);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_WHITE_EYES, false);
        this.f_19804_.m_135372_(DATA_WHITE_EYES_MODE, WhiteEyesOverlayMode.AUTO.ordinal());
    }

    public void setWhiteEyesRevealed(boolean revealed) {
        this.f_19804_.m_135381_(DATA_WHITE_EYES, revealed);
    }

    @Override
    public boolean hasWhiteEyesRevealed() {
        return this.f_19804_.m_135370_(DATA_WHITE_EYES);
    }

    public void setWhiteEyesOverlayMode(WhiteEyesOverlayMode mode) {
        this.f_19804_.m_135381_(DATA_WHITE_EYES_MODE, mode.ordinal());
    }

    public WhiteEyesOverlayMode whiteEyesOverlayMode() {
        return WhiteEyesOverlayMode.values()[this.f_19804_.m_135370_(DATA_WHITE_EYES_MODE)];
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        TheOneWhoStayedController.tickEntity(this);
    }

    /** A hit it survives goes to the controller after the damage is taken; a fatal one goes there as a death. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        boolean hurt = super.m_6469_(source, amount);
        if (hurt && this.m_6084_()) {
            TheOneWhoStayedController.onEntityHurt(this, source, amount);
        }
        return hurt;
    }

    @Override
    public void m_6667_(DamageSource source) {
        TheOneWhoStayedController.onEntityDeath(this);
        super.m_6667_(source);
    }
}
