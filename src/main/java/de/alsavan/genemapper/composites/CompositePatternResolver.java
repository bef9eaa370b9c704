package de.alsavan.genemapper.composites;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Resolves one kind of composite gene mention into its gene names. The tagging of a mention has
 * one letter per token: A for a name token, S for a specifier (number, Greek letter, ...), J for a
 * separator, C for a conjunction, B for an opening and E or F for a closing bracket.
 */
public abstract class CompositePatternResolver {
    private static final Pattern SPECIFIERS = Pattern.compile("S+");

    /**
     * A cheap test of the mention text.
     *
     * @return The name of this resolver if it might resolve the mention, null otherwise.
     */
    public abstract String isEligible(String geneName);

    /**
     * @return The name of this resolver if it resolves mentions of this tagging, null otherwise.
     */
    public abstract String matches(String tagging);

    /**
     * @param originalMention            The mention text.
     * @param tokenizedMentionAndTagging The tokens of the mention and their tagging, which {@link #matches(String)} accepted.
     * @return The names found in the mention, empty if the tokens don't make such a composite after all.
     */
    public abstract List<ResolvedCompositeGeneName> resolve(String originalMention, Pair<List<CompositeToken>, String> tokenizedMentionAndTagging);

    public String getName() {
        return getClass().getSimpleName();
    }

    /**
     * For taggings that begin with a full name (A+S+) and go on with specifiers alone (S+) between
     * separators: the full name, and for each later specifier group the full name whose last
     * specifier tokens, as many as the group has, are replaced by the group. "ERK1/2" gives ERK1
     * and ERK2, "IL-2/-4" gives IL-2 and IL-4, "HIF-1 alpha and beta" gives HIF-1 alpha and HIF-1 beta.
     */
    protected List<ResolvedCompositeGeneName> joinSpecifiersToStem(List<CompositeToken> tokens, String tagging) {
        final int nameEnd = tagging.indexOf('S');
        final Matcher specifiers = SPECIFIERS.matcher(tagging);
        specifiers.find(nameEnd);
        final int firstEnd = specifiers.end();
        final List<ResolvedCompositeGeneName> names = new ArrayList<>();
        names.add(new ResolvedCompositeGeneName(tokens.subList(0, firstEnd), getClass()));
        while (specifiers.find()) {
            final int stemEnd = Math.max(nameEnd, firstEnd - (specifiers.end() - specifiers.start()));
            final ResolvedCompositeGeneName name = new ResolvedCompositeGeneName(tokens.subList(0, stemEnd), getClass());
            name.addAll(tokens.subList(specifiers.start(), specifiers.end()));
            names.add(name);
        }
        return names;
    }
}
