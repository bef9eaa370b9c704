/*
 * Names the configuration keys and choice values of the gene mapping pipeline as string constants
 * and puts them on a subclass of an inherited configuration class, whose constructors do all the
 * loading. Keys fall into groups for candidate retrieval, ranking features, score fusion,
 * rejection and ID homogenization. Most are literal strings, while several are built at class
 * initialization by the inherited dot helper from a PREFIX constant and one or more parts. Because
 * every key is a plain string, changing a constant's value changes the key it names while the Java
 * name stays the same.
 */
package de.alsavan.genemapper;

import java.io.File;
import java.io.IOException;

/**
 * Declares no methods of its own, only constants and constructors. The base class shares this
 * simple name, so it must be written fully qualified; a bare Configuration here would mean this
 * class itself.
 */
public class Configuration extends de.alsavan.geneexpbase.configuration.Configuration {

	/**
	 * Section prefixes are compile-time constants, so they are already set when the static
	 * initializer later passes them to dot, wherever they appear in the text.
	 */
	public static final String PREFIX_CANDIDATE_RETRIEVAL = "candidate_retrieval";
	public static final String PREFIX_CANDIDATE_FILTER = "candidate_filter";
	public static final String PREFIX_DISAMBIGUATION = "disambiguation";
	public static final String PREFIX_REJECTION = "rejection";
	public static final String PREFIX_ANCHORING = "anchoring";
	public static final String PREFIX_ID_HOMOGENIZATION = "id_homogenization";
	public static final String PREFIX_REJECTION_HOMOGENIZATION = "rejection_homogenization";
	/**
	 * Spelled recordcontext, without the underscore the other multi-word prefixes use.
	 */
	public static final String PREFIX_RECORD_CONTEXT = "recordcontext";
	

	public static final String USE_LUCENE_CANDIDATES_CACHE = "use_lucene_candidates_cache";

	/**
	 * The exact and approximate split recurs below in the scorer type, threshold, balancing
	 * factor, Lucene and Jaro-Winkler score switch, and family hit rank keys.
	 */
	public static final String EXACT_MATCH = "exactmatch";
	public static final String APPROX_MATCH = "approxmatch";
	
	/**
	 * The three choice strings that follow are listed with this query type key, and the tie
	 * breaker key sits right after it.
	 */
	public static final String PARAM_GENE_RECORDS_FIELD_QUERY_TYPE = "gene_records_field_query_type";
	public static final String PARAM_DISMAX_TIE_BREAKER = "dismax_tie_breaker";
	public static final String VALUE_DISMAX = "dismax";
	public static final String VALUE_DISJUNCTION = "disjunction";
	public static final String VALUE_LINEAR_COMBINATION = "linear_combination";

	/**
	 * Each human gene is considered to be member of a gene family, represented by
	 * the properties of the "name_centric" index. The actual genes of a family are
	 * stored in the "gene_records" index. When searching for a term, the presence
	 * of gene names which are not names of a family is checked. If there are no
	 * such names, the gene family which symbol(s) match the term with the best
	 * score is set as family match.
	 */
	public static final String VALUE_NAME_CENTRIC = "name_centric";
	/**
	 * Distinct from gene_record_index further down, which is a separate key with a singular name.
	 */
	public static final String VALUE_GENE_RECORDS = "gene_records";

	public static final String CONTEXT_ITEMS_INDEX = "context_items_index";

	/**
	 * SYNONYM_INDEX and MENTION_INDEX hold the same string, mention_index, so both constants name
	 * one entry, and a value set under either is seen through both.
	 */
	public static final String SYNONYM_INDEX = "mention_index";
	
	/**
	 * The stored key is semantic_index, not a string containing the word context.
	 */
	public static final String CONTEXT_INDEX = "semantic_index";
	public static final String WIKIPEDIA_INDEX = "wikipedia_index";
	public static final String FIXED_TAX_ID = "fixed_tax_id";
	/**
	 * Deprecated makes the compiler warn at each use of this key, while existing references still
	 * compile.
	 */
	@Deprecated
	public static final String MAPPING_CORE = "mapping_core";
	/**
	 * The exact scoring method.
	 */
	public static final String EXACT_SCORER_TYPE = "exact_scorer_type";
	/**
	 * The approximate scoring method.
	 */
	public static final String APPROX_SCORER_TYPE = "approx_scorer_type";
	
	public static final String SPELLING_INDEX = "spelling_index";
	public static final String MENTION_INDEX = "mention_index";
	public static final String GENE_RECORD_INDEX = "gene_record_index";
	public static final String GENE_RECORD_ORIGINAL_NAMES_INDEX = "gene_record_original_names_index";

	/**
	 * Keys for GPU use in composite mention handling and transformer candidate ranking, and for
	 * the model choices of those steps.
	 */
	public static final String PARAM_GPU_COMPOSITE_MENTIONS = "gpu_composite_mentions";
	public static final String PARAM_GPU_TRANSFORMER_CANDIDATE_RANKING = "gpu_transformer_candidate_ranking";
	public static final String PARAM_COMPOSITE_FLAIR_MODEL = "composite_flair_model";
	public static final String PARAM_USE_GOLD_TAX = "use_gold_tax";
	public static final String PARAM_DISAMBIGUATE_BY_MAP_LOCATION = "disambiguate_by_map_location";
	public static final String PARAM_TRANSFORMER_RANKING_MODEL = "transformer_ranking_model";

	public static final String PARAM_TRY_ORTHOLOGS = "try_orthologs";
	public static final String PARAM_SPLIT_AT_SLASH = "split_at_slash";
	public static final String PARAM_MERGE_CONTINUOUS_GENE_ANNOTATIONS = "merge_continuous_gene_annotations";
	public static final String PARAM_REPLACE_ML_MENTIONS_WITH_LONGER_GAZETTEER_MENTIONS = "replace_ml_mentions_with_longer_gazetteer_mentions";
	/**
	 * The cnf_relevance_signal, additional_search, all and none strings listed after this mode key
	 * are plain values, not keys.
	 */
	public static final String PARAM_SYNONYM_SEARCH_MODE = "synonym_search_mode";
	public static final String VALUE_CNF_RELEVANCE_SIGNAL = "cnf_relevance_signal";
	public static final String VALUE_ADDITIONAL_SEARCH = "additional_search";
	public static final String VALUE_ALL = "all";
	public static final String VALUE_NONE = "none";
	/**
	 * The constant name and its key differ: the stored key is
	 * strip_species_prefix_for_alternative, and that is what a configuration must contain.
	 */
	public static final String PARAM_ADD_SPECIES_PREFIX_STRIPPED_VARIANT_AS_GENENAME_ALTERNATIVE = "strip_species_prefix_for_alternative";
	public static final String PARAM_REMOVE_SPECIES_PREFIXES_FOR_CANDIDATE_RETRIEVAL = "remove_species_prefixes_for_candidate_retrieval";
	public static final String PARAM_ADD_CONTEXT_GENES_AS_LUCENE_RELEVANCE_SIGNAL = "add_context_genes_as_lucene_relevance_signal";
	public static final String PARAM_USE_APPOSITIONS_AS_LUCENE_RELEVANCE_SIGNAL = "use_appositions_as_lucene_relevance_signal";
	public static final String PARAM_SEARCH_TAX_SPECIFIC_CANDIDATES_FIRST = "search_tax_specific_candidates_first";
	/**
	 * Keys for the exact-match path: stopping the candidate search, disambiguating and sorting
	 * exact hits, and a Lucene score ratio threshold for that sorting.
	 */
	public static final String PARAM_STOP_CANDIDATE_SEARCH_ON_EXACT_MATCH = "stop_candidate_search_on_exact_match";
	public static final String PARAM_DISAMBIGUATE_EXACT_HITS_BY_ORIGINAL_NAME = "disambiguate_exact_hits_by_original_name";
	public static final String PARAM_SORT_EXACT_MATCHES_BY_ORIGINAL_SIMILARITY = "sort_exact_matches_by_original_similarity";
	public static final String PARAM_LUCENE_SCORE_RATIO_THRESHOLD_FOR_EXACT_MATCH_SORTING = "lucene_score_ratio_threshold_for_exact_match_sorting";
	public static final String PARAM_SEARCH_GM_NP_MODE = "search_gm_np_mode";
	public static final String PARAM_ALTERNATIVE_NAMES_SEARCH_MODE = "alternative_names_search_mode";
	public static final String PARAM_DO_RRF_WITH_CANDIDATE_LISTS = "do_rrf_with_candidate_lists";
	
	/**
	 * In case of using the Lucene candidate retrieval, we can set Lucene internal
	 * field weights in order to realize, e.g. that exact hits in the "altgenenames"
	 * field for an abbreviation should be valued higher than exact hits in the
	 * "synonyms" field.
	 */
	public static final String PARAM_USE_QUERY_FIELD_WEIGHTS = "use_query_field_weights";
	
	/**
	 * Since we now potentially use different strings to search for a gene mention as well
	 * as different fields, we are also interested in the field that produced the hit. With
	 * this, we can now order the candidates by the query field.
	 */
	public static final String PARAM_SORT_CANDIDATES_BY_MATCHED_FIELD = "sort_candidates_by_matched_field";
	
	
	/**
	 * The use_..._features keys that follow are each named after one string or text similarity
	 * measure, such as Jaro-Winkler, Levenshtein, Smith-Waterman, Needleman-Wunsch, Jaccard or
	 * TF-IDF.
	 */
	public static final String PARAM_TOP_N_CANDIDATES_RERANKING = "top_n_candidates_for_reranking";
	public static final String PARAM_USE_JARO_WINKLER_FEATURES = "use_jarowinkler_features";
	public static final String PARAM_USE_TOKEN_JARO_FEATURES = "use_tokenjaro_features";
	public static final String PARAM_USE_LEVENSHTEIN_FEATURES = "use_levenshtein_features";
	public static final String PARAM_USE_SMITHWATERMAN_FEATURES = "use_smithwaterman_features";
	public static final String PARAM_USE_NEEDLEMANWUNSCH_FEATURES = "use_needlemanwunsch_features";
	public static final String PARAM_USE_JACCARD_FEATURES = "use_jaccard_features";
	public static final String PARAM_USE_TFIDF_FEATURES = "use_tfidf_features";
	public static final String PARAM_USE_SCORER_AVERAGE = "use_scorer_average";
	/**
	 * The sum and max strings a little further down are choice values listed near this key, not
	 * keys themselves.
	 */
	public static final String PARAM_CONTEXT_GENE_FEATURE_GENERATION = "context_gene_feature_generation";
	public static final String PARAM_USE_TOKEN_FEATURES = "use_token_features";
	public static final String VALUE_SUM = "sum";
	public static final String VALUE_MAX = "max";
	public static final String PARAM_USE_GENERIF = "use_generif";
	public static final String PARAM_USE_INTERACTION = "use_interaction";
	public static final String PARAM_USE_GODESC = "use_godesc";
	public static final String PARAM_USE_SUMMARY = "use_summary";
	public static final String PARAM_USE_APPOSITIONS_ON_GENE_CONTEXT_FEATURES = "use_appositions_on_gene_context_features";

	/**
	 * The constant name says ratio, but the stored key is lucene_score_threshold_for_reranking,
	 * unlike the exact-match sorting key, which keeps ratio in its string.
	 */
	public static final String PARAM_LUCENE_SCORE_RATIO_THRESHOLD_FOR_RERANKING = "lucene_score_threshold_for_reranking";

	public static final String PARAM_MAPPING_MODE = "mapping_mode";
	public static final String VALUE_GENE_MENTIONS = "gene_mentions";
	public static final String VALUE_GENESETS = "genesets";
	/**
	 * The stored key is do_disambiguation, not the contextual ranking wording of the constant
	 * name.
	 */
	public static final String PARAM_DO_CONTEXTUAL_RANKING = "do_disambiguation";
	public static final String PARAM_USE_LUCENE_SYNONYM_SET = "use_lucene_synonym_set";

	public static final String PARAM_MAKE_TOKEN_WINDOW_DISTINCT = "make_token_window_distinct";;
	public static final String PARAM_TOKEN_WINDOW_GENE_SETS_SIZE = "token_window_gene_sets_size";

	public static final String PARAM_EXCLUDE_GENES_FOR_CONTEXT_ITEM_SCORING = "exclude_genes_for_context_item_scoring";
	public static final String PARAM_INTERSECTION_FILTER = "intersection_filter";
	public static final String PARAM_USE_GENE_FAMILY_SCORE_FEATURE = "use_gene_family_score_feature";
	public static final String PARAM_USE_GNORMPLUS_CHEMICAL_SUFFIX_FEATURES = "use_gnormplus_chemical_suffix_features";
	public static final String PARAM_USE_GNORMPLUS_MENTION_TYPE_HINT_FEATURES = "use_gnormplus_mention_type_hint_features";
	public static final String PARAM_USE_GNORMPLUS_PROTEIN_SYMBOLS_FEATURES = "use_gnormplus_protein_symbols_features";
	public static final String PARAM_USE_LASTWORD_FEATURE = "use_lastword_feature";
	/**
	 * The stored key use_other_has_specifier lacks the _feature suffix its neighbours carry.
	 */
	public static final String PARAM_USE_OTHER_HAS_SPECIFIER_FEATURE = "use_other_has_specifier";
	public static final String PARAM_USE_FAMILY_MATCH_SCORE_FEATURE = "use_family_match_score_feature";
	public static final String PARAM_USE_FAMILY_MATCH_RANK_FEATURE = "use_family_match_rank_feature";
	public static final String PARAM_USE_FAMILY_MATCH_EXACT_FEATURE = "use_family_match_exact_feature";
	public static final String PARAM_USE_FAMILY_MATCH_FRACTION_FEATURE = "use_family_match_fraction_feature";
	
	
	/**
	 * Written by hand with a dot inside the literal, mlranking.sort_by_exact_match_first, rather
	 * than built with dot.
	 */
	public static final String PARAM_SORT_ML_BY_EXACT_MATCH_FIRST = "mlranking.sort_by_exact_match_first";
	public static final String PARAM_RANK_BY_SINGLE_FEATURE_VALUE = "score_by_single_feature_value";
	/**
	 * This value mixes lower and upper case, so any case-sensitive comparison such as
	 * String.equals needs the exact spelling.
	 */
	public static final String VALUE_SEMANTIC_CONTEXT = "genecontext_semanticcontext_JAROWINKLER";
	/**
	 * The rank_fusion, balanced_scores and context_scores strings after this key are its listed
	 * values.
	 */
	public static final String PARAM_LEX_CONTEXT_FUSE_METHOD = "lex_context_fuse_method";
	public static final String VALUE_RANK_FUSION = "rank_fusion";
	public static final String VALUE_BALANCED_SCORES = "balanced_scores";
	public static final String VALUE_CONTEXT_SCORES = "context_scores";


	/**
	 * Balancing factors come as an exact and approximate pair, and the four use_..._scores keys
	 * after the normalization switches cross Lucene and Jaro-Winkler with exact and approximate.
	 */
	public static final String PARAM_LEXICAL_SEMANTIC_BALANCING_FACTOR_EXACT = "lexical_semantic_balancing_factor_exact";
	public static final String PARAM_LEXICAL_SEMANTIC_BALANCING_FACTOR_APPROX = "lexical_semantic_balancing_factor_approx";
	public static final String PARAM_NORMALIZE_LUCENE_SYNONYM_SCORES = "normalize_lucene_synonym_scores";
	public static final String PARAM_NORMALIZE_JARO_WINKLER_SYNONYM_SCORES = "normalize_jaro_winkler_synonym_scores";
	public static final String PARAM_USE_LUCENE_EXACT_SCORES = "use_lucene_exact_scores";
	public static final String PARAM_USE_JARO_WINKLER_EXACT_SCORES = "use_jaro_winkler_exact_scores";
	public static final String PARAM_USE_LUCENE_APPROX_SCORES = "use_lucene_approx_scores";
	public static final String PARAM_USE_JARO_WINKLER_APPROX_SCORES = "use_jaro_winkler_approx_scores";
	/**
	 * Each key in this run pairs gscontext or synonyms with a text kind (generifs, interactions,
	 * summaries, descriptions, or synonyms for gscontext) and a scorer, Lucene or Jaro-Winkler,
	 * giving eighteen keys that differ only in their strings.
	 */
	public static final String PARAM_SCORE_GSCONTEXT_ON_GENERIFS_LUCENE = "score_gscontext_on_generifs_lucene";
	public static final String PARAM_SCORE_GSCONTEXT_ON_GENERIFS_JARO_WINKLER = "score_gscontext_on_generifs_jaro_winkler";
	public static final String PARAM_SCORE_GSCONTEXT_ON_INTERACTIONS_LUCENE = "score_gscontext_on_interactions_lucene";
	public static final String PARAM_SCORE_GSCONTEXT_ON_INTERACTIONS_JARO_WINKLER = "score_gscontext_on_interactions_jaro_winkler";
	public static final String PARAM_SCORE_GSCONTEXT_ON_SUMMARIES_LUCENE = "score_gscontext_on_summaries_lucene";
	public static final String PARAM_SCORE_GSCONTEXT_ON_SUMMARIES_JARO_WINKLER = "score_gscontext_on_summaries_jaro_winkler";
	public static final String PARAM_SCORE_GSCONTEXT_ON_DESCRIPTIONS_LUCENE = "score_gscontext_on_descriptions_lucene";
	public static final String PARAM_SCORE_GSCONTEXT_ON_DESCRIPTIONS_JARO_WINKLER = "score_gscontext_on_descriptions_jaro_winkler";
	public static final String PARAM_SCORE_SYNONYMS_ON_GENERIFS_LUCENE = "score_synonyms_on_generifs_lucene";
	public static final String PARAM_SCORE_SYNONYMS_ON_GENERIFS_JARO_WINKLER = "score_synonyms_on_generifs_jaro_winkler";
	public static final String PARAM_SCORE_SYNONYMS_ON_INTERACTIONS_LUCENE = "score_synonyms_on_interactions_lucene";
	public static final String PARAM_SCORE_SYNONYMS_ON_INTERACTIONS_JARO_WINKLER = "score_synonyms_on_interactions_jaro_winkler";
	public static final String PARAM_SCORE_SYNONYMS_ON_SUMMARIES_LUCENE = "score_synonyms_on_summaries_lucene";
	public static final String PARAM_SCORE_SYNONYMS_ON_SUMMARIES_JARO_WINKLER = "score_synonyms_on_summaries_jaro_winkler";
	public static final String PARAM_SCORE_SYNONYMS_ON_DESCRIPTIONS_LUCENE = "score_synonyms_on_descriptions_lucene";
	public static final String PARAM_SCORE_SYNONYMS_ON_DESCRIPTIONS_JARO_WINKLER = "score_synonyms_on_descriptions_jaro_winkler";
	public static final String PARAM_SCORE_GSCONTEXT_ON_SYNONYMS_LUCENE = "score_gscontext_on_synonyms_lucene";
	public static final String PARAM_SCORE_GSCONTEXT_ON_SYNONYMS_JARO_WINKLER = "score_gscontext_on_synonyms_jaro_winkler";

	public static final String PARAM_SCALE_FAMILY_NAME_MATCH_SCORE = "scale_family_name_match_score";
	public static final String PARAM_SCORE_FAMILY_NAMES_WITH_JARO_WINKLER = "score_family_names_with_jaro_winkler";

	/**
	 * Prefixed KEY_ rather than PARAM_, and their strings carry no section prefix.
	 */
	public static final String KEY_MAX_FAMILY_MATCH_SCORE = "max_family_match_score";
	public static final String KEY_MIN_FAMILY_MATCH_SCORE = "min_family_match_score";

	/**
	 * Parameters for rejection.
	 */
	public static final String PARAM_DO_LOW_SCORE_REJECTION = "do_low_score_rejection";
	/**
	 * Although these sit under the rejection comment, this switch, the low score switch and the
	 * two threshold keys below are unprefixed literals. Only keys built with dot carry the
	 * rejection prefix.
	 */
	public static final String PARAM_DO_FAMILY_REJECTION = "do_family_rejection";

	/**
	 * Rejection for exact matches
	 */
	public static final String PARAM_THRESHOLD_EXACT_MATCHES = "threshold_exact_matches";

	/**
	 * Rejection for approximate matches
	 */
	public static final String PARAM_THRESHOLD_APPROX_MATCHES = "threshold_approx_matches";
	/**
	 * Built with dot, so unlike the literal keys above it is not a compile-time constant: it
	 * cannot be a switch case label or an annotation value, and it is assigned in textual order
	 * during static initialization.
	 */
	public static final String PARAM_THRESHOLD_GS_REJECTION = dot(PREFIX_REJECTION, "threshold_gs_rejection");
	public static final String PARAM_THRESHOLD_APPROX_LENGTH_DIFF_PENALTY_FACTOR = "threshold_approx_length_penalty_factor";
	/**
	 * Here dot receives three parts. The max_values and min_values keys share the disambiguation
	 * and linear_combination parts and differ only in the last.
	 */
	public static final String PARAM_DISAMBIGUATION_LINCOMB_MAX_VALUES = dot(PREFIX_DISAMBIGUATION, "linear_combination", "max_values");
	public static final String PARAM_DISAMBIGUATION_LINCOMB_MIN_VALUES = dot(PREFIX_DISAMBIGUATION, "linear_combination", "min_values");


	public static final String PARAM_TRAIN_MODE = "train_mode";
	/**
	 * ID Homogenization
	 */
	public static final String PARAM_GS_HOMOGENIZATION_METHOD = dot(PREFIX_ID_HOMOGENIZATION, "method");
	/**
	 * The majority_vote and no_gs_homogenization values are listed around the method key, and the
	 * two max_balanced_score values follow the tie breaker key.
	 */
	public static final String VALUE_MAJORITY_VOTE = "majority_vote";
	public static final String PARAM_GS_MAJORITY_HOMOGENIZATION_TIE_BREAKER_METHOD = dot(PREFIX_ID_HOMOGENIZATION, "majority_tie_breaker_method");
	public static final String VALUE_MAX_BALANCED_SCORE = "max_balanced_score";
	public static final String VALUE_MAX_BALANCED_SCORE_SUM = "max_balanced_score_sum";
	public static final String VALUE_NO_GS_HOMOGENIZATION = "no_gs_homogenization";
	/**
	 * Three more keys under the id_homogenization prefix, for abbreviation, long form and
	 * candidate transfer.
	 */
	public static final String PARAM_GS_HOMOGENIZATION_BY_ABBREVIATION = dot(PREFIX_ID_HOMOGENIZATION, "by_abbreviation");
	public static final String PARAM_GS_HOMOGENIZATION_BY_LONGFORM = dot(PREFIX_ID_HOMOGENIZATION, "by_longform");
	public static final String PARAM_GS_HOMOGENIZATION_ALLOW_CANDIDATE_TRANSFER = dot(PREFIX_ID_HOMOGENIZATION, "allow_candidate_transfer");
	/**
	 * Rejection Homogenization
	 */
	public static final String PARAM_GS_REJECTION_HOMOGENIZATION_METHOD = dot(PREFIX_REJECTION, "homogenization.method");
	/**
	 * Listed after the rejection homogenization method key, whose part homogenization.method is
	 * passed to dot already containing a dot.
	 */
	public static final String VALUE_MEAN_SCORE = "mean_score";
	/**
	 * Family hit rank keys are split by exact and approximate match, like the thresholds above.
	 */
	public static final String PARAM_REJECTION_FAMILY_HIT_RANK_EXACT_MATCH = dot(PREFIX_REJECTION, "family_hit_rank_exact_match");
	public static final String PARAM_REJECTION_FAMILY_HIT_RANK_APPROX_MATCH = dot(PREFIX_REJECTION, "family_hit_rank_approx_match");
	public static final String PARAM_REJECT_FAMILY_IN_NP = dot(PREFIX_REJECTION, "reject_family_in_np");
	/**
	 * A fixed serial version keeps a stable identifier across edits if the hierarchy is
	 * Serializable. Static constants are not serialized, so adding keys changes no serialized
	 * state.
	 */
	private static final long serialVersionUID = -1636778667307698253L;

	/**
	 * Implicitly calls the base class no-argument constructor.
	 */
	public Configuration() {
	}

	/**
	 * Hands the strings unchanged to the base constructor, which decides how they are read.
	 */
	public Configuration(String... parameters) {
		super(parameters);
	}

	/**
	 * The base class reads the file, and its IOException propagates to the caller.
	 */
	public Configuration(File configurationFile) throws IOException {
		super(configurationFile);
	}

	/**
	 * Wraps an existing base configuration in this subclass, so code holding only the base type
	 * can get this class. Whether values are copied or shared is decided by the base constructor.
	 */
	public Configuration(de.alsavan.geneexpbase.configuration.Configuration baseConfiguration) {
		super(baseConfiguration);
	}
}
