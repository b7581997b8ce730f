package com.example.alexhorror.sign;

/** Something Alex did that a player perceived, and how: the key Alex's reply packs are looked up by. */
record ObservedAlexEventContext(String eventKey, String eventPhase, Observability observability, String fallbackPoolId) {
    enum Observability {
        AUDIO,
        VISUAL,
        MIXED,
        WORLD_CHANGE,
        SIGN_READ,
        DIRECT_MESSAGE
    }
}
