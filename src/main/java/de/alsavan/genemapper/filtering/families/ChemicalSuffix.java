package de.alsavan.genemapper.filtering.families;

import de.alsavan.geneexpbase.genemodel.GeneMention;

import java.util.regex.Pattern;

import cc.mallet.pipe.Pipe;
import cc.mallet.types.Instance;
import cc.mallet.types.Token;

/**
 * Sets the feature CHEMICAL_SUFFIX to 1 if the text of the mention ("gm") ends in a suffix of
 * chemical names, e.g. "-ide", "-ate" or "-ol".
 */
public class ChemicalSuffix extends Pipe {
    private static final long serialVersionUID = -2146402738019512352L;
    private static final Pattern SUFFIX = Pattern.compile(".*\\p{L}{2}(ine|ide|ate|ite|ol|one|ane|ene|yne|yl|ium|ic acid)$", Pattern.CASE_INSENSITIVE);

    @Override
    public Instance pipe(Instance inst) {
        GeneMention gm = (GeneMention) inst.getProperty("gm");
        if (SUFFIX.matcher(gm.getText()).matches())
            ((Token) inst.getData()).setFeatureValue("CHEMICAL_SUFFIX", 1);
        return inst;
    }
}
