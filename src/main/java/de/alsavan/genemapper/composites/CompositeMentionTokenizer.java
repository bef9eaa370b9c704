package de.alsavan.genemapper.composites;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * Splits a gene mention into the tokens the composite tagger tags: runs of letters, runs of digits
 * and every other character that is not whitespace on its own, e.g. "ERK1/2" into ERK, 1, / and 2
 * or "IL-2" into IL, - and 2.
 */
public class CompositeMentionTokenizer {

    public Stream<CompositeToken> tokenize(String mentionText) {
        List<CompositeToken> tokens = new ArrayList<>();
        int i = 0;
        while (i < mentionText.length()) {
            int codePoint = mentionText.codePointAt(i);
            int end = i + Character.charCount(codePoint);
            if (Character.isLetter(codePoint) || Character.isDigit(codePoint)) {
                boolean letters = Character.isLetter(codePoint);
                while (end < mentionText.length()) {
                    int next = mentionText.codePointAt(end);
                    if (letters ? !Character.isLetter(next) : !Character.isDigit(next))
                        break;
                    end += Character.charCount(next);
                }
            }
            if (!isSpace(codePoint)) {
                boolean rightWs = end < mentionText.length() && isSpace(mentionText.codePointAt(end));
                tokens.add(new CompositeToken(mentionText.substring(i, end), i, end, rightWs));
            }
            i = end;
        }
        return tokens.stream();
    }

    /**
     * Also no-break spaces separate tokens.
     */
    private static boolean isSpace(int codePoint) {
        return Character.isWhitespace(codePoint) || Character.isSpaceChar(codePoint);
    }
}
