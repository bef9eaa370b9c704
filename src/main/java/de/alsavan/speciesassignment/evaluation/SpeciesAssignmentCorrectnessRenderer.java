/*
 * Builds colour-wrapped one-line strings that describe a gene mention's assigned taxonomy IDs for
 * evaluation output, using the Color constants: green for a correct assignment, red for a wrong
 * one together with the correct IDs, and yellow when no correct candidate exists. Each method
 * joins ID collections with commas and ends with Color.RESET so following output is not coloured.
 */
package de.alsavan.speciesassignment.evaluation;

import de.alsavan.geneexpbase.candidateretrieval.CandidateRetrieval;
import de.alsavan.geneexpbase.candidateretrieval.QueryGenerator;
import de.alsavan.geneexpbase.candidateretrieval.SynHit;
import de.alsavan.geneexpbase.genemodel.GeneMention;
import de.alsavan.java.utilities.Color;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class SpeciesAssignmentCorrectnessRenderer {
    public static String renderCorrectTaxonomyGeneMention(GeneMention gm) {
        return Color.GREEN + gm.getText() + " [TaxId: " + gm.getTaxonomyIds().stream().collect(Collectors.joining(", "))
                + " (GeneId: " + gm.getAllGoldIdsAsList().stream().collect(Collectors.joining(", ")) + ")]" + Color.RESET;
    }

    public static String renderWrongTaxonomyGeneMention(GeneMention gm, CandidateRetrieval candidateRetrieval, QueryGenerator queryGenerator) {
        Set<String> correctTaxIds;
        // With mention-level gold offsets the correct IDs come straight from the gold annotation;
        // otherwise candidates are retrieved restricted to the document-level gold taxonomy IDs,
        // and only the tax IDs of exact-match hits count as correct.
        if (gm.getGeneDocument().isGoldHasOffsets())
            correctTaxIds = gm.getAllGoldTaxonomyIdsAsSet();
        else {
            List<SynHit> candidates = candidateRetrieval.getCandidates(gm, gm.getGeneDocument().getGoldTaxonomyIds(), queryGenerator);
            correctTaxIds = candidates.stream().filter(SynHit::isExactMatch).map(SynHit::getTaxId).collect(Collectors.toSet());
        }
        return Color.RED + gm.getText() + " [TaxId: " + gm.getTaxonomyIds().stream().collect(Collectors.joining(", "))
                + " | Correct: " + Color.CYAN + correctTaxIds.stream().collect(Collectors.joining(", ")) + " (GeneId: " + gm.getAllGoldIdsAsList().stream().collect(Collectors.joining(", ")) + ")" +
                Color.RED + "]" + Color.RESET;
    }

    /**
     * Variant needing no candidate retrieval: without mention offsets it prints the placeholder
     * "<doc level ids>" instead of computing the correct IDs.
     */
    public static String renderWrongTaxonomyGeneMention(GeneMention gm) {
        return Color.RED + gm.getText() + " [TaxId: " + gm.getTaxonomyIds().stream().collect(Collectors.joining(", "))
                + " | Correct: " + Color.CYAN + (gm.getGeneDocument().isGoldHasOffsets() ? String.join(", ", gm.getAllGoldTaxonomyIdsAsList()) : "<doc level ids>") +
                Color.RED + "]" + Color.RESET;
    }

    public static String renderNoCorrectCandidateTaxonomyGeneMention(GeneMention gm) {
        return Color.YELLOW + gm.getText() + " [TaxId: " + gm.getTaxonomyIds().stream().collect(Collectors.joining(", ")) +
                ", No correct candidate]" + Color.RESET;
    }
}
