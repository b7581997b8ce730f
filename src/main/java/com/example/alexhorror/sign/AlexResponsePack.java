/*
 * Holds one immutable response pack and normalizes it when built. Text keys and string sets are
 * trimmed and lower-cased, null or blank values fall back to defaults, and collections are copied
 * into unmodifiable sets and lists. permitsCategory then answers whether the pack enables a
 * reaction category.
 */
package com.example.alexhorror.sign;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

record AlexResponsePack(
	String id,
	String eventKey,
	String phase,
	ObservedAlexEventContext.Observability observability,
	Set<AlexEventReactionRouter.ReactionCategory> reactionCategories,
	Set<String> allowedMoves,
	Set<String> allowedVocabulary,
	Set<String> allowedFacts,
	SignThreatIntensityPolicy.ThreatLevel threatCeiling,
	List<String> fallbackLines,
	Set<String> bannedTemplates
) {
	/**
	 * A null or blank id, eventKey or phase becomes a fixed default, and a null threatCeiling
	 * becomes LOW, so these components are never null.
	 */
	AlexResponsePack {
		id = clean(id, "unknown_pack");
		eventKey = clean(eventKey, "theotheralex:unknown");
		phase = clean(phase, "*");
		reactionCategories = reactionCategories == null ? Set.of() : Set.copyOf(reactionCategories);
		allowedMoves = normalizeSet(allowedMoves);
		allowedVocabulary = normalizeSet(allowedVocabulary);
		allowedFacts = normalizeSet(allowedFacts);
		threatCeiling = threatCeiling == null ? SignThreatIntensityPolicy.ThreatLevel.LOW : threatCeiling;
		fallbackLines = fallbackLines == null ? List.of() : List.copyOf(fallbackLines);
		bannedTemplates = normalizeSet(bannedTemplates);
	}

	/**
	 * NONE is refused even if the pack lists it, and null returns false before contains is
	 * reached.
	 */
	boolean permitsCategory(AlexEventReactionRouter.ReactionCategory category) {
		return category != null
			&& category != AlexEventReactionRouter.ReactionCategory.NONE
			&& reactionCategories.contains(category);
	}

	private static String clean(String value, String fallback) {
		return value == null || value.isBlank() ? fallback : value.trim().toLowerCase(Locale.ROOT);
	}

	/**
	 * Null and blank entries are dropped, and entries that differ only in case or surrounding
	 * spaces collapse into one: {" Cave", "cave"} becomes {"cave"}.
	 */
	private static Set<String> normalizeSet(Set<String> values) {
		if (values == null || values.isEmpty()) {
			return Set.of();
		}
		HashSet<String> out = new HashSet<>();
		for (String value : values) {
			if (value != null && !value.isBlank()) {
				out.add(value.trim().toLowerCase(Locale.ROOT));
			}
		}
		return Set.copyOf(out);
	}
}
