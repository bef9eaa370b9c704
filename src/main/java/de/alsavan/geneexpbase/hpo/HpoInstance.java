package de.alsavan.geneexpbase.hpo;

import de.alsavan.geneexpbase.data.DocumentSourceFiles;

/**
 * A corpus of an optimization route or, with a split, an optimization instance named
 * <tt>&lt;corpus&gt;-&lt;subcorpus&gt;-&lt;split&gt;</tt>, e.g. <tt>deca-all-testsplit-0</tt> or
 * <tt>speciescustom-all-dev</tt>. The instance info is what the client sent along with the name.
 */
public class HpoInstance {
    private final String corpus;
    private final String subcorpus;
    private final DocumentSourceFiles sourceFiles;
    private final SplitType splitType;
    private final int splitNumber;
    private final String instanceInfo;

    public HpoInstance(String corpus, String subcorpus, DocumentSourceFiles sourceFiles) {
        this(corpus, subcorpus, sourceFiles, null, -1, null);
    }

    private HpoInstance(String corpus, String subcorpus, DocumentSourceFiles sourceFiles, SplitType splitType, int splitNumber, String instanceInfo) {
        this.corpus = corpus;
        this.subcorpus = subcorpus;
        this.sourceFiles = sourceFiles;
        this.splitType = splitType;
        this.splitNumber = splitNumber;
        this.instanceInfo = instanceInfo;
    }

    /**
     * @param split <tt>trainsplit-&lt;n&gt;</tt>, <tt>testsplit-&lt;n&gt;</tt> or <tt>dev</tt>.
     * @return The instance of this corpus for the split.
     * @throws IllegalArgumentException If the split has another form.
     */
    public HpoInstance forSplit(String split, String instanceInfo) {
        if (split.equals("dev"))
            return new HpoInstance(corpus, subcorpus, sourceFiles, SplitType.DEV, -1, instanceInfo);
        if (split.matches("(train|test)split-[0-9]+"))
            return new HpoInstance(corpus, subcorpus, sourceFiles, split.startsWith("train") ? SplitType.TRAIN : SplitType.TEST, Integer.parseInt(split.substring(split.indexOf('-') + 1)), instanceInfo);
        throw new IllegalArgumentException("Unknown split '" + split + "' of corpus " + corpus + "-" + subcorpus + ".");
    }

    public String getCorpus() {
        return corpus;
    }

    public String getSubcorpus() {
        return subcorpus;
    }

    public String getInstanceInfo() {
        return instanceInfo;
    }

    public DocumentSourceFiles getSourceFiles() {
        return sourceFiles;
    }

    public SplitType getSplitType() {
        return splitType;
    }

    /**
     * @return The number of the cross-validation partition, -1 for the dev set.
     */
    public int getSplitNumber() {
        return splitNumber;
    }

    /**
     * @return The split as the instance name gives it, e.g. <tt>testsplit-0</tt>.
     */
    String getSplitName() {
        return splitType == SplitType.DEV ? "dev" : splitType.name().toLowerCase() + "split-" + splitNumber;
    }

    @Override
    public String toString() {
        return corpus + "-" + subcorpus + (splitType != null ? "-" + getSplitName() : "");
    }
}
