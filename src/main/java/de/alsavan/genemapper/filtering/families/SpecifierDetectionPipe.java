package de.alsavan.genemapper.filtering.families;

import de.alsavan.geneexpbase.genemodel.GeneMention;
import de.alsavan.geneexpbase.genemodel.GeneSet;

import java.util.regex.Pattern;

import cc.mallet.pipe.Pipe;
import cc.mallet.types.Instance;
import cc.mallet.types.Token;

/**
 * Sets the feature OTHER_HAS_SPECIFIER to 1 if the mention ("gm") ends without a specifier while
 * another mention of its gene set ("gs") ends with one. A specifier is a number, a single letter,
 * a Roman numeral or a Greek letter name as last token of the normalized text, e.g. "il 2" or
 * "tgf beta".
 */
public class SpecifierDetectionPipe extends Pipe {
    private static final long serialVersionUID = 1839622091475146710L;
    private static final Pattern SPECIFIER = Pattern.compile("(.* )?(\\p{N}+|\\p{L}|i{1,3}|iv|vi{0,3}|ix|x|alpha|beta|gamma|delta|epsilon|kappa|lambda|sigma|theta|zeta)");

    @Override
    public Instance pipe(Instance inst) {
        GeneMention gm = (GeneMention) inst.getProperty("gm");
        GeneSet gs = (GeneSet) inst.getProperty("gs");
        if (gs != null && !hasSpecifier(gm) && gs.stream().anyMatch(other -> other != gm && hasSpecifier(other)))
            ((Token) inst.getData()).setFeatureValue("OTHER_HAS_SPECIFIER", 1);
        return inst;
    }

    private static boolean hasSpecifier(GeneMention gm) {
        return SPECIFIER.matcher(gm.getNormalizedText()).matches();
    }
}
