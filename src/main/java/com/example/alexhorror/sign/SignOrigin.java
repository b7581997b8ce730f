package com.example.alexhorror.sign;

/** Where a sign candidate came from; when a player has several at once, the lowest priority wins. */
enum SignOrigin {
    PLAYER_CHAT(SignLane.LISTENING, 0),
    PLAYER_VOICE(SignLane.LISTENING, 0),
    AMBIENT(SignLane.AMBIENT, 1);

    private final SignLane lane;
    private final int priority;

    SignOrigin(SignLane lane, int priority) {
        this.lane = lane;
        this.priority = priority;
    }

    SignLane lane() {
        return lane;
    }

    int priority() {
        return priority;
    }
}
