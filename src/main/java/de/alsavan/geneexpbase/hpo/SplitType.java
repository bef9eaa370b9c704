package de.alsavan.geneexpbase.hpo;

/**
 * The part of a corpus an optimization instance is evaluated on: a cross-validation partition
 * (TRAIN and TEST, which differ in that models trained for TRAIN instances are saved) or the dev
 * set.
 */
public enum SplitType {
    TRAIN, TEST, DEV
}
