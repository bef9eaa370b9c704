/*
 * Removes species mentions whose whole text is a sex word from the title and text candidates, and
 * keeps on each gene mention only the taxonomy IDs that some other mention candidate carries.
 * filterAssignments builds that ID set itself, so its result does not depend on
 * filterSpeciesMentions having run first.
 */
package de.alsavan.speciesassignment.services;

import de.alsavan.geneexpbase.genemodel.GeneDocument;
import de.alsavan.geneexpbase.genemodel.GeneMention;
import de.alsavan.geneexpbase.genemodel.SpeciesMention;
import de.alsavan.speciesassignment.spi.SpeciesAssignmentFilter;

import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Filters species mentions that name a sex rather than an organism, such as "male" or "Females".
 */
public class SpeciesAssignmentFilterImpl implements SpeciesAssignmentFilter {

    private static boolean namesNoOrganism(SpeciesMention sm) {
        // Matches the whole lowercased text, so "Male" and "females" match but "female mice" does
        // not.
        return sm.getText().toLowerCase().matches("(fe)?males?");
    }

    @Override
    public void filterSpeciesMentions(GeneDocument document) {
        document.getSpecies().getTitleCandidates().values().removeIf(SpeciesAssignmentFilterImpl::namesNoOrganism);
        document.getSpecies().getTextCandidates().values().removeIf(SpeciesAssignmentFilterImpl::namesNoOrganism);
    }

    @Override
    public void filterAssignments(GeneDocument document) {
        Set<String> organismTaxIds = document.getSpecies().getAllMentionCandidates().values().stream()
                .filter(Predicate.not(SpeciesAssignmentFilterImpl::namesNoOrganism))
                .map(SpeciesMention::getTaxId).collect(Collectors.toSet());
        for (GeneMention gm : document.getGenesIterable()) {
            // Removing a key through the multimap's key set drops all of its occurrences, so an ID
            // named only by "males" disappears.
            gm.getTaxonomyOccurrences().keySet().retainAll(organismTaxIds);
            gm.getTaxonomyCandidates().retainAll(organismTaxIds);
        }
    }
}
