/*
 * Resolves an enumeration tagging such as AJASCA into one name per listed element, reading the tag
 * string as a map of token indices. The elements are the first A+S* run, every J-prefixed middle
 * run, and the run after the final C or J. Each element becomes its own ResolvedCompositeGeneName
 * built from a subList view of the token list.
 */
package de.alsavan.genemapper.composites;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.tuple.Pair;

public class EnumerationResolver extends CompositePatternResolver {
    private final Pattern taggingPattern;
    private final Pattern enumerationPattern;

    public EnumerationResolver() {
        // Group 1 is the first element, group 2 the optional middle runs and group 6 the last
        // element; groups 3 to 5 only give the structure.
        taggingPattern = Pattern.compile("(A+S*)((J(A+S*))+)?(C|J)(A+S*)");
        enumerationPattern = Pattern.compile("A+S*");
    }

    @Override
    public String isEligible(String geneName) {
        // These are plain substring checks, so "or" inside a longer word also makes a name
        // eligible.
        return geneName.contains("and") || geneName.contains("or") || geneName.contains(",") ? getName() : null;
    }

    @Override
    public String matches(String tagging) {
        return taggingPattern.matcher(tagging).matches() ? getName() : null;
    }

    @Override
    public List<ResolvedCompositeGeneName> resolve(String originalMention, Pair<List<CompositeToken>, String> tokenizedMentionAndTagging) {
        final Matcher taggingPatternMatcher = taggingPattern.matcher(tokenizedMentionAndTagging.getRight());
        final boolean matches = taggingPatternMatcher.matches();
        assert matches && isEligible(originalMention) != null : "Passed a pattern for resolution that does not match a case handled by this class. Use 'matches()' first to check the eligibility of the entity text.";

        final List<ResolvedCompositeGeneName> resolvedMentions = new ArrayList<>();
        final List<CompositeToken> tokens = tokenizedMentionAndTagging.getLeft();
        final int firstElementEnd = taggingPatternMatcher.end(1);
        final List<List<CompositeToken>> enumerationTokens = new ArrayList<>();
        // Null when there are no middle elements, as in ACA, which then yields just two names.
        final String enumeration = taggingPatternMatcher.group(2);
        if (enumeration != null) {

            final Matcher enumerationMatcher = enumerationPattern.matcher(enumeration);
            while (enumerationMatcher.find()) {
                // Group 2 begins where group 1 ends, so its offsets are shifted by
                // firstElementEnd. For AJASCA, the run AS at 1 to 3 within group 2 maps to tokens
                // 2 and 3, next to tokens 0 and 5 for the first and last elements.
                enumerationTokens.add(tokens.subList(firstElementEnd + enumerationMatcher.start(), firstElementEnd + enumerationMatcher.end()));
            }
        }
        List<CompositeToken> firstElementTokens = tokens.subList(taggingPatternMatcher.start(1), firstElementEnd);
        List<CompositeToken> lastElementTokens = tokens.subList(taggingPatternMatcher.start(6), taggingPatternMatcher.end(6));
        resolvedMentions.add(new ResolvedCompositeGeneName(firstElementTokens, getClass()));
        enumerationTokens.stream().map(t -> new ResolvedCompositeGeneName(t, getClass())).forEach(resolvedMentions::add);
        resolvedMentions.add(new ResolvedCompositeGeneName(lastElementTokens, getClass()));
        return resolvedMentions;
    }

}
