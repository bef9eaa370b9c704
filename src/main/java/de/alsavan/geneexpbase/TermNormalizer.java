package de.alsavan.geneexpbase;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

/**
 * Normalizes gene names to lower-case tokens separated by single spaces. Tokens are split at
 * characters that are neither letters nor digits, between letters and digits and where a
 * lower-case letter is followed by an upper-case letter. Thus "IL-2 receptor" and "IL2 Receptor"
 * both give "il 2 receptor", while "NFkB" gives "nfk b" but its lower-cased form "nfkb" stays
 * "nfkb".
 */
public class TermNormalizer implements Serializable {
    private static final long serialVersionUID = 2245010262216442103L;

    public String normalize(String term) {
        String split = term.replaceAll("[^\\p{L}\\p{N}]+", " ")
                .replaceAll("(?<=\\p{L})(?=\\p{N})|(?<=\\p{N})(?=\\p{L})|(?<=\\p{Ll})(?=\\p{Lu})", " ");
        return StringUtils.normalizeSpace(split).toLowerCase();
    }
}
