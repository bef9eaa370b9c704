package de.alsavan.genemapper.evaluation;

import de.alsavan.geneexpbase.candidateretrieval.CandidateRetrieval;
import de.alsavan.geneexpbase.candidateretrieval.QueryGenerator;
import de.alsavan.geneexpbase.candidateretrieval.SynHit;
import de.alsavan.geneexpbase.genemodel.GeneMention;
import de.alsavan.java.utilities.Color;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Builds one colored console line per gene mention, by gene ID: green for correct, red for a
 * wrong ID, yellow when no correct candidate exists. The rejection renderers color the same
 * three cases of rejection. Every string ends with Color.RESET so the color does not carry into
 * following output.
 */
public class GeneIdCorrectnessRenderer {
    public static String renderCorrectIdGeneMention(GeneMention gm) {
        return Color.GREEN + gm.getText() + " [GeneId: " + mappedIds(gm) + " (Gold: " + String.join(", ", gm.getAllGoldIdsAsList()) + ")]" + Color.RESET;
    }

    public static String renderWrongIdGeneMention(GeneMention gm, CandidateRetrieval candidateRetrieval, QueryGenerator queryGenerator) {
        Collection<String> correctIds;
        // With mention-level gold offsets the mention's own gold IDs are shown. Otherwise only
        // document-level gold IDs exist, so the correct IDs are the candidates of the mention
        // among them.
        if (gm.getGeneDocument().isGoldHasOffsets()) {
            correctIds = gm.getAllGoldIdsAsList();
        } else {
            Collection<String> documentGoldIds = gm.getGeneDocument().getGoldIds();
            // An empty gene ID filter would not restrict the candidates.
            List<SynHit> candidates = documentGoldIds.isEmpty() ? List.of() : candidateRetrieval.getCandidates(gm, documentGoldIds, null, queryGenerator);
            correctIds = candidates.stream().map(SynHit::getId).distinct().collect(Collectors.toList());
        }
        return Color.RED + gm.getText() + " [GeneId: " + mappedIds(gm) + " | Correct: " + Color.CYAN + String.join(", ", correctIds) + Color.RED + "]" + Color.RESET;
    }

    public static String renderNoCorrectCandidateIdGeneMention(GeneMention gm) {
        return Color.YELLOW + gm.getText() + " [GeneId: " + mappedIds(gm) + ", No correct candidate]" + Color.RESET;
    }

    /**
     * The mention was rejected without gold or kept with gold.
     */
    public static String renderCorrectRejection(GeneMention gm) {
        return Color.GREEN + gm.getText() + " [" + rejectionState(gm) + "]" + Color.RESET;
    }

    /**
     * The mention has no gold but was kept.
     */
    public static String renderMissedRejection(GeneMention gm) {
        return Color.RED + gm.getText() + " [" + rejectionState(gm) + "]" + Color.RESET;
    }

    /**
     * The mention was rejected although it has gold.
     */
    public static String renderIncorrectRejection(GeneMention gm) {
        return Color.YELLOW + gm.getText() + " [" + rejectionState(gm) + "]" + Color.RESET;
    }

    private static String rejectionState(GeneMention gm) {
        return (gm.isRejected() ? "Rejected" : "Kept, GeneId: " + mappedIds(gm)) + " | Gold: " + String.join(", ", gm.getAllGoldIdsAsList());
    }

    private static String mappedIds(GeneMention gm) {
        return gm.getMappedIds().collect(Collectors.joining(", "));
    }
}
