package de.alsavan.genemapper.composites;

import de.alsavan.geneexpbase.genemodel.GeneMention;
import de.alsavan.geneexpbase.genemodel.GeneName;
import de.alsavan.genemapper.Configuration;
import de.alsavan.genemapper.utils.GeneMapperException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.apache.commons.lang3.Range;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Finds and creates new gene mentions for pieces of composite gene mentions.
 * </p>
 */
public class GeneCompositeNameResolver {
    private static final Logger log = LoggerFactory.getLogger(GeneCompositeNameResolver.class);

    private final FlairCompositeMentionTagger compositeTagger;
    private final CompositePatternResolver patternResolver;

    @Inject
    public GeneCompositeNameResolver(FlairCompositeMentionTagger compositeTagger, Configuration configuration) throws GeneMapperException {
        this.compositeTagger = compositeTagger;

        // The resolvers are passed to the chain in this order.
        this.patternResolver = new PatternResolutionChain(
                new SlashDashAlternativePatternResolver(),
                new TwoPartedRangePatternResolver(),
                new NumberElipseEnumerationPatternResolver(),
                new EmbeddedAcronymPatternResolver(),
                new EnumerationResolver()
        );
    }

    /**
     * Identifies new gene mentions for the composite pieces in passed <tt>gm</tt>.
     *
     * @param gm    The gene mention to analyze.
     * @param print Whether to print the tagging
     */
    public List<GeneMention> resolve(GeneMention gm, boolean... print) throws GeneMapperException {
        try {
            List<GeneMention> identifiedGms = new ArrayList<>();
            String firstEligible;
            // 1st check for eligibility
            if ((firstEligible = patternResolver.isEligible(gm.getText())) != null) {
                // further checking and tagging necessary? -> ask the Flair bridge
                Pair<List<CompositeToken>, String> tagging = compositeTagger.tagGeneMention(gm.getText(), gm.getOffsets(), gm.getGeneDocument());
                // The tagging is corrected before matching, so both the patterns and the printed
                // output see the corrected form.
                tagging = correctTagging(tagging);
                if (print.length > 0 && print[0])
                    System.out.println("Tagging: " + tagging.getRight());
                String firstMatching;
                List<ResolvedCompositeGeneName> recognizedNames;
                if ((firstMatching = patternResolver.matches(tagging.getRight())) != null && (recognizedNames = patternResolver.resolve(gm.getText(), tagging)) != null) {
                    // This is only a warning; all names are still used.
                    if (recognizedNames.size() > 100)
                        log.warn("Gene name '{}' in document {} was resolved to over 100 new names. This might be unwanted behaviour.", gm.getText(), gm.getDocId());
                    try {
                        boolean isAtomic = false;
                        // Nested resolution runs only when isEligible and matches returned the
                        // same resolver name.
                        boolean sameComponentEligibleAndMatching = firstEligible.equals(firstMatching);
                        // Each pass replaces every name that matches again with its own
                        // resolution. isAtomic is reset for each element, so after a pass it
                        // reflects only the last element. The loop stops once that element did not
                        // resolve further or the list is empty.
                        while (sameComponentEligibleAndMatching && !isAtomic && !recognizedNames.isEmpty()) {
                            List<ResolvedCompositeGeneName> listWithInternallyResolvedComposits = new ArrayList<>();
                            for (int i = 0; i < recognizedNames.size(); i++) {
                                isAtomic = true;
                                ResolvedCompositeGeneName name = recognizedNames.get(i);
                                List<ResolvedCompositeGeneName> internalResolution;
                                // A resolved name serves as its own token list, paired with its
                                // tagging. Its text stands in for the original mention in the
                                // eligibility assertion.
                                if (name != null && patternResolver.matches(name.getTagging()) != null && !(internalResolution = patternResolver.resolve(name.toString(), new ImmutablePair<>(name, name.getTagging()))).isEmpty()) {
                                    listWithInternallyResolvedComposits.addAll(internalResolution);
                                    isAtomic = false;
                                } else {
                                    listWithInternallyResolvedComposits.add(name);
                                }
                            }
                            recognizedNames = listWithInternallyResolvedComposits;
                        }

                        recognizedNames = recognizedNames.stream().filter(Objects::nonNull).collect(Collectors.toList());
                        // The case with only one resolved name that is exactly the same as the original one does not need to be considered.
                        if (recognizedNames.size() > 1 || (recognizedNames.size() == 1 && recognizedNames.get(0).getAcronymForms() != null)) {
                            for (ResolvedCompositeGeneName resolvedGmName : recognizedNames) {
                                if (resolvedGmName == null)
                                    continue;
                                // Found a new gene mention in composite elements
                                final GeneMention identifiedGm = new GeneMention(gm);
                                // Resolved offsets are relative to the mention text. A mention
                                // beginning at 100 with a name spanning 0-5 yields 100-105.
                                identifiedGm.setOffsets(Range.between(gm.getBegin() + resolvedGmName.getBegin(), gm.getBegin() + resolvedGmName.getEnd()));
                                // There might be exisiting gold mentions for the original mention? Let's take those that match for the new one.
                                if (identifiedGm.hasGoldMentions()) {
                                    // Keeps only the gold mentions that overlap the new offsets.
                                    identifiedGm.setOverlappingGoldMentions(identifiedGm.getOverlappingGoldMentions().stream().filter(gold -> gold.getOffsets().isOverlappedBy(identifiedGm.getOffsets())).collect(Collectors.toList()));
                                }
                                identifiedGm.setText(resolvedGmName.toString());
                                identifiedGm.setTaxonomyId(gm.getTaxonomyId());
                                // Falls back to the first taxonomy id in the collection's
                                // iteration order.
                                if (identifiedGm.getTaxonomyId() == null && gm.getTaxonomyIds() != null && !gm.getTaxonomyIds().isEmpty())
                                    identifiedGm.setTaxonomyId(gm.getTaxonomyIds().iterator().next());
                                identifiedGm.setTaxonomyIds(gm.getTaxonomyIds());
                                // Add the acronym forms as alternative names of the new gene mention
                                List<ResolvedCompositeGeneName> acronymForms = resolvedGmName.getAcronymForms();
                                if (acronymForms != null) {
                                    acronymForms.forEach(acronymForm -> identifiedGm.getGeneName().addAlternative(new GeneName(acronymForm.toString(), identifiedGm.getNormalizer())));
                                }
                                identifiedGm.setCompositeResolver(resolvedGmName.getResolutionComponent().getCanonicalName());
                                identifiedGms.add(identifiedGm);
                            }
                        }
                    } catch (Throwable e) {
                        log.error("Composite resolution failed for {}. Tagging was: {}", gm, tagging);
                        throw new GeneMapperException(e);
                    }
                }
            }
            // Never returns an empty list; without new mentions, the original mention is returned
            // alone.
            return identifiedGms.isEmpty() ? Collections.singletonList(gm) : identifiedGms;
        } catch (IOException | InterruptedException e) {
            throw new GeneMapperException(e);
        }
    }

    /**
     * This method is there to correct for recognized special cases in
     * the Flair model used for resolution. I.e. it addresses those
     * occurring cases where the model generally performs incorrect
     * and where the general logic could be corrected easily.
     *
     * @param tagging The tagging in question.
     * @return A tagging equal to <tt>tagging</tt> or a modified version.
     */
    private Pair<List<CompositeToken>, String> correctTagging(Pair<List<CompositeToken>, String> tagging) {
        final String tags = tagging.getRight();
        final List<CompositeToken> tokens = tagging.getLeft();
        // Rule #1: the tagging SCAA is corrected to SCSA
        if (tags.equals("SCAA"))
            return new ImmutablePair<>(tokens, "SCSA");
        // Rule #2: ASAA+: dash-based pattern
        if (tags.matches("ASAA+")) {
            // ASAA+ guarantees at least four tags, so index 2 exists as long as tokens and tags
            // have equal length. For example, "ASAA" with "-" as the third token becomes "ASJA".
            String postSpecifierText = tokens.get(2).getText();
            if (postSpecifierText.equals("-"))
                return new ImmutablePair<>(tokens, tags.replace("SA", "SJ"));
        }

        // Rule #3: bracket tags on non-parenthesis tokens and A/S tags on parenthesis tokens are swapped pairwise
        if (tags.matches(".*[EFB].*")) {
            StringBuilder newTagging = new StringBuilder();
            // reversed[1] holds the first misplaced tag and reversed[0] the second. Nothing is
            // appended while one is pending; once both are set they are written in swapped order.
            // "BA" over tokens "a" and "(" becomes "AB". Tags between the two misplaced ones are
            // appended first, so "BxA" becomes "xAB".
            char[] reversed = new char[2];
            for (int i = 0; i < tags.length(); i++) {
                char tag = tags.charAt(i);
                CompositeToken token = tokens.get(i);
                // Matches exactly one bracket character: ( ) [ ] { } < >.
                boolean tokenIsParenthesis = token.getText().matches("[]\\[()<>}\\{]");
                if ((tag == 'E' || tag == 'F' || tag == 'B') && !tokenIsParenthesis) {
                    if (reversed[1] == 0) {
                        reversed[1] = tag;
                    } else
                        reversed[0] = tag;
                } else if ((tag == 'A' || tag == 'S') && tokenIsParenthesis) {
                    if (reversed[1] == 0) {
                        reversed[1] = tag;
                    } else
                        reversed[0] = tag;
                }
                if (reversed[0] == 0 && reversed[1] == 0) {
                    newTagging.append(tag);
                } else if (reversed[0] != 0 && reversed[1] != 0) {
                    newTagging.append(reversed[0]).append(reversed[1]);
                    reversed[1] = reversed[0] = 0;
                }
            }
            // With an odd number of misplaced tags, one stays pending and the result is shorter,
            // so the uncorrected tagging is kept.
            if (newTagging.length() == tags.length()) {
                return new ImmutablePair<>(tokens, newTagging.toString());
            }
        }
        return tagging;
    }

    public void shutdown() throws GeneMapperException {
        compositeTagger.shutdown();
    }

}
