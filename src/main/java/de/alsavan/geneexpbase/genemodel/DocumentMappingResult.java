package de.alsavan.geneexpbase.genemodel;

import java.util.ArrayList;
import java.util.List;

/**
 * The mapping results of the gene mentions of one document. These are the very objects attached
 * to the mentions.
 */
public class DocumentMappingResult {
    public List<MentionMappingResult> mentionResults = new ArrayList<>();
}
