package de.alsavan.genemapper.mappingcores;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.alsavan.geneexpbase.TermNormalizer;
import de.alsavan.geneexpbase.candidateretrieval.SynHit;
import de.alsavan.geneexpbase.configuration.Parameters;
import de.alsavan.geneexpbase.genemodel.GeneDocument;
import de.alsavan.geneexpbase.genemodel.GeneMention;
import de.alsavan.geneexpbase.genemodel.MentionMappingResult;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.NotImplementedException;
import org.apache.commons.lang3.Range;
import org.junit.jupiter.api.Test;

class DypsisCandidateRankerTest {

    private static GeneMention mention(GeneDocument document, SynHit candidate) {
        GeneMention gm = new GeneMention("p53", Range.between(0, 3), "d", GeneMention.GeneTagger.GOLD, document, new TermNormalizer());
        gm.setMentionMappingResult(new MentionMappingResult(gm));
        gm.getMentionMappingResult().tax2originalCandidates = Map.of("9606", List.of(candidate));
        return gm;
    }

    @Test
    void exactAndApproximateMatchesAreRankedByTheirOwnModels() {
        GeneDocument document = new GeneDocument("d", "p53", "");
        // The exact match model is one that can't rank, the approximate one keeps the order.
        Parameters parameters = Parameters.of("candidate_retrieval.ml.exactmatch.algorithm", "transformer", "candidate_retrieval.ml.approxmatch.algorithm", "lucene");
        DypsisCandidateRanker ranker = new DypsisCandidateRanker();
        assertThrows(NotImplementedException.class, () -> ranker.rank(document, mention(document, new SynHit("p 53", 1, "7157", null)), parameters));
        assertDoesNotThrow(() -> ranker.rank(document, mention(document, new SynHit("p 53 binding protein", 0.8, "4193", null)), parameters));
    }
}
