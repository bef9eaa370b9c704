/*
 * Mallet pipe that turns one gene mention and a tax id into a single labeled token instance
 * through SpeciesInstanceTools. The gene mention comes from the instance property "gm", and the
 * tax id comes from the right side of the data pair. The token becomes the data and its label
 * becomes the target. The token's occurrences and focusTaxId properties are copied onto the
 * instance.
 */
package de.alsavan.speciesassignment.mlcandidateranker;

import cc.mallet.pipe.Pipe;
import cc.mallet.types.Instance;
import cc.mallet.types.Label;
import cc.mallet.types.LabelAlphabet;
import cc.mallet.types.Token;

import de.alsavan.geneexpbase.genemodel.GeneMention;
import de.alsavan.geneexpbase.genemodel.GeneSpeciesOccurrence;

import java.util.Collection;

import org.apache.commons.lang3.tuple.Pair;

/**
 * <p>This class does not check whether the correct gold label is included in the candidates.</p>
 *
 */
public class SpeciesCandidates2TokenPipe extends Pipe {
    /**
     * Transient, so it is lost on serialization; the setter restores it before piping.
     */
    private transient SpeciesInstanceTools speciesInstanceTools;

    public void setSpeciesInstanceTools(SpeciesInstanceTools speciesInstanceTools) {
        this.speciesInstanceTools = speciesInstanceTools;
    }

    public SpeciesCandidates2TokenPipe(SpeciesInstanceTools speciesInstanceTools) {
        // Like the document pipe, this one owns a single LabelAlphabet that every created label is
        // looked up against.
        setTargetAlphabet(new LabelAlphabet());
        this.speciesInstanceTools = speciesInstanceTools;
    }

    @Override
    public Instance pipe(Instance inst) {
        // In our case, the data object has to be a pair of candidates and the corresponding gold label
        Pair<Collection<GeneSpeciesOccurrence>, String> occurrencesCandidateGold = (Pair<Collection<GeneSpeciesOccurrence>, String>) inst.getData();
        final GeneMention gm = (GeneMention) inst.getProperty("gm");
        // Only the pair's right-hand string and the instance's gm property are passed on; the
        // left-hand occurrence collection is not read here.
        Pair<Token, Label> labeledSpeciesCandidateToken = speciesInstanceTools.createLabeledSpeciesCandidateToken(gm, occurrencesCandidateGold.getRight(), (LabelAlphabet) getTargetAlphabet());
        inst.setData(labeledSpeciesCandidateToken.getLeft());
        inst.setTarget(labeledSpeciesCandidateToken.getRight());
        // Copying these token properties onto the instance lets later code read them from the
        // instance without unpacking the token.
        inst.setProperty("occurrences", labeledSpeciesCandidateToken.getLeft().getProperty("occurrences"));
        inst.setProperty("focusTaxId", labeledSpeciesCandidateToken.getLeft().getProperty("focusTaxId"));

        return inst;
    }
}
