/*
 * Writes a text report for one evaluation run. It picks mention-wise or document-wise micro
 * metrics and names the file after the HPO instance and the chosen metric value. For each document
 * it then writes the document's colored scores, the sorted gold and predicted ID sets with their
 * differences, and the document's inspection text. That text is rendered through the correctness
 * function and one renderer per correctness class. The seven constructor functions decide how
 * correctness is judged and how IDs are extracted and printed. Each document is reset after it is
 * written, so printInspectionFile clears the predictions of the documents passed to it.
 */
package de.alsavan.geneexpbase.hpo;

import com.google.common.collect.Sets;

import de.alsavan.evaluation.entities.EntityEvaluationResult;
import de.alsavan.evaluation.entities.EvaluationMode;
import de.alsavan.geneexpbase.candidateretrieval.CandidateRetrieval;
import de.alsavan.geneexpbase.candidateretrieval.QueryGenerator;
import de.alsavan.geneexpbase.genemodel.GeneDocument;
import de.alsavan.geneexpbase.genemodel.GeneMention;
import de.alsavan.java.utilities.Color;
import de.alsavan.java.utilities.FileUtilities;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class InspectionFilePrinter {
    private final Function<GeneMention, GeneDocument.MentionCorrectness> correctnessFunction;
    private final Function<GeneMention, String> correctIdRenderer;
    private final Function<GeneMention, String> wrongIdRenderer;
    private final Function<GeneMention, String> fpRenderer;
    private final Function<GeneMention, Stream<String>> geneMentionGoldIdFunction;
    private final Function<GeneDocument, Stream<String>> documentGoldIdFunction;
    private final Function<GeneMention, Stream<String>> predictedIdFunction;

    public InspectionFilePrinter(Function<GeneMention, GeneDocument.MentionCorrectness> correctnessFunction, Function<GeneMention, String> correctIdRenderer, Function<GeneMention, String> wrongIdRenderer, Function<GeneMention, String> fpRenderer, Function<GeneMention, Stream<String>> geneMentionGoldIdFunction, Function<GeneDocument, Stream<String>> documentGoldIdFunction, Function<GeneMention, Stream<String>> predictedIdFunction) {
        this.correctnessFunction = correctnessFunction;
        this.correctIdRenderer = correctIdRenderer;
        this.wrongIdRenderer = wrongIdRenderer;
        this.fpRenderer = fpRenderer;
        this.geneMentionGoldIdFunction = geneMentionGoldIdFunction;
        this.documentGoldIdFunction = documentGoldIdFunction;
        this.predictedIdFunction = predictedIdFunction;
    }

    /**
     * Scores below 0.4 are red, scores from 0.4 up to 0.6 are magenta, and all others are green;
     * e.g. 0.55 gives magenta and 0.6 gives green. NaN fails both comparisons and so also comes
     * out green.
     */
    public static Color getHighlightColor(double score) {
        if (score < .4)
            return Color.RED;
        else if (score < .6)
            return Color.MAGENTA;
        return Color.GREEN;
    }

    /**
     * Every gene gets fresh empty ID and taxonomy lists, so the predictions written for this
     * document are gone afterwards.
     */
    private static void resetDocument(GeneDocument d) {
        d.reset();
        d.getGenes().forEach(gm -> {
            gm.setIds(new ArrayList<>());
            gm.setTaxonomyIds(new ArrayList<>());
        });
        // reset d so that state correct everything else still has species
        d.addState(GeneDocument.State.GENES_SELECTED);
        d.addState(GeneDocument.State.SPECIES_MENTIONS_SET);
        d.addState(GeneDocument.State.REFERENCE_SPECIES_ADDED);
    }

    public void printInspectionFile(EntityEvaluationResult result, String idType, HpoRoute.Metric fileNameMetric, HpoInstance hpoInstance, List<GeneDocument> documents, CandidateRetrieval candidateRetrievalForInspections, QueryGenerator queryGenerator) {

        Function<EntityEvaluationResult, Double> r;
        Function<EntityEvaluationResult, Double> p;
        Function<EntityEvaluationResult, Double> f;
        // Any evaluation mode other than MENTION falls back to the document-wise micro accessors.
        if (result.getEvaluationMode() == EvaluationMode.MENTION) {
            r = EntityEvaluationResult::getMicroRecallMentionWise;
            p = EntityEvaluationResult::getMicroPrecisionMentionWise;
            f = EntityEvaluationResult::getMicroFMeasureMentionWise;
        } else {
            r = EntityEvaluationResult::getMicroRecallDocWise;
            p = EntityEvaluationResult::getMicroPrecisionDocWise;
            f = EntityEvaluationResult::getMicroFMeasureDocWise;
        }
        double overallF = f.apply(result);
        double fileMetricValue;
        // The rejection and NDCG variants map onto plain recall, precision or F. An unsupported
        // metric throws before any directory or file is created.
        switch (fileNameMetric) {
            case RECALL:
            case RECALL_REJECTION:
            case NDCG:
            case MAX_RECALL:
                fileMetricValue = r.apply(result);
                break;
            case PRECISION:
            case PRECISION_REJECTION:
                fileMetricValue = p.apply(result);
                break;
            case F:
            case F_REJECTION:
                fileMetricValue = f.apply(result);
                break;
            default:
                throw new IllegalArgumentException("Unsupported file name metric: " + fileNameMetric);
        }
        DecimalFormat df = new DecimalFormat("0.##");
        // The path is relative to the working directory. With a metric value of 0.8567 the name
        // ends in "-0.86.txt", and a value of 1.0 gives "-1.txt" because "0.##" drops trailing
        // zeros.
        File output = Path.of("inspectionfiles-" + idType, hpoInstance.toString() + "-" + df.format(fileMetricValue) + ".txt").toFile();
        // The path always has a directory component, so getParentFile is not null here.
        if (!output.getParentFile().exists())
            output.getParentFile().mkdirs();
        Function<GeneDocument, Set<String>> goldWithOffsetIdFunction = d -> d.getGoldGenes().values().stream().flatMap(Collection::stream).flatMap(geneMentionGoldIdFunction).sorted().collect(Collectors.toCollection(LinkedHashSet::new));
        Function<GeneDocument, Set<String>> goldNoOffsetIdFunction = d -> documentGoldIdFunction.apply(d).sorted().collect(Collectors.toCollection(LinkedHashSet::new));
        // With offsets, the gold IDs come from every gold mention in every entry of getGoldGenes;
        // otherwise they come from the document-level function. Both are sorted into a
        // LinkedHashSet, which removes duplicates and keeps alphabetical order for printing.
        Function<GeneDocument, Set<String>> goldIdFunction = d -> d.isGoldHasOffsets() ? goldWithOffsetIdFunction.apply(d) : goldNoOffsetIdFunction.apply(d);
        // Picks the renderer for a mention by its correctness class; mentions judged CANT_FIND are
        // printed with fpRenderer.
        Map<GeneDocument.MentionCorrectness, Function<GeneMention, String>> renderMap = Map.of(GeneDocument.MentionCorrectness.CORRECT_ID, correctIdRenderer, GeneDocument.MentionCorrectness.WRONG_ID, wrongIdRenderer, GeneDocument.MentionCorrectness.CANT_FIND, fpRenderer);


        try (BufferedWriter bw = FileUtilities.getWriterToFile(output)) {
            bw.write("Instance: " + hpoInstance);
            bw.newLine();
            bw.write(String.format("Overall score [R/P/F]: %s%.2f, %.2f, %.2f%s", Color.RED, r.apply(result), p.apply(result), overallF, Color.RESET));
            bw.newLine();
            bw.newLine();

            for (GeneDocument d : documents) {
                double rd = result.getRecall(d.getId());
                double pd = result.getPrecision(d.getId());
                double fd = result.getFMeasure(d.getId());
                Color rcol = getHighlightColor(rd);
                Color pcol = getHighlightColor(pd);
                Color fcol = getHighlightColor(fd);
                // Explicit argument indexes put each color (arguments 2 to 4) right before its
                // value (arguments 5 to 7). E.g. a recall of 0.35 is written as RED followed by
                // "0.35", and the line ends with RESET.
                bw.write(String.format("%s [R/P/F]: %2$s%5$.2f, %3$s%6$.2f, %4$s%7$.2f%8$s", d.getId(), rcol, pcol, fcol, rd, pd, fd, Color.RESET));
                bw.newLine();

                Set<String> goldIds = goldIdFunction.apply(d);
                // Only non-rejected genes count as predictions, sorted the same way as the gold
                // IDs so the two lines can be compared by eye.
                Set<String> predictedIds = d.getNonRejectedGenes().flatMap(predictedIdFunction).sorted().collect(Collectors.toCollection(LinkedHashSet::new));
                // Sets.difference returns views that iterate in the order of the first set, so
                // both lists print sorted. E.g. gold {1, 2} and predicted {2, 3} give missing "1"
                // and wrong "3".
                Set<String> fps = Sets.difference(predictedIds, goldIds);
                Set<String> fns = Sets.difference(goldIds, predictedIds);
                bw.write("Gold tax IDs in doc: " + goldIds.stream().collect(Collectors.joining(" ")));
                bw.newLine();
                bw.write("Predicted IDs in doc: " + predictedIds.stream().collect(Collectors.joining(" ")));
                bw.newLine();
                bw.write("Missing IDs doclevel: " + fns.stream().collect(Collectors.joining(", ")));
                bw.newLine();
                bw.write("Wrong IDs doclevel: " + fps.stream().collect(Collectors.joining(", ")));
                bw.newLine();
                // Must run before resetDocument, because the inspection text is built from the
                // predictions that the reset clears.
                String inspectionText = d.getInspectionText(correctnessFunction, renderMap);
                bw.write(inspectionText);
                bw.newLine();
                bw.newLine();
                resetDocument(d);
            }
        } catch (IOException e) {
            // An IOException ends the loop, so documents after the failing one are not reset, and
            // the method still returns normally.
            e.printStackTrace();
        }
    }
}
