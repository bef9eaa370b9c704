/*
 * Field names shared by the index queries and by stored-field reads during candidate retrieval.
 */
package de.alsavan.speciesassignment.candidateretrieval;

public class SimpleIndexFieldNames {
    public static final String TAX_ID = "tax_id";
    public static final String GENE_ID = "gene_id";
    public static final String NAMES_TOKENIZED = "names_tokenized";
    public static final String NAMES_EXACT = "names_exact";
}
