package de.alsavan.genemapper.filtering.families;

import de.alsavan.geneexpbase.genemodel.GeneMention;

import java.util.regex.Pattern;

import cc.mallet.pipe.Pipe;
import cc.mallet.types.Instance;
import cc.mallet.types.Token;

/**
 * Sets the feature PROTEIN_SYMBOL to 1 if the text of the mention ("gm") looks like a gene or
 * protein symbol: one word of at most 10 characters that begins with a letter and holds a digit
 * or at least two upper-case letters, e.g. "p53", "TNF" or "IL-2".
 */
public class ProteinSymbols extends Pipe {
    private static final long serialVersionUID = -4319806145312046270L;
    private static final Pattern SYMBOL = Pattern.compile("(?=\\p{L}[\\p{L}\\p{N}-]{0,9}$)(?=.*(\\p{N}|\\p{Lu}.*\\p{Lu})).*");

    @Override
    public Instance pipe(Instance inst) {
        GeneMention gm = (GeneMention) inst.getProperty("gm");
        if (SYMBOL.matcher(gm.getText()).matches())
            ((Token) inst.getData()).setFeatureValue("PROTEIN_SYMBOL", 1);
        return inst;
    }
}
