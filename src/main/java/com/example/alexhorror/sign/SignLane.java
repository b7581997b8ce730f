package com.example.alexhorror.sign;

/** The two ways Alex leaves a sign: answering a player who talked, or on her own. */
enum SignLane {
    LISTENING,
    AMBIENT
}
