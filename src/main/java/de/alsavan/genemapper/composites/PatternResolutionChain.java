package de.alsavan.genemapper.composites;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Asks its resolvers in the given order. Eligibility and matching give the name of the first
 * resolver that is eligible or matches, respectively. A mention is resolved by the first resolver
 * that both matches its tagging and is eligible for its text, as the resolvers expect.
 */
public class PatternResolutionChain extends CompositePatternResolver {
    private final List<CompositePatternResolver> resolvers;

    public PatternResolutionChain(CompositePatternResolver... resolvers) {
        this.resolvers = List.of(resolvers);
    }

    @Override
    public String isEligible(String geneName) {
        return resolvers.stream().map(r -> r.isEligible(geneName)).filter(Objects::nonNull).findFirst().orElse(null);
    }

    @Override
    public String matches(String tagging) {
        return resolvers.stream().map(r -> r.matches(tagging)).filter(Objects::nonNull).findFirst().orElse(null);
    }

    /**
     * @return The names of the first resolver that matches and is eligible, empty if there is none.
     */
    @Override
    public List<ResolvedCompositeGeneName> resolve(String originalMention, Pair<List<CompositeToken>, String> tokenizedMentionAndTagging) {
        for (CompositePatternResolver resolver : resolvers) {
            if (resolver.matches(tokenizedMentionAndTagging.getRight()) != null && resolver.isEligible(originalMention) != null)
                return resolver.resolve(originalMention, tokenizedMentionAndTagging);
        }
        return Collections.emptyList();
    }
}
