/*
 * Holds one proposed sign message with its origin, audience, grounding data and fallback lines.
 * The compact constructor fills defaults so later code reads no nulls except origin-derived or
 * grounding fields. chooseHighestPriority picks one candidate by origin priority.
 */
package com.example.alexhorror.sign;

import java.util.List;
import java.util.Optional;

record SignCandidate(
		SignOrigin origin,
		String intent,
		String audience,
		SignController.SignType signType,
		SignGroundingBrief groundingBrief,
		ObservedAlexEventContext observedEvent,
		String contextSummary,
		List<String> authoredFallbackLines,
		String fallbackSource,
		long validUntilMs,
		String trackingKey
) {
	/**
	 * Origin is the only required field because lane() and priority selection dereference it.
	 */
	SignCandidate {
		if (origin == null) {
			throw new IllegalArgumentException("Sign candidate origin is required");
		}
		intent = intent == null || intent.isBlank() ? "unknown_intent" : intent.trim();
		audience = audience == null || audience.isBlank() ? "one_player" : audience.trim();
		contextSummary = contextSummary == null ? "" : contextSummary.trim();
		signType = signType == null ? SignController.SignType.CHAT_RESPONSE : signType;
		authoredFallbackLines = authoredFallbackLines == null ? List.of() : List.copyOf(authoredFallbackLines);
		fallbackSource = fallbackSource == null || fallbackSource.isBlank() ? "none" : fallbackSource.trim();
		validUntilMs = Math.max(0L, validUntilMs);
		// Intent has already been defaulted here, so a blank key with a null intent becomes
		// "unknown_intent".
		trackingKey = trackingKey == null || trackingKey.isBlank() ? intent : trackingKey.trim();
	}

	SignLane lane() {
		return origin.lane();
	}

	FinalizedConversationTurn finalizedTurn() {
		return groundingBrief == null ? null : groundingBrief.finalizedTurn();
	}

	static Optional<SignCandidate> chooseHighestPriority(List<SignCandidate> candidates) {
		if (candidates == null || candidates.isEmpty()) {
			return Optional.empty();
		}
		// The lowest priority number wins. Null entries are skipped, so an all-null list also
		// yields empty.
		return candidates.stream()
				.filter(candidate -> candidate != null)
				.min((left, right) -> Integer.compare(left.origin().priority(), right.origin().priority()));
	}
}
