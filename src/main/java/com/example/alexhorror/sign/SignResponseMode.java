package com.example.alexhorror.sign;

/** Why a sign answers: not at all (nothing grounds it), or because the player spoke to Alex. */
enum SignResponseMode {
    /**
     * With nothing to ground an answer, the sign stays silent rather than giving a fallback reply.
     */
    NONE,
    DIRECT_INVOCATION
}
