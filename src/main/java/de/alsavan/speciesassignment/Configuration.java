package de.alsavan.speciesassignment;

/**
 * Adds the species assignment key names to the base configuration. Like the gene mapper
 * configuration, configuration files use the string values, not the constant names.
 */
public class Configuration extends de.alsavan.geneexpbase.configuration.Configuration {

	public static final String PREFIX_SPECIES_ASSIGNMENT = "species_assignment";
	private static final String PREFIX_SYNONYM_APRIORI = dot(PREFIX_SPECIES_ASSIGNMENT, "synonym_apriori_scores");
	private static final String PREFIX_SYNONYM_APRIORI_INFERENCE = dot(PREFIX_SYNONYM_APRIORI, "inference");
	private static final String PREFIX_SYNONYM_APRIORI_TIEBREAKER = dot(PREFIX_SYNONYM_APRIORI_INFERENCE, "tiebreaker");

	/**
	 * "sentencewise" smoothes the assignments per sentence, any other value leaves them as they are.
	 */
	public static final String PARAM_SPECIES_ASSIGNMENT_SMOOTHING = dot(PREFIX_SPECIES_ASSIGNMENT, "smoothing");
	/**
	 * "apriori_doclevel" or "apriori_synlevel"; any other value leaves genes without an ID.
	 */
	public static final String SPECIES_ASSIGNMENT_FALLBACK_WHEN_NO_SINGULAR = dot(PREFIX_SPECIES_ASSIGNMENT, "fallback_when_no_singular");

	public static final String PARAM_SYNONYM_APRIORI_INFERENCE_ENABLE = dot(PREFIX_SYNONYM_APRIORI_INFERENCE, "enable");
	public static final String PARAM_SYNONYM_APRIORI_INFERENCE_FROM_LONGFORM = dot(PREFIX_SYNONYM_APRIORI_INFERENCE, "from_longform");
	public static final String PARAM_SYNONYM_APRIORI_INFERENCE_FROM_COMPOUND = dot(PREFIX_SYNONYM_APRIORI_INFERENCE, "from_compound");
	public static final String PARAM_SYNONYM_APRIORI_INFERENCE_FROM_SENTENCE_PROCEED = dot(PREFIX_SYNONYM_APRIORI_INFERENCE, "from_sentence_proceed");
	public static final String PARAM_SYNONYM_APRIORI_INFERENCE_FROM_CANDIDATE_FREQUENCY = dot(PREFIX_SYNONYM_APRIORI_INFERENCE, "from_candidate_frequency");
	public static final String PARAM_SYNONYM_APRIORI_INFERENCE_FROM_SENTENCE_SUCCEED = dot(PREFIX_SYNONYM_APRIORI_INFERENCE, "from_sentence_succeed");
	public static final String PARAM_SYNONYM_APRIORI_INFERENCE_TO_HIGHEST_GENESET_SCORE = dot(PREFIX_SYNONYM_APRIORI_INFERENCE, "to_highest_geneset_score");
	/**
	 * The tie breaker keys also serve as the names of the tie breakers, so their strings must differ.
	 */
	public static final String PARAM_SYNONYM_APRIORI_INFERENCE_TIEBREAKER_MAJORITYSYNONYM_RANK = dot(PREFIX_SYNONYM_APRIORI_TIEBREAKER, "majoritysynonym_rank");
	public static final String PARAM_SYNONYM_APRIORI_INFERENCE_TIEBREAKER_MAX_APRIORI_SYN_TAX_PAIR_RANK = dot(PREFIX_SYNONYM_APRIORI_TIEBREAKER, "max_apriori_syn_tax_pair_rank");
	public static final String PARAM_SYNONYM_APRIORI_INFERENCE_TIEBREAKER_HIGHEST_GENESET_SCORE_RANK = dot(PREFIX_SYNONYM_APRIORI_TIEBREAKER, "highest_geneset_score_rank");
	public static final String PARAM_SYNONYM_APRIORI_INFERENCE_TIEBREAKER_ACRONYM_LONGFORM_RANK = dot(PREFIX_SYNONYM_APRIORI_TIEBREAKER, "acronym_longform_rank");
	public static final String PARAM_SYNONYM_APRIORI_SERVICE_SCOPE_WEIGHT_DOCUMENT = dot(PREFIX_SYNONYM_APRIORI, "service.scope_weights.document");
	public static final String PARAM_SYNONYM_APRIORI_SERVICE_SCOPE_WEIGHT_MESH = dot(PREFIX_SYNONYM_APRIORI, "service.scope_weights.mesh");
	public static final String PARAM_SYNONYM_APRIORI_SERVICE_SCOPE_WEIGHT_SENTENCE = dot(PREFIX_SYNONYM_APRIORI, "service.scope_weights.sentence");

	public static final String PARAM_ML_TAX_SCORE_INFERENCE_ENABLE = dot(PREFIX_SPECIES_ASSIGNMENT, "ml.tax_score_inference.enable");
	public static final String PARAM_SPECIES_ML_ACCEPTANCE_THRESHOLD = dot(PREFIX_SPECIES_ASSIGNMENT, "ml.acceptance_threshold");
	public static final String PARAM_SPECIES_REMOVE_TAX_WITHOUT_GENE_CANDIDATES = dot(PREFIX_SPECIES_ASSIGNMENT, "remove_tax_without_gene_candidates");
	public static final String PARAM_ML_DOC_LEVEL_APRIORI_FACTOR = dot(PREFIX_SPECIES_ASSIGNMENT, "ml.doc_level_apriori_factor");
	public static final String PARAM_SPECIES_ML_FALLBACK_ALGORITHM = dot(PREFIX_SPECIES_ASSIGNMENT, "ml.fallback_algorithm");
	public static final String PARAM_SPECIES_ML_TIE_BREAKER_ALGORITHM = dot(PREFIX_SPECIES_ASSIGNMENT, "ml.tie_breaker_algorithm");

	private static final long serialVersionUID = -5297357036455735016L;

	/**
	 * Copies the base settings, so they can be read through the key names declared here.
	 */
	public Configuration(de.alsavan.geneexpbase.configuration.Configuration baseConfiguration) {
		super(baseConfiguration);
	}
}
