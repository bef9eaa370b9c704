package de.alsavan.genemapper.filtering.families;

import de.alsavan.geneexpbase.genemodel.GeneMention;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import cc.mallet.pipe.Pipe;
import cc.mallet.types.Instance;
import cc.mallet.types.Token;

/**
 * Sets the feature TYPEHINT_FAMILY or TYPEHINT_DOMAIN to 1 if the normalized text of the mention
 * ("gm") contains a word that marks a gene family (e.g. "family", "receptors") or a protein domain
 * (e.g. "domain", "motif").
 */
public class MentionTypeHint extends Pipe {
    private static final long serialVersionUID = 7790451205468398452L;
    private static final Set<String> FAMILY_WORDS = Set.of("family", "families", "superfamily", "subfamily", "members", "genes", "proteins", "receptors", "kinases", "isoforms");
    private static final Set<String> DOMAIN_WORDS = Set.of("domain", "domains", "motif", "motifs", "region", "repeat", "repeats", "box", "finger", "site");

    @Override
    public Instance pipe(Instance inst) {
        List<String> words = Arrays.asList(((GeneMention) inst.getProperty("gm")).getNormalizedText().split(" "));
        Token token = (Token) inst.getData();
        if (words.stream().anyMatch(FAMILY_WORDS::contains))
            token.setFeatureValue("TYPEHINT_FAMILY", 1);
        if (words.stream().anyMatch(DOMAIN_WORDS::contains))
            token.setFeatureValue("TYPEHINT_DOMAIN", 1);
        return inst;
    }
}
