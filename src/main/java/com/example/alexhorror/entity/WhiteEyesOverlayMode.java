package com.example.alexhorror.entity;

/** Where a fake player's white eyes are drawn: traced from the copied skin, or one of the built-in masks. */
public enum WhiteEyesOverlayMode {
    /** Traced from the copied skin's eyes. */
    AUTO,
    /** The built-in 2x1 mask (Alex's eyes). */
    ALEX,
    /** The built-in 2x2 mask. */
    TALL
}
