/*
 * Splits a tagged mention into three parts: a leading name, the acronyms inside the span the class
 * comment describes as parenthesized, and a trailing rest. It returns one long form that carries
 * an acronym form per acronym. The tagging string holds one tag character per token, so every
 * regex match offset is also a token index. isEligible checks the raw text, matches checks the
 * whole tagging, and resolve expects both to have passed.
 */
package de.alsavan.genemapper.composites;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Case where a name is followed by one or more acronyms in parentheses and an optional rest of the name.
 * The long form is assembled from the name and the rest, each acronym together with the rest becomes
 * an acronym form of the long form.
 */
public class EmbeddedAcronymPatternResolver extends CompositePatternResolver {
    /**
     * Three groups: the A/S run before, the span from B up to the first E or F, and everything
     * after it.
     */
    private final Pattern pattern;
    private final Pattern enumPattern;

    public EmbeddedAcronymPatternResolver() {
        pattern = Pattern.compile("([AS]+)(B[^EF]*[EF])(.*)");
        // Splits the parenthesized part into its single acronyms
        enumPattern = Pattern.compile("[^JBEF]+");
    }

    @Override
    public String isEligible(String geneName) {
        return geneName.contains("(") && geneName.contains(")") ? getName() : null;
    }

    @Override
    public String matches(String tagging) {
        final Matcher m = pattern.matcher(tagging);
        return m.matches() ? getName() : null;
    }

    @Override
    public List<ResolvedCompositeGeneName> resolve(String originalMention, Pair<List<CompositeToken>, String> tokenizedMentionAndTagging) {
        final Matcher m = pattern.matcher(tokenizedMentionAndTagging.getRight());
        final boolean matches = m.matches();
        // The check runs only with assertions enabled; without them, a tagging that does not match
        // makes m.group throw IllegalStateException.
        assert matches && isEligible(originalMention) != null : "Passed a pattern for resolution that does not match a case handled by this class. Use 'matches()' first to check the eligibility of the entity text.";
        final String antecedentTagging = m.group(1);
        final String acronymTagging = m.group(2);
        final List<CompositeToken> tokens = tokenizedMentionAndTagging.getLeft();
        final List<CompositeToken> antecedent = IntStream.range(m.start(1), m.end(1)).mapToObj(tokens::get).collect(Collectors.toList());
        final List<List<CompositeToken>> acronyms = new ArrayList<>();
        final Matcher enumMatcher = enumPattern.matcher(acronymTagging);
        while (enumMatcher.find()) {
            // Acronym offsets are relative to group 2, so m.start(2) is added. For tagging
            // AABAJAEA, group 2 starts at token 2 and its runs sit at 1 and 3 within it, giving
            // tokens 3 and 5.
            final List<CompositeToken> acronym = IntStream.range(m.start(2) + enumMatcher.start(), m.start(2) + enumMatcher.end()).mapToObj(tokens::get).collect(Collectors.toList());
            acronyms.add(acronym);
        }
        final List<CompositeToken> rest = IntStream.range(m.start(3), m.end(3)).mapToObj(tokens::get).collect(Collectors.toList());
        final List<ResolvedCompositeGeneName> resolvedEnumerationMentions = new ArrayList<>(acronyms.size() + 1);
        // Only the long form goes into the returned list, built from tokens 0, 1 and 7 in that
        // example; each acronym plus the rest is attached to it as an acronym form.
        final ResolvedCompositeGeneName assembledLongForm = new ResolvedCompositeGeneName(getClass());

        assembledLongForm.addAll(antecedent);
        assembledLongForm.addAll(rest);
        resolvedEnumerationMentions.add(assembledLongForm);
        for (List<CompositeToken> acronym : acronyms) {
            final ResolvedCompositeGeneName assembledShortForm = new ResolvedCompositeGeneName(this.getClass());
            // Sets the flag on the shared token object itself, so the change also shows in the
            // token list that was passed in.
            acronym.get(acronym.size() - 1).setRightWs(true);
            assembledShortForm.addAll(acronym);
            assembledShortForm.addAll(rest);
            assembledLongForm.addAcronymForm(assembledShortForm);
        }
        return resolvedEnumerationMentions;
    }
}
