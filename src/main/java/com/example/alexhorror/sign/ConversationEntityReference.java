package com.example.alexhorror.sign;

/**
 * A player the conversation touches on. Alex may write their name only when the speaker named them
 * ({@link AllowedUse#NAME}); one who is merely nearby is {@link AllowedUse#MENTION_ONLY}. Valid until it expires.
 */
record ConversationEntityReference(String name, AllowedUse allowedUse, long expiresAtMs) {
    enum AllowedUse {
        MENTION_ONLY,
        NAME
    }

    /**
     * Names match case-insensitively, and expiresAtMs itself still counts as valid. A MENTION_ONLY
     * reference never authorizes any name.
     */
    boolean authorizesName(String candidate, long nowMs) {
        return allowedUse == AllowedUse.NAME && nowMs <= expiresAtMs && name.equalsIgnoreCase(candidate);
    }
}
