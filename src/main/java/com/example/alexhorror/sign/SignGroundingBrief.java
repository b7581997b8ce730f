/*
 * Holds everything a sign reply is grounded on for one request. The compact constructor replaces
 * null fields with defaults, so readers need fewer null checks. The sets become unmodifiable
 * copies. The turn, event, scene, response pack and target player id may still be null, and source
 * and hasIndependentResponseContext check for that.
 */
package com.example.alexhorror.sign;

import java.util.Set;
import java.util.UUID;

record SignGroundingBrief(
	SignResponseMode responseMode,
	String reason,
	FinalizedConversationTurn finalizedTurn,
	ObservedAlexEventContext selectedObservedEvent,
	AlexConversationScene scene,
	Set<String> allowedFacts,
	Set<String> allowedConcepts,
	Set<ConversationEntityReference> entityReferences,
	Set<String> forbiddenFacts,
	SignThreatIntensityPolicy.ThreatLevel threatCeiling,
	AlexResponsePack responsePack,
	String responsePackSource,
	UUID targetPlayerId,
	boolean immediate,
	String groundedFallback,
	long requestTurnId
) {
	SignGroundingBrief {
		responseMode = responseMode == null ? SignResponseMode.NONE : responseMode;
		reason = reason == null ? "" : reason;
		// Set.copyOf gives an unmodifiable copy and throws on a null element, so later changes to
		// the caller's set do not reach the brief.
		allowedFacts = allowedFacts == null ? Set.of() : Set.copyOf(allowedFacts);
		allowedConcepts = allowedConcepts == null ? Set.of() : Set.copyOf(allowedConcepts);
		entityReferences = entityReferences == null ? Set.of() : Set.copyOf(entityReferences);
		forbiddenFacts = forbiddenFacts == null ? Set.of() : Set.copyOf(forbiddenFacts);
		threatCeiling = threatCeiling == null ? SignThreatIntensityPolicy.ThreatLevel.LOW : threatCeiling;
		// A null or blank source becomes "none". Fallback text is trimmed, and null becomes empty.
		responsePackSource = responsePackSource == null || responsePackSource.isBlank() ? "none" : responsePackSource;
		groundedFallback = groundedFallback == null ? "" : groundedFallback.trim();
	}

	FinalizedConversationTurn.Source source() {
		// A missing turn and a turn with no source both count as CHAT.
		return finalizedTurn == null || finalizedTurn.source() == null ? FinalizedConversationTurn.Source.CHAT : finalizedTurn.source();
	}

	/**
	 * True when there is an observed event or a scene, whatever the finalized turn holds.
	 */
	boolean hasIndependentResponseContext() {
		return selectedObservedEvent != null || scene != null;
	}
}
