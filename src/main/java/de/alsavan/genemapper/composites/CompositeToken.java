package de.alsavan.genemapper.composites;

import java.io.Serializable;

/**
 * A token of a composite gene mention with its offsets relative to the mention text (end
 * exclusive), whether whitespace follows it and the composite tag the tagger gave it.
 */
public class CompositeToken implements Serializable {
    private static final long serialVersionUID = -3177650245123404622L;

    private final String text;
    private final int begin;
    private final int end;
    private boolean rightWs;
    private char tag;
    private boolean plural;

    public CompositeToken(String text, int begin, int end, boolean rightWs) {
        this.text = text;
        this.begin = begin;
        this.end = end;
        this.rightWs = rightWs;
    }

    public String getText() {
        return text;
    }

    public int getBegin() {
        return begin;
    }

    public int getEnd() {
        return end;
    }

    public boolean isRightWs() {
        return rightWs;
    }

    public void setRightWs(boolean rightWs) {
        this.rightWs = rightWs;
    }

    public char getTag() {
        return tag;
    }

    public void setTag(char tag) {
        this.tag = tag;
    }

    /**
     * @param plural Whether the token is a plural noun.
     */
    public void setPlural(boolean plural) {
        this.plural = plural;
    }

    @Override
    public String toString() {
        return text + "/" + tag;
    }
}
