package de.alsavan.speciesassignment.services;

import de.alsavan.geneexpbase.configuration.Parameters;
import de.alsavan.geneexpbase.genemodel.GeneDocument;
import de.alsavan.geneexpbase.genemodel.SpeciesCandidates;
import de.alsavan.geneexpbase.genemodel.SpeciesMention;
import de.alsavan.speciesassignment.spi.SpeciesDocumentScoringService;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Scores the species of a document like the GNormPlus species assignment: the frequency of the
 * taxon divided by <tt>species_assignment.tax_frequency_norm</tt>, plus
 * <tt>species_assignment.weights.title</tt> per title mention and
 * <tt>species_assignment.weights.text</tt> per further text mention. Human-indicating viruses count
 * as human.
 * </p>
 * <p>
 * The taxon frequencies are read once from the tax frequency file: UTF-8 lines of taxonomy ID and
 * frequency, separated by a tab.
 * </p>
 */
public class SpeciesDocumentScoringServiceImpl implements SpeciesDocumentScoringService {
    private static final Logger log = LoggerFactory.getLogger(SpeciesDocumentScoringServiceImpl.class);
    /**
     * HIV-1, HIV-2 and HIV: viruses whose mention implies a human host.
     */
    private static final Set<String> HUMAN_INDICATING_VIRUS_TAX_IDS = Set.of("11676", "11709", "12721");
    private final Map<String, Double> taxFrequencies = new HashMap<>();

    /**
     * @param taxFrequencyFileLocation The tax frequency file, a file relative to the working
     *                                 directory or else a classpath resource.
     */
    @Inject
    public SpeciesDocumentScoringServiceImpl(String taxFrequencyFileLocation) throws IOException {
        try (BufferedReader br = DataFiles.getReader(taxFrequencyFileLocation)) {
            String line;
            while ((line = br.readLine()) != null) {
                if (line.isBlank())
                    continue;
                String[] taxIdAndFrequency = line.split("\t");
                taxFrequencies.put(taxIdAndFrequency[0], Double.parseDouble(taxIdAndFrequency[1]));
            }
        }
        log.info("Read the frequencies of {} taxa from {}", taxFrequencies.size(), taxFrequencyFileLocation);
    }

    /**
     * Each title mention also counts as a text mention; it is scored as a title mention only. The
     * document's species candidates stay as they are.
     */
    @Override
    public Map<String, Double> computeTaxDocScores(GeneDocument document, Parameters parameterMap) {
        double titleWeight = parameterMap.getDouble("species_assignment.weights.title");
        double textWeight = parameterMap.getDouble("species_assignment.weights.text");
        double taxFrequencyNorm = parameterMap.getDouble("species_assignment.tax_frequency_norm");
        SpeciesCandidates speciesMentions = document.getSpecies();
        Collection<SpeciesMention> titleSpeciesMentions = speciesMentions.getTitleCandidates().values();
        List<SpeciesMention> textSpeciesMentions = new ArrayList<>(speciesMentions.getTextCandidates().values());
        titleSpeciesMentions.forEach(textSpeciesMentions::remove);

        Map<String, Double> taxDocScores = new HashMap<>();
        Stream.concat(titleSpeciesMentions.stream(), textSpeciesMentions.stream()).map(sm -> virusToHuman(sm.getTaxId()))
                .forEach(taxId -> taxDocScores.putIfAbsent(taxId, getTaxFrequency(taxId) / taxFrequencyNorm));
        titleSpeciesMentions.forEach(sm -> taxDocScores.merge(virusToHuman(sm.getTaxId()), titleWeight, Double::sum));
        textSpeciesMentions.forEach(sm -> taxDocScores.merge(virusToHuman(sm.getTaxId()), textWeight, Double::sum));

        if (taxDocScores.isEmpty())
            taxDocScores.put("9606", 1.0);
        return taxDocScores;
    }

    private String virusToHuman(String taxId) {
        return humanIndicatingVirusTaxIdsContain(taxId) ? "9606" : taxId;
    }

    @Override
    public double getTaxFrequency(String taxId) {
        return taxFrequencies.getOrDefault(taxId, 0d);
    }

    @Override
    public boolean humanIndicatingVirusTaxIdsContain(String taxId) {
        return HUMAN_INDICATING_VIRUS_TAX_IDS.contains(taxId);
    }
}
