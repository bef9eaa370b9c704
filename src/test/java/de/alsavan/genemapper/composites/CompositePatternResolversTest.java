/*
 * Drives each composite pattern resolver directly on hand-written taggings. The text is tokenized,
 * each token gets the tag character at its position, and the resolver must accept the tagging
 * through matches. Only then does it turn the tokens and the tagging into resolved names. The
 * alternative, ellipsis and range resolvers are checked, along with a chain that picks among
 * resolvers and the offsets and trailing-whitespace flags of the tokenizer.
 */
package de.alsavan.genemapper.composites;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.junit.jupiter.api.Test;

/**
 * The pattern resolvers on given taggings, and the tokenizer.
 */
class CompositePatternResolversTest {

    /**
     * Tags are assigned by position, so the tagging needs at least one character per token, or
     * charAt throws. A null from matches fails the test before resolve is reached, so every case
     * here also checks that the resolver accepts its tagging.
     */
    private static List<ResolvedCompositeGeneName> resolve(CompositePatternResolver resolver, String text, String tagging) {
        List<CompositeToken> tokens = new CompositeMentionTokenizer().tokenize(text).collect(Collectors.toList());
        for (int i = 0; i < tokens.size(); i++)
            tokens.get(i).setTag(tagging.charAt(i));
        assertNotNull(resolver.matches(tagging), tagging);
        return resolver.resolve(text, new ImmutablePair<>(tokens, tagging));
    }

    private static List<String> names(CompositePatternResolver resolver, String text, String tagging) {
        return resolve(resolver, text, tagging).stream().map(ResolvedCompositeGeneName::toString).collect(Collectors.toList());
    }

    @Test
    void slashDashAlternativesReplaceAsManySpecifierTokens() {
        assertEquals(List.of("IL-2", "IL-4"), names(new SlashDashAlternativePatternResolver(), "IL-2/-4", "ASSJSS"));
        assertEquals(List.of("HIF-1", "HIF-2"), names(new SlashDashAlternativePatternResolver(), "HIF-1/2", "ASSJS"));
    }

    @Test
    void numberEllipsisSharesTheNameBeforeOrAfter() {
        NumberElipseEnumerationPatternResolver resolver = new NumberElipseEnumerationPatternResolver();
        assertEquals(List.of("HIF-1 alpha", "HIF-1 beta"), names(resolver, "HIF-1 alpha and beta", "ASSSCS"));
        assertEquals(List.of("alpha tubulin", "beta tubulin", "gamma tubulin"), names(resolver, "alpha, beta and gamma tubulin", "SJSCSA"));
    }

    @Test
    void twoPartedRangeFillsInTheNamesBetween() {
        TwoPartedRangePatternResolver resolver = new TwoPartedRangePatternResolver();
        // The middle name IL-2 does not occur in the text. The assertion below shows it carries
        // the span of the whole mention, 0 to 12, the length of "IL-1 to IL-3".
        List<ResolvedCompositeGeneName> range = resolve(resolver, "IL-1 to IL-3", "ASSJASS");
        assertEquals(List.of("IL-1", "IL-2", "IL-3"), range.stream().map(ResolvedCompositeGeneName::toString).collect(Collectors.toList()));
        assertEquals(List.of(0, 12), List.of(range.get(1).getBegin(), range.get(1).getEnd()));
        // Different names, a descending range, a slash instead of a range connector
        assertEquals(List.of(), resolve(resolver, "p53-MDM2", "ASJAS"));
        assertEquals(List.of(), resolve(resolver, "Hoxa5-Hoxa1", "ASJAS"));
        assertEquals(List.of(), resolve(resolver, "IL-1/IL-3", "ASSJASS"));
    }

    @Test
    void chainTakesTheFirstResolverThatMatchesAndIsEligible() {
        CompositePatternResolver chain = new PatternResolutionChain(new SlashDashAlternativePatternResolver(), new NumberElipseEnumerationPatternResolver(), new EnumerationResolver());
        // The slash/dash resolver matches ASJS, but there is no slash or dash
        assertEquals(NumberElipseEnumerationPatternResolver.class, resolve(chain, "Smad1, 5", "ASJS").get(0).getResolutionComponent());
        // Only the enumeration matches, but there is no "and", "or" or comma
        assertEquals(List.of(), resolve(chain, "Bcl2/Bax", "ASJA"));
    }

    @Test
    void tokensKeepTheirOffsetsAndFollowingWhitespace() {
        // Whitespace is no token of its own; it only sets the flag of the token before it and
        // shifts the offsets. For example, ")" ends at 13, the two spaces take 13 and 14, and
        // "and" starts at 15. Letters and digits are split apart, so TNFR1 gives TNFR and 1, and
        // p38 gives p and 38.
        String tokens = new CompositeMentionTokenizer().tokenize("TNF-α (TNFR1)  and\u00a0p38").map(t -> t.getText() + " " + t.getBegin() + "-" + t.getEnd() + (t.isRightWs() ? " ws" : "")).collect(Collectors.joining(", "));
        assertEquals("TNF 0-3, - 3-4, α 4-5 ws, ( 6-7, TNFR 7-11, 1 11-12, ) 12-13 ws, and 15-18 ws, p 19-20, 38 20-22", tokens);
    }
}
