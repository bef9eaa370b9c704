package de.alsavan.genemapper.composites;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A gene name resolved from a composite mention: the tokens it consists of, the resolver that
 * found it and, for a long form, its acronym forms. Its offsets run from the begin of its first
 * to the end of its last token, relative to the mention text; tokens it skips, such as a bracketed
 * acronym, lie inside them.
 */
public class ResolvedCompositeGeneName extends ArrayList<CompositeToken> {
    private static final long serialVersionUID = 4301761120913560637L;

    private final Class<? extends CompositePatternResolver> resolutionComponent;
    private List<ResolvedCompositeGeneName> acronymForms;

    public ResolvedCompositeGeneName(Class<? extends CompositePatternResolver> resolutionComponent) {
        this.resolutionComponent = resolutionComponent;
    }

    /**
     * @param tokens The tokens of the name, copied into it.
     */
    public ResolvedCompositeGeneName(List<CompositeToken> tokens, Class<? extends CompositePatternResolver> resolutionComponent) {
        super(tokens);
        this.resolutionComponent = resolutionComponent;
    }

    public void addAcronymForm(ResolvedCompositeGeneName acronymForm) {
        if (acronymForms == null)
            acronymForms = new ArrayList<>();
        acronymForms.add(acronymForm);
    }

    /**
     * @return The acronym forms of this name, null if it has none.
     */
    public List<ResolvedCompositeGeneName> getAcronymForms() {
        return acronymForms;
    }

    /**
     * @return The tags of the tokens, one letter per token.
     */
    public String getTagging() {
        return stream().map(token -> String.valueOf(token.getTag())).collect(Collectors.joining());
    }

    public int getBegin() {
        return get(0).getBegin();
    }

    public int getEnd() {
        return get(size() - 1).getEnd();
    }

    public Class<? extends CompositePatternResolver> getResolutionComponent() {
        return resolutionComponent;
    }

    /**
     * @return The token texts, with a space after each token but the last that whitespace follows.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size(); i++) {
            sb.append(get(i).getText());
            if (i < size() - 1 && get(i).isRightWs())
                sb.append(' ');
        }
        return sb.toString();
    }
}
