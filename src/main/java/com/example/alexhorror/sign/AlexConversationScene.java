package com.example.alexhorror.sign;

/** What the player is doing while they talk to Alex, as the director sees it: context a reply may rest on. */
record AlexConversationScene(String directorFocus, boolean caveLike) {
}
