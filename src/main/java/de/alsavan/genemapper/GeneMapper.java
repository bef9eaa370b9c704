package de.alsavan.genemapper;

import de.alsavan.geneexpbase.configuration.Parameters;
import de.alsavan.geneexpbase.genemodel.DocumentMappingResult;
import de.alsavan.geneexpbase.genemodel.GeneDocument;
import de.alsavan.genemapper.evaluation.tools.Stats;
import de.alsavan.genemapper.mappingcores.DypsisMappingCore;
import de.alsavan.genemapper.utils.GeneMapperException;
import de.alsavan.speciesassignment.GeneSpeciesAssigner;
import de.alsavan.speciesassignment.SpeciesAssignmentException;

import javax.inject.Inject;

/**
 * Maps the gene mentions of documents to gene IDs: assigns the species of the mentions, then lets
 * the mapping core find, rank and choose their candidates.
 */
public class GeneMapper {
    private final DypsisMappingCore mappingCore;
    private final GeneSpeciesAssigner speciesAssigner;

    @Inject
    public GeneMapper(DypsisMappingCore mappingCore, GeneSpeciesAssigner speciesAssigner) {
        this.mappingCore = mappingCore;
        this.speciesAssigner = speciesAssigner;
    }

    /**
     * Maps the mentions of the document, which is changed.
     *
     * @return The mapping results attached to the mentions.
     */
    public DocumentMappingResult map(GeneDocument document, Parameters parameters, Stats stats) throws GeneMapperException {
        try {
            speciesAssigner.assign(document, parameters);
        } catch (SpeciesAssignmentException e) {
            throw new GeneMapperException(e);
        }
        return mappingCore.map(document, parameters, stats);
    }

    public DypsisMappingCore getMappingCore() {
        return mappingCore;
    }

    /**
     * Drops a lexical ranking model loaded into the mapping core.
     */
    public void clearLexicalRankingModel() {
        mappingCore.clearLexicalRankingModel();
    }
}
