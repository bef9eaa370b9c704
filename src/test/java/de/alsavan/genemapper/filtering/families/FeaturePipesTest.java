/*
 * Runs each MALLET feature pipe of the family filter on one instance built from a gene mention and
 * a candidate, then reads back the numeric features the pipe put on the token. The instance
 * carries the candidate, the mention and the gene set as the properties sh, gm and gs. Finally,
 * all pipes chained in SerialPipes are serialized to check that they can be written.
 */
package de.alsavan.genemapper.filtering.families;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.alsavan.geneexpbase.TermNormalizer;
import de.alsavan.geneexpbase.candidateretrieval.SynHit;
import de.alsavan.geneexpbase.configuration.Parameters;
import de.alsavan.geneexpbase.genemodel.GeneMention;
import de.alsavan.geneexpbase.genemodel.GeneSet;

import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Range;
import org.junit.jupiter.api.Test;

import cc.mallet.pipe.Pipe;
import cc.mallet.pipe.SerialPipes;
import cc.mallet.types.Instance;
import cc.mallet.types.Token;
import cc.mallet.util.PropertyList;

class FeaturePipesTest {
    private static GeneMention mention(String text) {
        return new GeneMention(text, Range.between(0, text.length()), "doc", GeneMention.GeneTagger.GOLD, null, new TermNormalizer());
    }

    private static Map<String, Double> features(Pipe pipe, GeneMention gm, SynHit candidate, GeneSet gs) {
        // The data is a Token of the normalized mention text, the target is null, the name is a
        // fixed doc:0, and the source is the candidate id.
        Instance instance = new Instance(new Token(gm.getNormalizedText()), null, "doc:0", candidate.getId());
        instance.setProperty("sh", candidate);
        instance.setProperty("gm", gm);
        instance.setProperty("gs", gs);
        Token token = (Token) pipe.instanceFrom(instance).getData();
        Map<String, Double> features = new HashMap<>();
        // A pipe that adds nothing may leave the token without a feature list, so a null list
        // yields an empty map. Only numeric properties are collected.
        for (PropertyList.Iterator it = token.getFeatures() != null ? token.getFeatures().numericIterator() : null; it != null && it.hasNext(); ) {
            it.nextProperty();
            features.put(it.getKey(), it.getNumericValue());
        }
        return features;
    }

    @Test
    void eachPipeAddsItsFeatureForTheMentionAndAllSerialize() throws Exception {
        GeneMention family = mention("RAS protein family");
        family.getFamilyNames().add(new SynHit("ras family", 1, "FAM1", null));
        family.getFamilyNames().add(new SynHit("ras superfamily", 0.8, "FAM2", null));
        GeneMention withSpecifier = mention("TGF-beta");
        // The set holds the family mention and TGF-beta. For the family mention, the other member
        // has a specifier; for TGF-beta, the other member, the family mention, has none, so only
        // the first gets OTHER_HAS_SPECIFIER.
        GeneSet gs = new GeneSet(List.of(family, withSpecifier));
        SynHit candidate = new SynHit("ras p21 protein activator", 0.9, "5921", null);
        // All four family-match switches are on, so FamilyMatchPipe is expected to emit all four
        // features at once.
        Parameters parameters = Parameters.of("disambiguation.use_family_match_exact_feature", "true", "disambiguation.use_family_match_score_feature", "true",
                "disambiguation.use_family_match_rank_feature", "true", "disambiguation.use_family_match_fraction_feature", "true");

        assertEquals(Map.of("CHEMICAL_SUFFIX", 1d), features(new ChemicalSuffix(), mention("acetylcholine"), candidate, gs));
        assertEquals(Map.of(), features(new ChemicalSuffix(), mention("insulin"), candidate, gs));
        assertEquals(Map.of("TYPEHINT_FAMILY", 1d), features(new MentionTypeHint(), family, candidate, gs));
        assertEquals(Map.of("PROTEIN_SYMBOL", 1d), features(new ProteinSymbols(), mention("IL-2"), candidate, gs));
        assertEquals(Map.of(), features(new ProteinSymbols(), mention("Insulin"), candidate, gs));
        assertEquals(Map.of("FAMILY_SCORE", 1d), features(new FamilyGenegroupProbabilityPipe(), family, candidate, gs));
        assertEquals(Map.of("LASTWORD=family", 1d), features(new LastWordPipe("LASTWORD"), family, candidate, gs));
        assertEquals(Map.of("OTHER_HAS_SPECIFIER", 1d), features(new SpecifierDetectionPipe(), family, candidate, gs));
        assertEquals(Map.of(), features(new SpecifierDetectionPipe(), withSpecifier, candidate, gs));
        // The score feature is 1 minus the candidate's score of 0.9, that is 0.1.
        assertEquals(Map.of("FAMILY_MATCH_EXACT", 1d, "FAMILY_MATCH_SCORE", 1 - 0.9, "FAMILY_MATCH_RANK", 1d, "FAMILY_MATCH_FRACTION", 0.5),
                features(new FamilyMatchPipe(parameters), family, candidate, gs));
        // Writing to a null output stream discards the bytes and only checks that the chained
        // pipes serialize. Any field that is not serializable would throw NotSerializableException
        // here.
        new ObjectOutputStream(OutputStream.nullOutputStream()).writeObject(new SerialPipes(new Pipe[]{new ChemicalSuffix(), new MentionTypeHint(), new ProteinSymbols(),
                new FamilyGenegroupProbabilityPipe(), new LastWordPipe("LASTWORD"), new SpecifierDetectionPipe(), new FamilyMatchPipe(parameters)}));
    }
}
