package de.alsavan.genemapper.composites;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Case of a range given by its first and last name, joined by "-" or "to", e.g. "Hoxa1-Hoxa5"
 * (Hoxa1 to Hoxa5) or "IL-1 to IL-3" (IL-1, IL-2 and IL-3). Both names have the same name tokens
 * and specifiers that differ only in the last one, an integer; the tagging is A+S+JA+S+. The
 * names in between get a number token of their own, spanning the range in the mention text.
 */
public class TwoPartedRangePatternResolver extends CompositePatternResolver {
    private final Pattern taggingPattern = Pattern.compile("(A+S+)J(A+S+)");
    private final Pattern number = Pattern.compile("\\d{1,9}");

    @Override
    public String isEligible(String geneName) {
        return geneName.contains("-") || geneName.contains(" to ") ? getName() : null;
    }

    @Override
    public String matches(String tagging) {
        return taggingPattern.matcher(tagging).matches() ? getName() : null;
    }

    /**
     * @return All names of the range, empty if the two parts don't make an ascending range.
     */
    @Override
    public List<ResolvedCompositeGeneName> resolve(String originalMention, Pair<List<CompositeToken>, String> tokenizedMentionAndTagging) {
        final Matcher m = taggingPattern.matcher(tokenizedMentionAndTagging.getRight());
        final boolean matches = m.matches();
        assert matches && isEligible(originalMention) != null : "Passed a pattern for resolution that does not match a case handled by this class. Use 'matches()' first to check the eligibility of the entity text.";
        final List<CompositeToken> tokens = tokenizedMentionAndTagging.getLeft();
        final String connector = tokens.get(m.end(1)).getText();
        final List<CompositeToken> first = tokens.subList(m.start(1), m.end(1));
        final List<CompositeToken> last = tokens.subList(m.start(2), m.end(2));
        final CompositeToken from = first.get(first.size() - 1);
        final CompositeToken to = last.get(last.size() - 1);
        final boolean sameStem = texts(first.subList(0, first.size() - 1)).equals(texts(last.subList(0, last.size() - 1)));
        if (!(connector.equals("-") || connector.equalsIgnoreCase("to")) || !sameStem || !number.matcher(from.getText()).matches() || !number.matcher(to.getText()).matches())
            return Collections.emptyList();
        final int fromNumber = Integer.parseInt(from.getText());
        final int toNumber = Integer.parseInt(to.getText());
        if (fromNumber >= toNumber)
            return Collections.emptyList();
        final List<ResolvedCompositeGeneName> names = new ArrayList<>();
        names.add(new ResolvedCompositeGeneName(first, getClass()));
        for (int i = fromNumber + 1; i < toNumber; i++) {
            final ResolvedCompositeGeneName name = new ResolvedCompositeGeneName(first.subList(0, first.size() - 1), getClass());
            final CompositeToken numberToken = new CompositeToken(String.valueOf(i), from.getBegin(), to.getEnd(), false);
            numberToken.setTag(from.getTag());
            name.add(numberToken);
            names.add(name);
        }
        names.add(new ResolvedCompositeGeneName(last, getClass()));
        return names;
    }

    private static List<String> texts(List<CompositeToken> tokens) {
        return tokens.stream().map(CompositeToken::getText).collect(Collectors.toList());
    }
}
