package com.example.alexhorror.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ConfigRepairTest {
    @Test
    void strayQuotesAreStrippedAndOnlyApiKeysAreTouched() {
        // An unclosed quote is closed at the end of its line, and the next line is left as is;
        // single quotes become double.
        assertEquals("groq_api_key = \"abc\"\nother = x", ConfigRepair.quoteKeys("groq_api_key = \"abc\nother = x"));
        assertEquals("assembly_ai_api_key = \"abc\"", ConfigRepair.quoteKeys("assembly_ai_api_key = 'abc'"));
        assertEquals("groq_api_key = \"ok\"", ConfigRepair.quoteKeys("groq_api_key = \"ok\""));
    }

    @Test
    void aQuotedKeyWithATrailingCommentIsKept() {
        String line = "groq_api_key = \"abc\" # my key";
        // A closed quote followed by a comment needs no repair.
        assertEquals(line, ConfigRepair.quoteKeys(line));
    }
}
