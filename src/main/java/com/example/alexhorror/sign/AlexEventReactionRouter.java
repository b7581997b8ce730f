package com.example.alexhorror.sign;

/** How a player reacts to something Alex did; a response pack lists the reactions its lines answer. */
final class AlexEventReactionRouter {
    enum ReactionCategory {
        NONE,
        ACKNOWLEDGEMENT,
        CONFUSION_QUESTION,
        ESCAPE_PLEA,
        FEAR_STARTLE
    }

    private AlexEventReactionRouter() {
    }
}
