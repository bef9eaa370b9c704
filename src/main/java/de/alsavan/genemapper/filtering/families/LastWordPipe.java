package de.alsavan.genemapper.filtering.families;

import de.alsavan.geneexpbase.genemodel.GeneMention;

import org.apache.commons.lang3.StringUtils;

import cc.mallet.pipe.Pipe;
import cc.mallet.types.Instance;
import cc.mallet.types.Token;

/**
 * Sets the feature <tt>&lt;featureName&gt;=&lt;last word&gt;</tt> to 1, the last word being the
 * last token of the normalized text of the mention ("gm"), e.g. LASTWORD=receptor.
 */
public class LastWordPipe extends Pipe {
    private static final long serialVersionUID = -6232196540848003958L;
    private final String featureName;

    public LastWordPipe(String featureName) {
        this.featureName = featureName;
    }

    @Override
    public Instance pipe(Instance inst) {
        String text = ((GeneMention) inst.getProperty("gm")).getNormalizedText();
        ((Token) inst.getData()).setFeatureValue(featureName + "=" + StringUtils.substringAfterLast(" " + text, " "), 1);
        return inst;
    }
}
