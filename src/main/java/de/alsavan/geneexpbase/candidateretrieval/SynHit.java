package de.alsavan.geneexpbase.candidateretrieval;

import java.io.Serializable;

/**
 * A candidate gene for a gene mention: the gene ID, the synonym of the gene that matched the
 * mention and the scores the candidate got on its way through retrieval and ranking.
 */
public class SynHit implements Serializable {
    private static final long serialVersionUID = -3180569463307187352L;
    private final String synonym;
    private final String id;
    private final String source;
    private double lexicalScore;
    private double contextualScore;
    private double overallScore;
    private float luceneScore;
    private String taxId;
    private boolean exactMatch;
    private boolean relevant;

    /**
     * @param synonym      The name of the candidate gene that matched the mention, may be null.
     * @param lexicalScore The string similarity of the synonym to the mention; a score of 1 marks
     *                     an exact match.
     * @param id           The gene ID.
     * @param source       Where the synonym comes from, e.g. the index field, may be null.
     */
    public SynHit(String synonym, double lexicalScore, String id, String source) {
        this.synonym = synonym;
        this.lexicalScore = lexicalScore;
        this.id = id;
        this.source = source;
        this.exactMatch = lexicalScore >= 1;
    }

    public String getSynonym() {
        return synonym;
    }

    public String getId() {
        return id;
    }

    public double getLexicalScore() {
        return lexicalScore;
    }

    /**
     * Changes the lexical score, e.g. after reranking; whether the hit is an exact match stays.
     */
    public void setLexicalScore(double lexicalScore) {
        this.lexicalScore = lexicalScore;
    }

    public double getContextualScore() {
        return contextualScore;
    }

    public void setContextualScore(double contextualScore) {
        this.contextualScore = contextualScore;
    }

    public double getOverallScore() {
        return overallScore;
    }

    public void setOverallScore(double overallScore) {
        this.overallScore = overallScore;
    }

    public float getLuceneScore() {
        return luceneScore;
    }

    public void setLuceneScore(float luceneScore) {
        this.luceneScore = luceneScore;
    }

    public String getTaxId() {
        return taxId;
    }

    public void setTaxId(String taxId) {
        this.taxId = taxId;
    }

    public boolean isExactMatch() {
        return exactMatch;
    }

    public void setExactMatch(boolean exactMatch) {
        this.exactMatch = exactMatch;
    }

    /**
     * @return True if the ID is a gold ID of the mention the hit is a candidate for; only known
     * where gold is known and the mapping has marked the hit.
     */
    public boolean isRelevant() {
        return relevant;
    }

    public void setRelevant(boolean relevant) {
        this.relevant = relevant;
    }

    @Override
    public String toString() {
        return id + " (" + synonym + ", tax " + taxId + ", lexical " + lexicalScore + ")";
    }
}
