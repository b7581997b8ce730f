/*
 * Splits text into sign lines for a caller that passes the width and line count. Every paragraph
 * ends with a line of its own, even an empty one, and the list is cut at maxLines.
 */
package com.example.alexhorror.sign;

import java.util.ArrayList;
import java.util.List;

/** Word wrap for sign text: '\n' starts a new line, a word too long for a line is cut. */
final class SignTextLayout {
    private SignTextLayout() {
    }

    static List<String> wrapLines(String text, int maxChars, int maxLines) {
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.strip().split("\\s+")) {
                // Example with maxChars 3: "abcdefgh" flushes any open line, adds "abc" and "def",
                // and carries "gh" on as an ordinary word; a word of exactly six characters leaves
                // nothing and is skipped.
                while (word.length() > maxChars) {
                    if (!line.isEmpty()) {
                        lines.add(line.toString());
                        line.setLength(0);
                    }
                    lines.add(word.substring(0, maxChars));
                    word = word.substring(maxChars);
                }
                if (word.isEmpty()) {
                    continue;
                }
                if (!line.isEmpty() && line.length() + 1 + word.length() > maxChars) {
                    lines.add(line.toString());
                    line.setLength(0);
                }
                if (!line.isEmpty()) {
                    line.append(' ');
                }
                line.append(word);
            }
            lines.add(line.toString());
        }
        // subList returns a view of the longer list, not a copy.
        return lines.size() > maxLines ? lines.subList(0, maxLines) : lines;
    }
}
