/*
 * Mallet pipe that turns a gene document plus a focus taxonomy id into one sequence instance. Gene
 * mentions are ordered by begin offset, and SpeciesInstanceTools builds a token and a label for
 * each one. The instance data becomes a TokenSequence, the target becomes a parallel
 * LabelSequence, and the name becomes the focus tax id.
 */
package de.alsavan.speciesassignment.mlcandidateranker;

import cc.mallet.pipe.Pipe;
import cc.mallet.types.Instance;
import cc.mallet.types.Label;
import cc.mallet.types.LabelAlphabet;
import cc.mallet.types.LabelSequence;
import cc.mallet.types.Token;
import cc.mallet.types.TokenSequence;

import de.alsavan.geneexpbase.genemodel.GeneDocument;
import de.alsavan.geneexpbase.genemodel.GeneMention;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;

public class Document2SpeciesTokenSequencePipe extends Pipe {

    private final SpeciesInstanceTools speciesInstanceTools;

    public Document2SpeciesTokenSequencePipe(SpeciesInstanceTools speciesInstanceTools) {
        // A single LabelAlphabet belongs to this pipe. It is passed to
        // createLabeledSpeciesCandidateToken for every mention and backs every LabelSequence, so
        // all instances piped here share one label indexing.
        setTargetAlphabet(new LabelAlphabet());
        this.speciesInstanceTools = speciesInstanceTools;
    }

    @Override
    public Instance pipe(Instance inst) {
        // In our case, the data object has to be a pair of the gene document and the focus species id.
        Pair<GeneDocument, String> docFocusTaxPair = (Pair<GeneDocument, String>) inst.getData();

        // Dismiss any pre-existing candidate set and provide a Mallet TokenSequence as the current data.
        List<GeneMention> sortedGenes = docFocusTaxPair.getLeft().getGenes().sorted(Comparator.comparingInt(GeneMention::getBegin)).collect(Collectors.toList());
        TokenSequence ts = new TokenSequence();
        // The label's entry is added rather than the Label object, which makes the sequence look
        // the entry up in this same target alphabet.
        LabelSequence ls = new LabelSequence(getTargetAlphabet());
        // One shared index keeps token i and label i aligned. A document without genes yields an
        // empty token sequence and an empty label sequence.
        for (int i = 0; i < sortedGenes.size(); i++) {
            final GeneMention gm = sortedGenes.get(i);
            Pair<Token, Label> labeledSpeciesCandidateToken = speciesInstanceTools.createLabeledSpeciesCandidateToken(gm, docFocusTaxPair.getRight(), (LabelAlphabet) getTargetAlphabet());
            ts.add(labeledSpeciesCandidateToken.getLeft());
            ls.add(labeledSpeciesCandidateToken.getRight().getEntry());
        }
        inst.setData(ts);
        inst.setTarget(ls);
        // The name is overwritten with the focus tax id, so afterwards the document is not
        // identified by the instance name.
        inst.setName(docFocusTaxPair.getRight());

        return inst;
    }
}
