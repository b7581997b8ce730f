/*
 * Checks a generated sign line against a grounding brief and returns either an accepted, sanitized
 * copy or a rejection with a short reason code. validate first rejects a missing brief, NONE
 * response mode, blank input or a line that sanitizes to nothing. rejectionReason then runs four
 * checks in a fixed order: forbidden facts, source provenance, unsupported capitalized names, and
 * threat against the brief's ceiling. The first failing check gives the reason, so a line that
 * fails several reports only the earliest. Case-sensitive patterns run on the raw line, and
 * lowercase word lists run on the normalized text.
 */
package com.example.alexhorror.sign;

import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SignGroundingValidator {
	static final String NO_SIGN = "NO_SIGN";

	private static final Pattern UNSUPPORTED_PRODUCT_PATTERN = Pattern.compile("\\b(firefox|chrome|safari|edge|iphone|android|discord|youtube|tiktok)\\b");
	/**
	 * Matches capitalized tokens of three or more characters, so "Bob" is caught but "Al" is not.
	 */
	private static final Pattern NAMED_ENTITY_PATTERN = Pattern.compile("\\b[A-Z][a-zA-Z0-9_]{2,}\\b");
	/**
	 * Any two adjacent capitalized words count as a full name, so "Dark Forest" is rejected as a
	 * forbidden fact, not as a named entity.
	 */
	private static final Pattern FULL_NAME_PATTERN = Pattern.compile("\\b[A-Z][a-z]{2,15}\\s+[A-Z][a-z]{2,20}\\b");
	private static final Pattern EMAIL_PATTERN = Pattern.compile("\\b[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,}\\b", Pattern.CASE_INSENSITIVE);
	/**
	 * Needs at least nine characters from first digit to last, so short numbers like "12 34" pass.
	 */
	private static final Pattern PHONE_PATTERN = Pattern.compile("\\b(?:\\+?\\d[\\d .()\\-]{7,}\\d)\\b");
	private static final Pattern REAL_WORLD_SENSITIVE_PATTERN = Pattern.compile("\\b(address|street|avenue|city|country|school|college|university|work|job|phone|email|gmail|discord|mom|mother|dad|father|brother|sister|family|wife|husband|girlfriend|boyfriend)\\b");
	private static final Pattern VOICE_ONLY_CLAIM_PATTERN = Pattern.compile("\\b(i heard you|heard you say|you sounded|you said|say it again)\\b");
	private static final Pattern CHAT_ONLY_CLAIM_PATTERN = Pattern.compile("\\b(read what you wrote|you typed|you wrote|your message|in chat)\\b");

	private static final Set<String> ALLOWED_NAMES = Set.of("Alex", "Herobree");

	private SignGroundingValidator() {
	}

	static ValidationResult validate(String candidate, SignGroundingBrief brief) {
		if (brief == null || brief.responseMode() == SignResponseMode.NONE) {
			return ValidationResult.reject("no_grounding");
		}
		if (candidate == null || candidate.isBlank()) {
			return ValidationResult.reject("blank");
		}
		// Acceptance returns the sanitized form, not the caller's text, so callers must use the
		// result's text.
		String sanitized = SignTextQuality.sanitizeLlmResponse(candidate.trim());
		if (sanitized == null || sanitized.isBlank()) {
			return ValidationResult.reject("sanitize");
		}
		String reason = rejectionReason(sanitized, brief);
		return reason == null ? ValidationResult.accept(sanitized) : ValidationResult.reject(reason);
	}

	/**
	 * Returns null when the line passes every check, which validate maps to acceptance.
	 */
	static String rejectionReason(String line, SignGroundingBrief brief) {
		String normalized = SignTextQuality.normalizeForQuality(line);
		if (containsForbidden(line, normalized, brief)) {
			return "forbidden_fact";
		}
		if (violatesSourceProvenance(normalized, brief)) {
			return "source_provenance";
		}
		if (hasUnsupportedNamedEntity(line, brief)) {
			return "unsupported_named_entity";
		}
		// Runs last, so threat is only estimated for lines with no fact, provenance or name
		// problem.
		if (!brief.threatCeiling().allows(SignThreatIntensityPolicy.estimateLineThreat(line))) {
			return "threat_above_ceiling";
		}
		return null;
	}

	private static boolean containsForbidden(String line, String normalized, SignGroundingBrief brief) {
		String raw = line == null ? "" : line;
		if (FULL_NAME_PATTERN.matcher(raw).find()
			|| EMAIL_PATTERN.matcher(raw).find()
			|| PHONE_PATTERN.matcher(raw).find()
			|| REAL_WORLD_SENSITIVE_PATTERN.matcher(normalized).find()
			|| UNSUPPORTED_PRODUCT_PATTERN.matcher(normalized).find()) {
			return true;
		}
		for (String forbidden : brief.forbiddenFacts()) {
			// A fact such as "old_house" becomes "old house" and is matched as a substring. Blank
			// tokens are skipped because an empty string is contained in every line.
			String token = forbidden == null ? "" : forbidden.toLowerCase(Locale.ROOT).replace('_', ' ');
			if (!token.isBlank() && normalized.contains(token)) {
				return true;
			}
		}
		return false;
	}

	private static boolean violatesSourceProvenance(String normalized, SignGroundingBrief brief) {
		boolean voiceOnlyClaim = VOICE_ONLY_CLAIM_PATTERN.matcher(normalized).find();
		boolean chatOnlyClaim = CHAT_ONLY_CLAIM_PATTERN.matcher(normalized).find();
		if (brief.source() == FinalizedConversationTurn.Source.CHAT && voiceOnlyClaim) {
			return true;
		}
		if (brief.source() == FinalizedConversationTurn.Source.VOICE && chatOnlyClaim) {
			return true;
		}
		// Voice claims pass only for VOICE turns with independent response context. A chat claim
		// on a CHAT turn always passes, while a voice claim on a CHAT turn is caught at the first
		// check.
		return voiceOnlyClaim && (brief.source() != FinalizedConversationTurn.Source.VOICE || !brief.hasIndependentResponseContext());
	}

	private static boolean hasUnsupportedNamedEntity(String candidate, SignGroundingBrief brief) {
		Matcher matcher = NAMED_ENTITY_PATTERN.matcher(candidate);
		while (matcher.find()) {
			String name = matcher.group();
			// A sentence may start with an ordinary word in capitals; that alone does not make it a name.
			boolean startsSentence = candidate.substring(0, matcher.start()).matches("(?s)(.*[.!?])?\\s*");
			// Exact-case match on ALLOWED_NAMES, but lowercase lookup for concepts and stop words.
			if (ALLOWED_NAMES.contains(name)
				|| brief.allowedConcepts().contains(name.toLowerCase(Locale.ROOT))
				|| startsSentence && Nicknames.STOP_WORDS.contains(name.toLowerCase(Locale.ROOT))
				|| hasEntityProvenance(name, brief)) {
				continue;
			}
			return true;
		}
		return false;
	}

	private static boolean hasEntityProvenance(String name, SignGroundingBrief brief) {
		if (brief == null || brief.entityReferences().isEmpty()) {
			return false;
		}
		// One timestamp is shared by every reference check in this call.
		long nowMs = System.currentTimeMillis();
		for (ConversationEntityReference reference : brief.entityReferences()) {
			// A MENTION_ONLY reference never authorizes a name, even when authorizesName succeeds.
			if (reference.authorizesName(name, nowMs) && reference.allowedUse() != ConversationEntityReference.AllowedUse.MENTION_ONLY) {
				return true;
			}
		}
		return false;
	}

	record ValidationResult(boolean accepted, String text, String reason) {
		static ValidationResult accept(String text) {
			return new ValidationResult(true, text, "accepted");
		}

		static ValidationResult reject(String reason) {
			// Rejections carry empty text, so callers should test accepted rather than text.
			return new ValidationResult(false, "", reason);
		}
	}
}
