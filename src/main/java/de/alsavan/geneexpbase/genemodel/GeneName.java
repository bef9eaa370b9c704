package de.alsavan.geneexpbase.genemodel;

import de.alsavan.geneexpbase.TermNormalizer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The name of a gene mention together with the normalizer that gives its normalized form and
 * alternative names (e.g. acronym forms) of the same mention. Names are equal when their texts
 * are equal; normalizer and alternatives play no part in equality.
 */
public class GeneName implements Serializable {
    private static final long serialVersionUID = 6059818466124185032L;
    private final String text;
    private final TermNormalizer normalizer;
    final List<GeneName> alternatives = new ArrayList<>();

    public GeneName(String text, TermNormalizer normalizer) {
        this.text = text;
        this.normalizer = normalizer;
    }

    public String getText() {
        return text;
    }

    public String getNormalizedText() {
        return normalizer.normalize(text);
    }

    public TermNormalizer getNormalizer() {
        return normalizer;
    }

    public void addAlternative(GeneName alternative) {
        alternatives.add(alternative);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return Objects.equals(text, ((GeneName) o).text);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(text);
    }

    @Override
    public String toString() {
        return text;
    }
}
