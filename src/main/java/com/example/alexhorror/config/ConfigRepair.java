package com.example.alexhorror.config;

import com.electronwill.nightconfig.toml.TomlParser;
import com.example.alexhorror.AlexHorrorMod;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Repairs the mod's config {@code .toml} file, in two ways:
 *
 * <ol>
 *   <li><b>Unquoted API keys.</b> A value such as {@code groq_api_key = my key} written without
 *       quotes is wrapped in quotes automatically.</li>
 *   <li><b>Unreadable file.</b> If the file cannot be parsed at all, it is set aside (renamed to
 *       {@code *.broken-<timestamp>} next to it) so that a fresh one is made.</li>
 * </ol>
 */
public final class ConfigRepair {
    /** {@code key = value} lines for the two API keys. */
    private static final Pattern KEY_LINE = Pattern.compile(
            "^([ \\t]*(?:groq_api_key|assembly_ai_api_key)[ \\t]*=[ \\t]*)(.*?)[ \\t\\r]*$",
            Pattern.MULTILINE);

    private ConfigRepair() {
    }

    /** Checks {@code file} and repairs or sets it aside as needed. Never throws. */
    public static void repair(Path file) {
        try {
            if (!Files.isRegularFile(file)) {
                return;
            }
            String original = Files.readString(file, StandardCharsets.UTF_8);

            String fixed = quoteKeys(original);
            if (isReadable(fixed)) {
                if (!fixed.equals(original)) {
                    Files.writeString(file, fixed, StandardCharsets.UTF_8);
                    AlexHorrorMod.LOGGER.warn(
                            "[ConfigRepair] Added missing quotes around an API key in {}", file.getFileName());
                }
                return;
            }

            // The file still cannot be parsed: keep the original out of the way so a fresh one is made.
            String stamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss"));
            Path aside = file.resolveSibling(file.getFileName() + ".broken-" + stamp);
            Files.move(file, aside, StandardCopyOption.REPLACE_EXISTING);
            AlexHorrorMod.LOGGER.error(
                    "[ConfigRepair] {} could not be read, so it was moved to {} and a fresh one will be made",
                    file.getFileName(), aside.getFileName());
        } catch (Exception e) {
            AlexHorrorMod.LOGGER.warn("[ConfigRepair] Could not check {}", file, e);
        }
    }

    /** Wraps every unquoted API-key value in {@code "..."}. Leaves everything else untouched. */
    static String quoteKeys(String toml) {
        Matcher matcher = KEY_LINE.matcher(toml);
        StringBuilder out = new StringBuilder();
        while (matcher.find()) {
            String value = matcher.group(2);
            boolean alreadyQuoted = value.matches("\"[^\"]*\"([ \\t]*#.*)?");
            // A pasted key can come with stray quotes; strip them before re-quoting.
            String clean = alreadyQuoted ? value : "\"" + value.replace("\"", "")
                    .replace("'", "").strip() + "\"";
            matcher.appendReplacement(out, Matcher.quoteReplacement(
                    matcher.group(1).stripTrailing() + " " + clean));
        }
        matcher.appendTail(out);
        return out.toString();
    }

    /** Whether {@link TomlParser} accepts {@code toml}. */
    static boolean isReadable(String toml) {
        try {
            new TomlParser().parse(toml);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
