package com.example.alexhorror.entity;

/** Whether an entity currently shows its white eyes. */
public interface WhiteEyesRevealState {
    boolean hasWhiteEyesRevealed();
}
