package de.alsavan.genemapper.composites;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Case of an enumeration in which only one element is a full name and the others are specifiers
 * that share its name. The full name comes first, as in "Smad1, 5 and 8" (Smad1, Smad5 and
 * Smad8), tagging A+S+(JS+)*(C|J)S+, or last, as in "alpha and beta tubulin" (alpha tubulin and
 * beta tubulin), tagging S+(JS+)*(C|J)S+A+.
 */
public class NumberElipseEnumerationPatternResolver extends CompositePatternResolver {
    private final Pattern nameFirstPattern = Pattern.compile("A+S+(JS+)*[CJ]S+");
    private final Pattern nameLastPattern = Pattern.compile("S+(JS+)*[CJ]S+(A+)");
    private final Pattern specifiersPattern = Pattern.compile("S+");

    @Override
    public String isEligible(String geneName) {
        return geneName.contains("and") || geneName.contains("or") || geneName.contains(",") ? getName() : null;
    }

    @Override
    public String matches(String tagging) {
        return nameFirstPattern.matcher(tagging).matches() || nameLastPattern.matcher(tagging).matches() ? getName() : null;
    }

    @Override
    public List<ResolvedCompositeGeneName> resolve(String originalMention, Pair<List<CompositeToken>, String> tokenizedMentionAndTagging) {
        assert matches(tokenizedMentionAndTagging.getRight()) != null && isEligible(originalMention) != null : "Passed a pattern for resolution that does not match a case handled by this class. Use 'matches()' first to check the eligibility of the entity text.";
        final String tagging = tokenizedMentionAndTagging.getRight();
        final List<CompositeToken> tokens = tokenizedMentionAndTagging.getLeft();
        final Matcher nameLast = nameLastPattern.matcher(tagging);
        if (!nameLast.matches())
            return joinSpecifiersToStem(tokens, tagging);
        // Each specifier group before the name, followed by the name
        final List<CompositeToken> name = tokens.subList(nameLast.start(2), nameLast.end(2));
        // The name follows each group as it follows the last one, e.g. "tubulin" follows "alpha," as "gamma ".
        final boolean wsBeforeName = tokens.get(nameLast.start(2) - 1).isRightWs();
        final List<ResolvedCompositeGeneName> names = new ArrayList<>();
        final Matcher specifiers = specifiersPattern.matcher(tagging.substring(0, nameLast.start(2)));
        while (specifiers.find()) {
            final ResolvedCompositeGeneName resolved = new ResolvedCompositeGeneName(tokens.subList(specifiers.start(), specifiers.end() - 1), getClass());
            final CompositeToken groupEnd = tokens.get(specifiers.end() - 1);
            // A copy, since the token is shared with the mention's token list
            final CompositeToken groupEndBeforeName = new CompositeToken(groupEnd.getText(), groupEnd.getBegin(), groupEnd.getEnd(), wsBeforeName);
            groupEndBeforeName.setTag(groupEnd.getTag());
            resolved.add(groupEndBeforeName);
            resolved.addAll(name);
            names.add(resolved);
        }
        return names;
    }
}
