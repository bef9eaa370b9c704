package de.alsavan.speciesassignment.mlcandidateranker;

import cc.mallet.pipe.Pipe;
import cc.mallet.pipe.SerialPipes;
import cc.mallet.pipe.Token2FeatureVector;
import cc.mallet.types.Instance;
import cc.mallet.types.InstanceList;
import cc.mallet.types.Label;
import cc.mallet.types.LabelAlphabet;
import cc.mallet.types.Token;

import de.alsavan.geneexpbase.configuration.Parameters;
import de.alsavan.geneexpbase.genemodel.GeneDocument;
import de.alsavan.geneexpbase.genemodel.GeneMention;
import de.alsavan.geneexpbase.genemodel.GeneSpeciesOccurrence;
import de.alsavan.speciesassignment.SpeciesAssignmentException;
import de.alsavan.speciesassignment.spi.SpeciesDocumentScoringService;
import de.alsavan.speciesassignment.spi.SynonymSpeciesCooccurrenceService;

import java.io.IOException;
import java.util.Collection;

import javax.inject.Inject;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Creates the instances of the learned species assignment with the scoring services: one
 * instance per gene mention and taxonomy ID of its taxonomy occurrences.
 */
public class SpeciesInstanceTools {
    private final SpeciesDocumentScoringService documentScoringService;
    private final SynonymSpeciesCooccurrenceService cooccurrenceService;

    @Inject
    public SpeciesInstanceTools(SpeciesDocumentScoringService documentScoringService, SynonymSpeciesCooccurrenceService cooccurrenceService) {
        this.documentScoringService = documentScoringService;
        this.cooccurrenceService = cooccurrenceService;
    }

    /**
     * Sets to each gene mention of the document the instances of its taxonomy occurrences, named
     * after the document and the mention's offsets, with the taxonomy ID as source.
     *
     * @param featurePipe The pipe of a trained model, or null for a new pipe built with the
     *                    parameters.
     * @return The instances of all mentions: the same objects the mentions hold.
     */
    public InstanceList createInstanceListsForMaxEntPerGeneMention(GeneDocument document, Pipe featurePipe, Parameters parameters) throws SpeciesAssignmentException {
        Pipe pipe = featurePipe != null ? featurePipe : createFeaturePipe(parameters);
        InstanceList documentInstances = new InstanceList(pipe);
        for (GeneMention gm : document.getGenesIterable()) {
            InstanceList instances = new InstanceList(pipe);
            for (String taxId : gm.getTaxonomyOccurrences().keySet()) {
                Instance instance = new Instance(Pair.of(gm.getTaxonomyOccurrences().get(taxId), taxId), null, document.getId() + ":" + gm.getBegin() + "-" + gm.getEnd(), taxId);
                instance.setProperty("gm", gm);
                instances.addThruPipe(instance);
            }
            gm.setInstances(instances);
            documentInstances.addAll(instances);
        }
        return documentInstances;
    }

    private Pipe createFeaturePipe(Parameters parameters) throws SpeciesAssignmentException {
        try {
            return new SerialPipes(new Pipe[]{new SpeciesCandidates2TokenPipe(this), new GeneCandidateSpeciesPipe(), new PosNGRamPipe(),
                    new SpeciesAPrioriScorePipe(parameters, documentScoringService, cooccurrenceService), new Token2FeatureVector()});
        } catch (IOException e) {
            throw new SpeciesAssignmentException(e);
        }
    }

    /**
     * Gives the services to the pipes of a deserialized feature pipe.
     */
    public void injectServices(Pipe pipe) {
        for (Pipe p : ((SerialPipes) pipe).pipes()) {
            if (p instanceof SpeciesAPrioriScorePipe) {
                ((SpeciesAPrioriScorePipe) p).setDocumentScoringService(documentScoringService);
                ((SpeciesAPrioriScorePipe) p).setSpeciesCooccurrenceService(cooccurrenceService);
            } else if (p instanceof SpeciesCandidates2TokenPipe) {
                ((SpeciesCandidates2TokenPipe) p).setSpeciesInstanceTools(this);
            }
        }
    }

    /**
     * @return A token for the gene mention and the focus taxonomy ID, with the properties "gm",
     * "focusTaxId" and "occurrences" and a feature per occurrence kind of the focus taxonomy ID,
     * and the label 1 if the focus taxonomy ID is a gold ID of the mention (of the document if its
     * gold has no offsets), else 0.
     */
    public Pair<Token, Label> createLabeledSpeciesCandidateToken(GeneMention gm, String focusTaxId, LabelAlphabet labelAlphabet) {
        Token token = new Token(gm.getText());
        Collection<GeneSpeciesOccurrence> occurrences = gm.getTaxonomyOccurrences().get(focusTaxId);
        token.setProperty("gm", gm);
        token.setProperty("focusTaxId", focusTaxId);
        token.setProperty("occurrences", occurrences);
        occurrences.forEach(occurrence -> token.setFeatureValue(occurrence.name(), 1));
        GeneDocument document = gm.getGeneDocument();
        boolean gold = document.isGoldHasOffsets() ? gm.getAllGoldTaxonomyIdsAsSet().contains(focusTaxId) : document.getGoldTaxonomyIds().contains(focusTaxId);
        return Pair.of(token, labelAlphabet.lookupLabel(gold ? 1F : 0F));
    }
}
