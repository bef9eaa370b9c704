package de.alsavan.genemapper.composites;

import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Case of a name whose specifier has alternatives given after a slash or dash, e.g. "ERK1/2"
 * (ERK1 and ERK2) or "IL-2/-4" (IL-2 and IL-4). The tagging is a full name followed by specifier
 * groups, each after a separator: A+S+(JS+)+.
 */
public class SlashDashAlternativePatternResolver extends CompositePatternResolver {
    private final Pattern taggingPattern = Pattern.compile("A+S+(JS+)+");

    @Override
    public String isEligible(String geneName) {
        return geneName.contains("/") || geneName.contains("-") ? getName() : null;
    }

    @Override
    public String matches(String tagging) {
        return taggingPattern.matcher(tagging).matches() ? getName() : null;
    }

    @Override
    public List<ResolvedCompositeGeneName> resolve(String originalMention, Pair<List<CompositeToken>, String> tokenizedMentionAndTagging) {
        assert matches(tokenizedMentionAndTagging.getRight()) != null && isEligible(originalMention) != null : "Passed a pattern for resolution that does not match a case handled by this class. Use 'matches()' first to check the eligibility of the entity text.";
        return joinSpecifiersToStem(tokenizedMentionAndTagging.getLeft(), tokenizedMentionAndTagging.getRight());
    }
}
