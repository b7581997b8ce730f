/*
 * Formats one-line listening status strings as comma-separated key=value pairs. One form covers
 * the case of no ticket and the other an active ticket. Both end with the same backlog, cooldown,
 * intent and llm fields, so the two forms line up.
 */
package com.example.alexhorror.sign;

import java.util.Locale;

final class SignListeningDebugView {
	private SignListeningDebugView() {
	}

	static String noTicket(
		int approvedBacklog,
		long cooldownRemainingMs,
		String intentStatus,
		String llmStatus
	) {
		// String arguments are appended as given, so a null one prints as "null".
		return "ticket=none"
			+ ", approvedBacklog=" + approvedBacklog
			+ ", cooldownRemainingMs=" + cooldownRemainingMs
			+ ", intent=" + intentStatus
			+ ", llm=" + llmStatus;
	}

	static String activeTicket(
		String source,
		double relevanceScore,
		long ageMs,
		long expiresInMs,
		String intentBand,
		String intentReason,
		Double intentScore,
		Double intentThreshold,
		long intentReadyInMs,
		int approvedBacklog,
		long cooldownRemainingMs,
		String intentStatus,
		String llmStatus
	) {
		return "ticket=active"
			+ ", source=" + source
			+ ", relevance=" + formatDouble(relevanceScore)
			+ ", ageMs=" + ageMs
			+ ", expiresInMs=" + expiresInMs
			+ ", intentBand=" + intentBand
			+ ", intentReason=" + intentReason
			+ ", intentScore=" + formatOptionalDouble(intentScore)
			+ ", intentThreshold=" + formatOptionalDouble(intentThreshold)
			+ ", intentReadyInMs=" + intentReadyInMs
			+ ", approvedBacklog=" + approvedBacklog
			+ ", cooldownRemainingMs=" + cooldownRemainingMs
			+ ", intent=" + intentStatus
			+ ", llm=" + llmStatus;
	}

	/**
	 * Null scores print as n/a rather than as a number.
	 */
	private static String formatOptionalDouble(Double value) {
		return value == null ? "n/a" : formatDouble(value);
	}

	private static String formatDouble(double value) {
		// Locale.ROOT keeps a dot as the decimal mark whatever the server locale is, and 0.456
		// prints as 0.46.
		return String.format(Locale.ROOT, "%.2f", value);
	}
}
