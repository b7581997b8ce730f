/*
 * Decides what text a sign gets from a model reply. A reply that passes SignGroundingValidator is
 * used trimmed. An error, a blank or NO_SIGN reply, or a validation failure falls back to the
 * candidate's authored lines. Each outcome is a Result whose status and reason record which path
 * was taken, and a missing candidate or brief is rejected before anything else.
 */
package com.example.alexhorror.sign;

import java.util.Collection;

final class SignTextResolver {
    private SignTextResolver() {
    }

    static Result resolveConversationText(
        SignCandidate candidate,
        String llmText,
        Throwable error,
        Collection<String> recentTexts
    ) {
        if (candidate == null || candidate.groundingBrief() == null) {
            return Result.rejected("no_candidate");
        }
        SignGroundingBrief brief = candidate.groundingBrief();

        // An error wins over any text, so llmText is ignored when both are given; the reason
        // carries only the exception's simple class name.
        if (error != null) {
            return fallback(candidate, recentTexts, "llm_error:" + error.getClass().getSimpleName());
        }
        if (llmText == null || llmText.isBlank() || SignGroundingValidator.NO_SIGN.equalsIgnoreCase(llmText.trim())) {
            return fallback(candidate, recentTexts, "llm_no_sign");
        }

        // A null rejection reason means the trimmed text passed; otherwise the reason gets the
        // llm_ prefix, which keeps it apart from the llm_error and llm_no_sign cases.
        String validationFailure = SignGroundingValidator.rejectionReason(llmText.trim(), brief);
        if (validationFailure == null) {
            return Result.llm(llmText.trim());
        }
        return fallback(candidate, recentTexts, "llm_" + validationFailure);
    }

    static Result fallback(SignCandidate candidate, Collection<String> recentTexts, String reason) {
        if (candidate == null || candidate.groundingBrief() == null) {
            return Result.rejected("no_candidate_fallback");
        }

        // Authored lines are tried in order, and the first one that is non-blank, not too close to
        // a recent text and validated wins; the validated text is returned rather than the raw
        // line.
        for (String line : candidate.authoredFallbackLines()) {
            if (line == null || line.isBlank()) {
                continue;
            }
            if (SignTextQuality.isResponseTooCloseToRecent(recentTexts, line)) {
                continue;
            }
            SignGroundingValidator.ValidationResult validation = SignGroundingValidator.validate(line, candidate.groundingBrief());
            if (validation.accepted()) {
                return Result.authored(validation.text(), reason);
            }
        }
        return Result.rejected("no_candidate_authored_fallback:" + (reason == null ? "unknown" : reason));
    }

    record Result(String text, String status, boolean fallbackUsed, String reason) {
        static Result llm(String text) {
            return new Result(text, "ACCEPTED", false, "");
        }

        static Result authored(String text, String reason) {
            return new Result(text, "AUTHORED_FALLBACK", true, reason == null ? "" : reason);
        }

        static Result rejected(String reason) {
            return new Result("", "REJECTED", false, reason == null ? "rejected" : reason);
        }

        boolean accepted() {
            return text != null && !text.isBlank();
        }
    }
}
