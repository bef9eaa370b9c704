package de.alsavan.speciesassignment.services;

import de.alsavan.geneexpbase.configuration.Parameters;
import de.alsavan.geneexpbase.genemodel.GeneDocument;
import de.alsavan.geneexpbase.genemodel.GeneMention;
import de.alsavan.speciesassignment.Configuration;
import de.alsavan.speciesassignment.SpeciesAssignmentRuntimeException;
import de.alsavan.speciesassignment.cooccurrence.SynonymSpeciesCoocurrenceCacheKey;
import de.alsavan.speciesassignment.spi.SynonymSpeciesCooccurrenceService;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * A priori scores from the synonym species occurrences file, read on the first lookup: gzip
 * compressed UTF-8 lines of synonym, taxonomy ID and the numbers of documents, MeSH headings and
 * sentences in which they occur together, separated by tabs. The score of a synonym and a taxon
 * is the sum of these numbers weighted by the document, MeSH and sentence scope weights of the
 * parameters. Synonyms are looked up in the form the gene candidates give them.
 * </p>
 */
public class SynonymSpeciesCooccurrenceServiceImpl implements SynonymSpeciesCooccurrenceService {
    private static final Logger log = LoggerFactory.getLogger(SynonymSpeciesCooccurrenceServiceImpl.class);
    private static final Comparator<Pair<String, Double>> BY_SCORE = Comparator.comparingDouble(Pair::getRight);
    private final File occurrencesFile;
    private final Map<SynonymSpeciesCoocurrenceCacheKey, Optional<Pair<String, Double>>> cache = new ConcurrentHashMap<>();
    /**
     * Synonym to taxonomy ID to the document, MeSH and sentence counts.
     */
    private volatile Map<String, Map<String, double[]>> occurrences;

    /**
     * @param occurrencesFile The synonym species occurrences file; if it does not exist, the
     *                        classpath resource of its path.
     */
    @Inject
    public SynonymSpeciesCooccurrenceServiceImpl(@Named("synonymSpeciesOccurrencesFile") File occurrencesFile) {
        this.occurrencesFile = occurrencesFile;
    }

    @Override
    public Set<Pair<String, Double>> getBestAPrioriTaxIdsForBestGeneCandidates(GeneMention gm, Object unused, Set<String> filterTaxIds, Parameters parameterMap) {
        return gm.getAllBestCandidateSynonyms().stream()
                .map(synonym -> getBestAPrioriTaxId(synonym, unused, filterTaxIds, parameterMap))
                .flatMap(Optional::stream)
                .sorted(BY_SCORE.reversed())
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /**
     * On equal scores the taxon read first wins.
     */
    @Override
    public Optional<Pair<String, Double>> getBestAPrioriTaxId(String synonym, Object unused, Set<String> filterTaxIds, Parameters parameterMap) {
        double docWeight = parameterMap.getDouble(Configuration.PARAM_SYNONYM_APRIORI_SERVICE_SCOPE_WEIGHT_DOCUMENT);
        double meshWeight = parameterMap.getDouble(Configuration.PARAM_SYNONYM_APRIORI_SERVICE_SCOPE_WEIGHT_MESH);
        double sentWeight = parameterMap.getDouble(Configuration.PARAM_SYNONYM_APRIORI_SERVICE_SCOPE_WEIGHT_SENTENCE);
        return cache.computeIfAbsent(new SynonymSpeciesCoocurrenceCacheKey(synonym, filterTaxIds, docWeight, meshWeight, sentWeight), key -> {
            Pair<String, Double> best = null;
            for (Map.Entry<String, double[]> taxCounts : getOccurrences().getOrDefault(synonym, Map.of()).entrySet()) {
                if (filterTaxIds == null || filterTaxIds.isEmpty() || filterTaxIds.contains(taxCounts.getKey())) {
                    double[] counts = taxCounts.getValue();
                    double score = docWeight * counts[0] + meshWeight * counts[1] + sentWeight * counts[2];
                    if (best == null || score > best.getRight())
                        best = Pair.of(taxCounts.getKey(), score);
                }
            }
            return Optional.ofNullable(best);
        });
    }

    @Override
    public Optional<Pair<String, Double>> getBestDocumentLevelAPrioriTaxId(GeneDocument document, Set<String> filterTaxIds, Parameters parameterMap) {
        return document.getGenes().flatMap(gm -> getBestAPrioriTaxIdsForBestGeneCandidates(gm, null, filterTaxIds, parameterMap).stream()).max(BY_SCORE);
    }

    private Map<String, Map<String, double[]>> getOccurrences() {
        if (occurrences == null) {
            synchronized (this) {
                if (occurrences == null)
                    occurrences = readOccurrences();
            }
        }
        return occurrences;
    }

    private Map<String, Map<String, double[]>> readOccurrences() {
        Map<String, Map<String, double[]>> synonymTaxCounts = new HashMap<>();
        try (BufferedReader br = DataFiles.getReader(occurrencesFile.getPath())) {
            String line;
            while ((line = br.readLine()) != null) {
                if (line.isBlank())
                    continue;
                String[] fields = line.split("\t");
                synonymTaxCounts.computeIfAbsent(fields[0], s -> new LinkedHashMap<>()).put(fields[1],
                        new double[]{Double.parseDouble(fields[2]), Double.parseDouble(fields[3]), Double.parseDouble(fields[4])});
            }
        } catch (IOException e) {
            throw new SpeciesAssignmentRuntimeException("Could not read the synonym species occurrences from " + occurrencesFile, e);
        }
        log.info("Read the species occurrences of {} synonyms from {}", synonymTaxCounts.size(), occurrencesFile);
        return synonymTaxCounts;
    }
}
