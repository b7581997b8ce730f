package com.example.alexhorror.sign;

import java.util.List;
import java.util.UUID;

/** One finished thing a player said, in chat or by voice, put together from its fragments. */
record FinalizedConversationTurn(UUID speakerId, Source source, String combinedText, List<String> fragments,
                                 List<UUID> fragmentIds, long startedAtMs, long lastFragmentAtMs, long turnId,
                                 double confidence) {
    enum Source {
        CHAT,
        VOICE
    }
}
