package com.example.alexhorror.entity;

/** What a fake player's animated model needs to know of what it is doing. */
public interface FakePlayerAnimationState {
    boolean isMiningActive();

    boolean isFleeingActive();

    int getMiningTicks();

    MiningAnimationStyle getMiningAnimationStyle();

    enum MiningAnimationStyle { VANILLA_SWING }
}
