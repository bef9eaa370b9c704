/*
 * Wraps a gene document with a multiset that counts, for each gold gene mention, the first entry
 * of its getIds() list; counting happens once in the constructor, so later changes to the
 * document's gold genes are not reflected.
 */
package de.alsavan.speciesassignment.evaluation;

import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;

import de.alsavan.geneexpbase.genemodel.GeneDocument;
import de.alsavan.geneexpbase.genemodel.GeneMention;

import java.util.Collection;
import java.util.Iterator;

public class SpeciesCountDocument {
    private final Multiset<String> taxCounts = HashMultiset.create();
    private final GeneDocument document;

    public SpeciesCountDocument(GeneDocument document) {
        this.document = document;
        countTaxIds(document);
    }

    public Multiset<String> getTaxCounts() {
        return taxCounts;
    }

    public int getCount(String taxId) {
        return taxCounts.count(taxId);
    }

    private void countTaxIds(GeneDocument document) {
        Iterator<GeneMention> gmIt = null;
            // If getGoldGenes() yields null, the exception is printed, the iterator stays null and
            // the counts remain empty.
            try {
            gmIt = document.getGoldGenes().values().stream().flatMap(Collection::stream).iterator();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        while (gmIt != null && gmIt.hasNext()) {
            GeneMention gm = gmIt.next();
            // A mention counts once per occurrence, so three mentions with the same first ID give
            // a count of 3.
            taxCounts.add(gm.getIds().get(0));
        }
    }

    public GeneDocument getDocument() {
        return document;
    }

    public String getId() {
        return document.getId();
    }

    @Override
    public String toString() {
        return getId();
    }
}
