package com.example.alexhorror.entity;

import com.mojang.authlib.GameProfile;

import org.jetbrains.annotations.Nullable;

/** Whose skin a fake player is drawn with. */
public interface FakePlayerSkinProvider {
    @Nullable
    GameProfile getPlayerProfile();

    boolean isSlimModel();
}
