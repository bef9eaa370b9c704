/*
 * Collects integer tallies while gene mentions are mapped and checked against gold annotations,
 * then formats them as a multi-line text report. Callers drive it mention by mention through the
 * inc methods, most of which add one to a single field, either always or only when a flag argument
 * is true. Getters expose selected raw values. Percentages exist only inside getReport, and each
 * is guarded by a zero test on its divisor that prints an angle-bracket placeholder instead. No
 * method resets a field or uses locking, so one instance per run, updated by one thread at a time,
 * keeps the figures consistent.
 */
package de.alsavan.genemapper.evaluation.tools;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

/**
 * Counters for one evaluation run of gene mapping, rendered as text by getReport. Every counter
 * starts at zero and is only ever incremented or added to. The exact/apprx counters split a
 * matching total by match type, but nothing here keeps the parts in step with the total.
 */
public class Stats {
	/**
	 * Only incNumGenes changes this value and getNumGenes reads it. While it is still 0, the "of
	 * total genes" and "of total" lines print "(<num genes not counted>)" in place of a percentage
	 * rather than dividing by zero.
	 */
	private int numGenes;
	/**
	 * Changed only by incNumGenesRecognized and printed as a plain count on the "Genes recognized"
	 * line. It divides nothing: the recognized-gene percentages use numGoldOverlappingMentions
	 * instead, so a run with 50 recognized and 40 overlapping gold still bases every "of correct
	 * pred" share on 40.
	 */
	private int numGenesRecognized;
	/**
	 * The report prints this value on two lines with different divisors:
	 * numGoldOverlappingMentions for "of correct pred" and numGenes for "of total genes". With 4
	 * correct, 5 gold-overlapping mentions and 10 genes, the first line shows 80% and the second
	 * 40%.
	 */
	private int correctGenesInCandidateList;
	/**
	 * The three relaxation counters are printed as plain counts in the "Correct gene ID in
	 * candidate list" block, with no divisor. This one is fed through a primitive boolean. Stages
	 * 2 and 3 take a boxed Boolean instead.
	 */
	private int correctGeneIdAfterRelaxed1;
	/**
	 * Raised only when incCorrectGeneIdAfterRelaxed2 receives true and printed on the "after
	 * relaxation 2" line.
	 */
	private int correctGeneIdAfterRelaxed2;
	/**
	 * Raised only when incCorrectGeneIdAfterRelaxed3 receives true and printed on the "after
	 * relaxation 3" line.
	 */
	private int correctGeneIdAfterRelaxed3;
	/**
	 * Printed with no percentage as "Exact synonym match on first search" and also returned by
	 * getNumExactMatchFirstTry. Its value includes every increment from both methods that write
	 * it.
	 */
	private int numExactMatchFirstTry;
	/**
	 * Changed only by incNumExcactMatchWithOrthologResolution with a true argument. It is printed
	 * as a plain count in the synonym-match block, and no getter returns it.
	 */
	private int numExactMatchWithOrthologResolution;
	/**
	 * Printed first in the candidate-list block as a plain count and returned by
	 * getNumCorrectGenesInCandidateListExactMatchFirstTry. An unconditional method and a
	 * flag-gated method both write it.
	 */
	private int numCorrectGenesInCandidateListExactMatchFirstTry;
	/**
	 * Plain count in the synonym-match block. Its only incrementer takes a boxed Boolean, and a
	 * getter returns the raw value.
	 */
	private int numExactMatchAfterSpeciesRestriction;
	/**
	 * Plain count in the candidate-list block, printed right after the first-search count. Its
	 * incrementer takes a primitive boolean, so passing false is the only way to leave it
	 * unchanged.
	 */
	private int numCorrectGenesInCandidateListAfterSpeciesRestriction;
	/**
	 * The three ortholog counters change only inside
	 * incNumCorrectGenesInOrthologsOfExactMatchIfTrue. They are printed without percentages under
	 * "Orthology resolution of exact match". Only this one has a getter.
	 */
	private int numCorrectGenesInOrthologsOfExactMatch;
	/**
	 * Appears only on the "No correct SynHit found in orthologs" line, and no getter returns it.
	 */
	private int numNoCorrectGenesInOrthologsOfExactMatch;
	/**
	 * Independent of the correct and no-correct pair. A call that reports an empty list together
	 * with a correct entry still adds one here and one to the correct counter.
	 */
	private int numOrthologsOfExactMatchEmpty;
	/**
	 * Appears only on its own line in the orthology block, with no divisor and no getter. Its
	 * single incrementer needs both flags to be in the right state.
	 */
	private int numCorrectInInitialSearchNotInOrthologs;
	/**
	 * The four no-correct counters are printed one per stage under "No correct gene IDs found" as
	 * raw counts. Each stage is counted on its own, so a mention that has no correct ID after
	 * every stage can add one to all four.
	 */
	private int noCorrectAfterExactSearch;
	private int noCorrectAfterRelaxed1;
	private int noCorrectAfterRelaxed2;
	private int noCorrectAfterRelaxed3;
	/**
	 * This is a running sum of candidate-list sizes, not a count of mentions. The report divides
	 * it by numGoldOverlappingMentions, so 7 candidates over 2 mentions prints as 3.5.
	 */
	private int totalCandidates;
	/**
	 * Majority, first and highest-score counters are each divided by numGoldOverlappingMentions on
	 * their "for derived genes" lines. For example, 6 majority hits over 8 gold-overlapping
	 * mentions prints 75%.
	 */
	private int numCorrectMajorityGeneId;
	/**
	 * Reported as "First geneId of candidate list was correct" and shares its divisor with the
	 * majority counter. It is fed only by true arguments.
	 */
	private int numCorrectFirstGeneId;
	/**
	 * Nothing ties this count to the separate exact and apprx highest-score counters. Those are
	 * divided by their own per-type overlapping counts, while this one is divided by
	 * numGoldOverlappingMentions.
	 */
	private int numCorrectHighestMentionScoreGeneId;
	/**
	 * The uncertain, certain and false-positive counters close the report as raw counts with no
	 * divisor. Their incrementers take no argument, so each caller decides when a mention
	 * qualifies.
	 */
	private int numUncertainAndWrong;
	/**
	 * Paired on the report with numUncertainAndWrong. Nothing here makes the two add up to any
	 * other counter.
	 */
	private int numUncertainAndCorrect;
	/**
	 * Shared by every percentage in the report. A DecimalFormat built with no arguments uses the
	 * default locale's pattern, so the decimal separator and grouping follow the JVM locale.
	 */
	private final DecimalFormat df = new DecimalFormat();
	/**
	 * The third uncertainty-style count. Its incrementer takes no arguments and no getter reads it
	 * back.
	 */
	private int numCertainAndWrong;
	private int numMissedMentions;
	private int numFpMentions;
	/**
	 * Denominator for most "of correct pred" and "for derived genes" percentages, and for the
	 * candidate average.
	 */
	private int numGoldOverlappingMentions;
	/**
	 * Divided by numGenes on the "of total" line, and used as the divisor for the exact and apprx
	 * best-candidate shares. While it is 0 those shares print "(<num genes not counted>)", even if
	 * an exact or apprx count is already nonzero.
	 */
	private int numCorrectGeneIdInBestCandidates;
	/**
	 * Divided by numGoldOverlappingMentions. The "unambiguous of correct pred" line has no exact
	 * or apprx breakdown, so this counter has no per-type partner.
	 */
	private int numCorrectUnambiguousGeneIdsInBestCandidates;
	/**
	 * Divided by numGoldOverlappingMentions, and in turn the divisor for
	 * numExactBestCandidateHasCorrectId and numApprxBestCandidateHasCorrectId. For example, 12 of
	 * 20 overlapping prints 60%, and 9 exact out of those 12 prints 75% on the exact line.
	 */
	private int numBestCandidateHasCorrectId;
	/**
	 * Only ever used as a numerator, over numGoldOverlappingMentions. Unlike the overall ID
	 * counters, it is not a divisor for its own exact and apprx parts.
	 */
	private int numBestCandidateHasCorrectTaxId;
	/**
	 * Divided by numAmbiguous. Its exact and apprx parts are shown only as shares of this value,
	 * with no per-type "of all" figure beside them.
	 */
	private int numAmbiguousCorrectBestCandidates;
	/**
	 * Divided by numAmbiguous, so 4 selected correctly among 10 ambiguous prints 40%. It also
	 * divides its exact and apprx parts.
	 */
	private int numAmbiguousBestCandidateHasCorrectSelected;
	/**
	 * Divided by numGoldOverlappingMentions and used as the divisor for the exact and apprx
	 * ambiguous shares and for the correct-best-candidate, selected-ID and disambiguated shares.
	 * Under an English default locale, 1 of 3 prints as 33.333, because the default pattern keeps
	 * at most three fraction digits.
	 */
	private int numAmbiguous;
	/**
	 * Only incDisambiguated raises it, and it has no exact or apprx split. Its share is taken over
	 * numAmbiguous, and it divides numCorrectlyDisambiguated.
	 */
	private int numDisambiguated;
	/**
	 * Divided by numDisambiguated and used as the divisor of the exact and apprx correctly
	 * disambiguated shares. Nothing here keeps it at or below numDisambiguated, so the printed
	 * share goes past 100% whenever it is larger.
	 */
	private int numCorrectlyDisambiguated;
	private int numCorrectExactHightestMentionScoreGeneId;
	private int numCorrectApprxHightestMentionScoreGeneId;
	/**
	 * The not-overlapping-gold pair is printed as plain counts at the end of the synonym-match
	 * block. Both are fed by a single method that takes the match type.
	 */
	private int numExactMatchedMentionsNotOverlappingGold;
	private int numApprxMatchedMentionsNotOverlappingGold;
	/**
	 * Each exact top-N counter is divided by numExactGoldOverlappingMentions, and each apprx one
	 * by numApprxGoldOverlappingMentions. For example, 7 exact top-3 hits over 10 exact
	 * overlapping mentions prints 70%.
	 */
	private int numCorrectExactTop3WithGold;
	private int numCorrectExactTop5WithGold;
	private int numCorrectApprxTop3WithGold;
	private int numCorrectApprxTop5WithGold;
	/**
	 * The report prints cutoffs in the order 3, 5, 10, 15 for each match type, whatever the field
	 * order here.
	 */
	private int numCorrectExactTop10WithGold;
	private int numCorrectExactTop15WithGold;
	private int numCorrectApprxTop10WithGold;
	private int numCorrectApprxTop15WithGold;
	/**
	 * Printed on one line as two shares: of numCorrectGeneIdInBestCandidates, and after " of all
	 * exact: " of numExactGoldOverlappingMentions. With 5 of 8 overall and 20 exact overlapping,
	 * it shows 62.5% and 25%.
	 */
	private int numCorrectGeneIdInExactBestCandidates;
	/**
	 * Mirrors the exact counter, with numApprxGoldOverlappingMentions as the second divisor.
	 */
	private int numCorrectGeneIdInApprxBestCandidates;
	/**
	 * Shown as a share of numBestCandidateHasCorrectId and of numExactGoldOverlappingMentions on
	 * the same line.
	 */
	private int numExactBestCandidateHasCorrectId;
	/**
	 * Mirrors the exact counter, using numApprxGoldOverlappingMentions for the "of all apprx"
	 * share.
	 */
	private int numApprxBestCandidateHasCorrectId;
	/**
	 * Also returned by getNumExactGoldOverlappingMentions. Before its first increment, every "of
	 * all exact", exact top-N and exact highest-score line prints a placeholder.
	 */
	private int numExactGoldOverlappingMentions;
	/**
	 * Apprx counterpart with the same role for the apprx lines. It is returned by
	 * getNumApprxGoldOverlappingMentions.
	 */
	private int numApprxGoldOverlappingMentions;
	/**
	 * Printed as a share of numAmbiguous. It is also the divisor for the "of all ambiguous exact"
	 * figures of the selected and correctly disambiguated counts.
	 */
	private int numExactAmbiguous;
	/**
	 * Apprx counterpart. While it is 0, the "of all ambiguous apprx" figures print "(<no apprx
	 * ambiguous gene names>)".
	 */
	private int numApprxAmbiguous;
	/**
	 * Divided only by numAmbiguousCorrectBestCandidates. It has no getter and appears on a single
	 * line.
	 */
	private int numExactAmbiguousCorrectBestCandidates;
	private int numApprxAmbiguousCorrectBestCandidates;
	/**
	 * Shown against numAmbiguousBestCandidateHasCorrectSelected and against numExactAmbiguous. A
	 * zero numExactAmbiguous prints "(<no exact ambiguous gene names>)" for the second share.
	 */
	private int numAmbiguousExactBestCandidateHasCorrectSelected;
	/**
	 * Apprx counterpart, shown against the same overall selected count and against
	 * numApprxAmbiguous.
	 */
	private int numAmbiguousApprxBestCandidateHasCorrectSelected;
	private int numExactCorrectlyDisambiguated;
	private int numApprxCorrectlyDisambiguated;
	/**
	 * Per-type tax-ID count, divided on one line by numGoldOverlappingMentions and by
	 * numExactGoldOverlappingMentions. With 20 overlapping, 8 exact overlapping and 6 here, the
	 * line shows 30% and 75%.
	 */
	private int numBestExactCandidateHasCorrectTaxId;
	/**
	 * Apprx counterpart, divided by numGoldOverlappingMentions and by
	 * numApprxGoldOverlappingMentions.
	 */
	private int numBestApprxCandidateHasCorrectTaxId;
	/**
	 * Exposed by getNumApprxGenesRecognized and printed under "Genes recognized" with no
	 * percentage.
	 */
	private int numApprxGenesRecognized;
	/**
	 * Exposed by getNumExactGenesRecognized and printed under "Genes recognized" with no
	 * percentage.
	 */
	private int numExactGenesRecognized;
	private int numCandidateSearches;

	/**
	 * Printed as a plain count of predicted mentions that overlap no gold mention.
	 */
	public void incNumFpMentions() {
		++numFpMentions;
	}

	/**
	 * Unconditional, so the caller tests the mention before calling. The value appears only as a
	 * raw count near the end of the report.
	 */
	public void incNumUncertainAndWrong() {
		++numUncertainAndWrong;
	}

	/**
	 * Unconditional counterpart for uncertain mentions that do have a correct candidate.
	 */
	public void incNumUncertainAndCorrect() {
		++numUncertainAndCorrect;
	}

	/**
	 * False is a no-op, so callers can pass a test result for every mention without branching.
	 */
	public void incNumCorrectHighestMentionScoreGeneId(boolean correctIdFoundInCandidateList) {
		if (correctIdFoundInCandidateList) {
			++numCorrectHighestMentionScoreGeneId;
		}
	}

	/**
	 * Same true-only rule as the highest-score method. The report divides this count by
	 * numGoldOverlappingMentions.
	 */
	public void incNumCorrectFirstGeneId(boolean correctIdFoundInCandidateList) {
		if (correctIdFoundInCandidateList) {
			++numCorrectFirstGeneId;
		}
	}

	/**
	 * True-only. The report shows it against numGoldOverlappingMentions on the "Majority geneId"
	 * line.
	 */
	public void incNumCorrectMajorityGeneId(boolean correctIdFoundInCandidateList) {
		if (correctIdFoundInCandidateList) {
			++numCorrectMajorityGeneId;
		}
	}

	/**
	 * Adds the given size to the sum; zero leaves it unchanged. Past Integer.MAX_VALUE the int sum
	 * wraps to a negative value.
	 */
	public void incTotalNumberCandidates(int numCandidates) {
		totalCandidates += numCandidates;
	}

	/**
	 * Returns the raw sum, not the per-mention average that getReport prints. For example, 7 comes
	 * back here even when the report shows 3.5.
	 */
	public int getTotalNumberCandidates() {
		return totalCandidates;
	}

	/**
	 * Same true-only pattern as above. Callers pass whether the stage found no correct ID.
	 */
	public void incNoCorrectAfterExactSearch(boolean b) {
		if (b) {
			++noCorrectAfterExactSearch;
		}
	}

	/**
	 * Same shape as the exact-search counter. Each relaxation stage has its own field and report
	 * line, so the stages never share a count.
	 */
	public void incNoCorrectAfterRelaxed1(boolean b) {
		if (b) {
			++noCorrectAfterRelaxed1;
		}
	}

	public void incNoCorrectAfterRelaxed2(boolean b) {
		if (b) {
			++noCorrectAfterRelaxed2;
		}
	}

	public void incNoCorrectAfterRelaxed3(boolean b) {
		if (b) {
			++noCorrectAfterRelaxed3;
		}
	}

	/**
	 * Only the combination of correct-before-resolution and not-correct-in-orthologs counts. The
	 * other three combinations leave the counter unchanged.
	 */
	public void incNumCorrectInInitialSearchNotInOrthologs(boolean correctInOrthologs,
			boolean correctBeforeOrthologsResolution) {
		if (!correctInOrthologs && correctBeforeOrthologsResolution) {
			++this.numCorrectInInitialSearchNotInOrthologs;
		}

	}

	/**
	 * Takes a primitive boolean, so unlike the relaxation 2 and 3 methods it has no null case.
	 */
	public void incCorrectGeneIdAfterRelaxed1(boolean b) {
		if (b) {
			this.correctGeneIdAfterRelaxed1++;
		}
	}

	/**
	 * Reported on the synonym-match line about a tax ID match after ortholog resolution. False
	 * leaves the value unchanged.
	 */
	public void incNumExcactMatchWithOrthologResolution(boolean b) {
		if (b) {
			this.numExactMatchWithOrthologResolution++;
		}
	}

	/**
	 * Returns only the correct count. The no-correct and empty counts can be read only from the
	 * report text.
	 */
	public int getNumCorrectGenesInOrthologsOfExactMatch() {
		return numCorrectGenesInOrthologsOfExactMatch;
	}

	/**
	 * Each call increments exactly one of the correct and no-correct ortholog counters, even when
	 * the argument is false. Their sum therefore equals the number of calls. The empty-list
	 * counter is independent: an empty list with no correct entry increments both the no-correct
	 * counter and the empty counter.
	 */
	public void incNumCorrectGenesInOrthologsOfExactMatchIfTrue(boolean orthologsEmpty,
			boolean hasCorrectEntryInOrthologs) {
		if (hasCorrectEntryInOrthologs) {
			++numCorrectGenesInOrthologsOfExactMatch;
		} else {
			++numNoCorrectGenesInOrthologsOfExactMatch;
		}

		if (orthologsEmpty) {
			++this.numOrthologsOfExactMatchEmpty;
		}

	}

	public int getNumCorrectGenesInCandidateListAfterSpeciesRestriction() {
		return this.numCorrectGenesInCandidateListAfterSpeciesRestriction;
	}

	/**
	 * Same true-only rule. The count is printed in the candidate-list block and read back by the
	 * getter above.
	 */
	public void incNumCorrectGenesInCandidateListAfterSpeciesRestrictionIfTrue(boolean b) {
		if (b) {
			this.numCorrectGenesInCandidateListAfterSpeciesRestriction++;
		}

	}

	public int getNumExactMatchAfterSpeciesRestriction() {
		return this.numExactMatchAfterSpeciesRestriction;
	}

	/**
	 * The parameter is a boxed Boolean. A null argument throws NullPointerException when it is
	 * unboxed in the if. The same applies to every other method here that takes Boolean.
	 */
	public void incNumExactMatchAfterSpeciesRestrictionIfTrue(Boolean b) {
		if (b) {
			this.numExactMatchAfterSpeciesRestriction++;
		}

	}

	/**
	 * Increments the same counter as incNumPerfectMatchFirstTry. Calling both for one mention
	 * counts that mention twice.
	 */
	public void incExactMatchFirstTryIfTrue(boolean b) {
		if (b) {
			this.numExactMatchFirstTry++;
		}

	}

	/**
	 * Returns the overall count only. The exact and apprx parts have their own getters below and
	 * are kept separately.
	 */
	public int getNumGenesRecognized() {
		return this.numGenesRecognized;
	}

	public int getNumApprxGenesRecognized() {
		return numApprxGenesRecognized;
	}

	public int getNumExactGenesRecognized() {
		return numExactGenesRecognized;
	}

	/**
	 * Builds the report from the current counter values without resetting them. Two calls with no
	 * increments in between return the same text.
	 */
	public String getReport() {
		// One list element becomes one output line. Each percentage is count divided by a
		// denominator times 100, with one operand cast to double first. For example, 3 of 8 gives
		// 37.5 rather than the 0 that int division would give.
		List<String> report = Arrays.asList("Total genes: " + this.numGenes,
				"Genes recognized: " + this.numGenesRecognized, "    exact: " + numExactGenesRecognized,
				"    apprx: " + numApprxGenesRecognized,
				"Genes overlapping a gold mention recognized: " + this.numGoldOverlappingMentions,
				"    exact matches: " + this.numExactGoldOverlappingMentions + (
				this.numGoldOverlappingMentions > 0
						? " ("
								+ this.df.format(
										this.numExactGoldOverlappingMentions / (double) this.numGoldOverlappingMentions
												* 100.0)
								+ "%)"
						: " (<num gold overlapping not counted>)"),
				"    apprx matches: " + this.numApprxGoldOverlappingMentions + (
				this.numGoldOverlappingMentions > 0
						? " ("
								+ this.df.format(
										this.numApprxGoldOverlappingMentions / (double) this.numGoldOverlappingMentions
												* 100.0)
								+ "%)"
						: " (<num gold overlapping not counted>)"),
				"Counted missed mentions: " + this.numMissedMentions,
				"Correct ID in candidate list of correct pred: " + this.correctGenesInCandidateList
						+ (this.numGoldOverlappingMentions > 0
								? " ("
										+ df.format(
												this.correctGenesInCandidateList / (double) this.numGoldOverlappingMentions
														* 100.0)
										+ "%)"

								: " (<num gold overlapping not counted>)"),
				"Correct ID in candidate list of total genes: " + this.correctGenesInCandidateList
						+ (this.numGenes > 0
								? (" (" + df.format(this.correctGenesInCandidateList / (double) this.numGenes * 100.0)
										+ "%)")
								: " (<num genes not counted>)"),
				"Correct ID in best candidates of total: " + this.numCorrectGeneIdInBestCandidates
						+ (this.numGenes > 0
								? (" (" + this.df.format(this.numCorrectGeneIdInBestCandidates / (double) this.numGenes * 100.0) + "%)")
								: " (<num genes not counted>)"),
				"    exact candidates: " + numCorrectGeneIdInExactBestCandidates
				+ (numCorrectGeneIdInBestCandidates > 0
						? " (" + df.format(numCorrectGeneIdInExactBestCandidates / (double) numCorrectGeneIdInBestCandidates * 100.0) + "%)"
								: " (<num genes not counted>)")
				+ " of all exact: "
						+ (numExactGoldOverlappingMentions > 0
								? " ("
										+ df.format(numCorrectGeneIdInExactBestCandidates / (double) numExactGoldOverlappingMentions * 100.0) + "%)"
										: " (<num genes not counted>)"),
										"    apprx candidates: " + numCorrectGeneIdInApprxBestCandidates
										+ (numCorrectGeneIdInBestCandidates > 0
												? " (" + df.format(numCorrectGeneIdInApprxBestCandidates / (double) numCorrectGeneIdInBestCandidates * 100.0) + "%)"
														: " (<num genes not counted>)")
										+ " of all apprx: "
										+ (numApprxGoldOverlappingMentions > 0
												? " (" + df
														.format(numCorrectGeneIdInApprxBestCandidates / (double) numApprxGoldOverlappingMentions * 100.0)
												+ "%)" : " (<num genes not counted>)"),

												"Correct ID in best candidates unambiguous of correct pred: "
														+ this.numCorrectUnambiguousGeneIdsInBestCandidates
														+ (this.numGoldOverlappingMentions > 0
																? (" ("
																		+ this.df.format(this.numCorrectUnambiguousGeneIdsInBestCandidates
																				/ (double) this.numGoldOverlappingMentions * 100.0)
																		+ "%)")
																: " (<num genes not counted>)"),
																"Correct ID is the unambiguous best candidate of correct pred: "
																		+ numBestCandidateHasCorrectId
																		+ (this.numGoldOverlappingMentions > 0
																				? (" ("
																						+ this.df.format(
																								this.numBestCandidateHasCorrectId / (double) this.numGoldOverlappingMentions
																								* 100.0)
																						+ "%)")
																				: " (<num genes not counted>)"),
																				"    exact best candidate of correct pred: " + numExactBestCandidateHasCorrectId
																				+ (numBestCandidateHasCorrectId > 0
																						? " ("
																								+ this.df.format(
																										numExactBestCandidateHasCorrectId / (double) numBestCandidateHasCorrectId
																										* 100.0)
																								+ "%)"
																								: " (<num genes not counted>)")
																				+ " of all exact: "
																				+ (numExactGoldOverlappingMentions > 0
																						? " ("
																								+ this.df.format(
																										numExactBestCandidateHasCorrectId / (double) numExactGoldOverlappingMentions
																										* 100.0)
																								+ "%)"
																								: " (<num genes not counted>)"),
																								"    apprx best candidate of correct pred: " + numApprxBestCandidateHasCorrectId
																								+ (numBestCandidateHasCorrectId > 0
																										? " (" + df
																												.format(numApprxBestCandidateHasCorrectId / (double) numBestCandidateHasCorrectId * 100.0)
																										+ "%)" : " (<num genes not counted>)")
																								+ " of all apprx: "
																								+ (numApprxGoldOverlappingMentions > 0
																										? " ("
																												+ df.format(numApprxBestCandidateHasCorrectId / (double) numApprxGoldOverlappingMentions
																												* 100.0)
																										+ "%)" : " (<num genes not counted>)"),
																												"Number of ambiguous synonym hits of correct pred: " + this.numAmbiguous
																												+ (numGoldOverlappingMentions > 0 ? (" ("
																														+ df.format(this.numAmbiguous / (double) this.numGoldOverlappingMentions * 100.0)
																														+ "%)") : " (<no genes recognized>)"),
																														"    exact: " + this.numExactAmbiguous
																														+ (this.numAmbiguous > 0 ? (" ("
																																+ df.format(this.numExactAmbiguous / (double) this.numAmbiguous * 100.0)
																																+ "%)") : " (<no genes recognized>)"),
																																"    apprx: " + this.numApprxAmbiguous
																																+ (this.numAmbiguous > 0 ? (" ("
																																		+ df.format(this.numApprxAmbiguous / (double) this.numAmbiguous * 100.0)
																																		+ "%)") : " (<no genes recognized>)"),
																																		"Number of ambiguous correct best candidates of ambig: "
																																				+ numAmbiguousCorrectBestCandidates
																																				+ (numAmbiguous > 0 ? (" ("
																																						+ df.format(numAmbiguousCorrectBestCandidates / (double) numAmbiguous * 100.0)
																																						+ "%)") : " (<no ambiguous gene names>)"),
																																						"    exact: " + numExactAmbiguousCorrectBestCandidates
																																				+ (numAmbiguousCorrectBestCandidates > 0 ? (" (" + df.format(
																																						numExactAmbiguousCorrectBestCandidates / (double) numAmbiguousCorrectBestCandidates * 100.0)
																																				+ "%)") : " (<no ambiguous gene names>)"),
																																				"    apprx: " + numApprxAmbiguousCorrectBestCandidates
																																				+ (numAmbiguousCorrectBestCandidates > 0 ? (" (" + df.format(
																																						numApprxAmbiguousCorrectBestCandidates / (double) numAmbiguousCorrectBestCandidates * 100.0)
																																				+ "%)") : " (<no ambiguous gene names>)"),
																																				"Number of ambiguous best candidates having correct ID selected of ambig: "
																																						+ numAmbiguousBestCandidateHasCorrectSelected
																																						+ (numAmbiguous > 0
																																								? (" ("
																																										+ this.df.format(numAmbiguousBestCandidateHasCorrectSelected / (double) numAmbiguous
																																										* 100.0) + "%)")
																																										: " (<no ambiguous gene names>)"),
																																										"    exact: "
																																												+ numAmbiguousExactBestCandidateHasCorrectSelected
																																												+ (numAmbiguousBestCandidateHasCorrectSelected > 0 ? (" ("
																																														+ df.format(
																																																numAmbiguousExactBestCandidateHasCorrectSelected
																																																/ (double) numAmbiguousBestCandidateHasCorrectSelected * 100.0)
																																														+ "%)") : " (<no ambiguous gene names>)")
																																												+ " of all ambiguous exact: "
																																												+ ((numExactAmbiguous > 0) ? (" ("
																																														+ this.df.format(
																																																numAmbiguousExactBestCandidateHasCorrectSelected
																																																/ (double) numExactAmbiguous * 100.0)
																																														+ "%)")
																																														: " (<no exact ambiguous gene names>)"),
																																														"    apprx: "
																																																+ numAmbiguousApprxBestCandidateHasCorrectSelected
																																																+ (numAmbiguousBestCandidateHasCorrectSelected > 0
																																																? (" ("
																																																		+ this.df.format(
																																																				numAmbiguousApprxBestCandidateHasCorrectSelected
																																																				/ (double) numAmbiguousBestCandidateHasCorrectSelected
																																																				* 100.0)
																																																		+ "%)")
																																																: " (<no ambiguous gene names>)")
																																																+ " of all ambiguous apprx: "
																																																+ ((numApprxAmbiguous > 0)
																																																? (" ("
																																																		+ df.format(
																																																				numAmbiguousApprxBestCandidateHasCorrectSelected
																																																				/ (double) numApprxAmbiguous
																																																				* 100.0)
																																																		+ "%)")
																																																: " (<no apprx ambiguous gene names>)"),
																																																"Number disambiguated of ambig: " + this.numDisambiguated
																																																+ (numAmbiguous > 0
																																																? (" (" + this.df.format(this.numDisambiguated/(double)this.numAmbiguous*100.0)+ "%)")
																																																: " (<no ambiguous gene names>)"),
																																																"Number correctly disambiguated: " + this.numCorrectlyDisambiguated
																																																+ (numDisambiguated > 0 ? (" ("
																																																+ this.df.format(this.numCorrectlyDisambiguated/(double)this.numDisambiguated*100.0)+ "%)")
																																																: " (<no gene names disambiguated>)"),
																																																"    exact: " + this.numExactCorrectlyDisambiguated
																																																+ (numCorrectlyDisambiguated > 0 ? (" ("
																																																+ this.df.format(this.numExactCorrectlyDisambiguated/(double)this.numCorrectlyDisambiguated*100.0)+ "%)")
																																																: " (<no gene names correctly disambiguated>)")
																																																+ " of all ambiguous exact: "
																																																+ (( numExactAmbiguous > 0) ? (" ("
																																																+ this.df.format(this.numExactCorrectlyDisambiguated/(double)this.numExactAmbiguous*100.0)+ "%)")
																																																: " (<no exact ambiguous gene names>)"),
																																																"    apprx: " + this.numApprxCorrectlyDisambiguated
																																																+ (numCorrectlyDisambiguated > 0 ? (" ("
																																																+ this.df.format(this.numApprxCorrectlyDisambiguated/(double)this.numCorrectlyDisambiguated*100.0)+ "%)")
																																																: " (<no gene names correctly disambiguated>)")
																																																+ " of all ambiguous apprx: "
																																																+ (( numApprxAmbiguous > 0) ? (" ("
																																																+ this.df.format(this.numApprxCorrectlyDisambiguated/(double)this.numApprxAmbiguous*100.0)+ "%)")
																																																: " (<no apprx ambiguous gene names>)"),
																																																"Best candidate has correct tax Id of gold overlapping: "
																																																+ this.numBestCandidateHasCorrectTaxId
																																																+ (numGoldOverlappingMentions > 0 ? (" ("
																																																+ df.format(this.numBestCandidateHasCorrectTaxId/(double)this.numGoldOverlappingMentions*100.0)+ "%)")
																																																: " (<num genes not counted>)"),
																																																"    exact: " + this.numBestExactCandidateHasCorrectTaxId
																																																+ (numGoldOverlappingMentions > 0 ? (" ("
																																																+ df.format(this.numBestExactCandidateHasCorrectTaxId/(double)this.numGoldOverlappingMentions*100.0)+ "%)")
																																																: " (<num genes not counted>)")
																																																+ " of exact overlapping: "
																																																+ (numExactGoldOverlappingMentions > 0
																																																? (" ("
																																																		+ df.format(
																																																				this.numBestExactCandidateHasCorrectTaxId / (double) this.numExactGoldOverlappingMentions
																																																				* 100.0)
																																																		+ "%)")
																																																: " (<num genes not counted>)"),
																																																"    apprx: " + this.numBestApprxCandidateHasCorrectTaxId
																																																+ (numGoldOverlappingMentions > 0
																																																? (" (" + df.format(
																																																		this.numBestApprxCandidateHasCorrectTaxId / (double) this.numGoldOverlappingMentions * 100.0)
																																																+ "%)")
																																																: " (<num genes not counted>)")
																																																+ " of apprx overlapping: "
																																																+ (numApprxGoldOverlappingMentions > 0
																																																? (" ("
																																																		+ df.format(
																																																				this.numBestApprxCandidateHasCorrectTaxId / (double) this.numApprxGoldOverlappingMentions
																																																				* 100.0)
																																																		+ "%)")
																																																: " (<num genes not counted>)"),



																																																"Synonym matches:",
																																																"    Exact synonym match on first search: " + this.numExactMatchFirstTry,
																																																"    Exact synonym match after species restriction: "
																																																+ this.numExactMatchAfterSpeciesRestriction,
																																																"    Exact synonym match with tax ID match after ortholog resolution: "
																																																+ this.numExactMatchWithOrthologResolution,
																																																"    Final number exact matched gene mentions with gold: " + this.numExactGoldOverlappingMentions,
																																																"    Final number exact approx  gene mentions with gold: " + this.numApprxGoldOverlappingMentions,
																																																"    Final number exact matched gene mentions no gold: " + this.numExactMatchedMentionsNotOverlappingGold,
																																																"    Final number exact approx  gene mentions no gold: " + this.numApprxMatchedMentionsNotOverlappingGold,
																																																"Correct gene ID in candidate list:",
																																																"    Correct genes in candidate list in exact match at first search: "
																																																+ this.numCorrectGenesInCandidateListExactMatchFirstTry,
																																																"    Correct genes in candidate list after species restriction: "
																																																+ this.numCorrectGenesInCandidateListAfterSpeciesRestriction,
																																																"    Correct genes in candidate lists after relaxation 1: "
																																																+ this.correctGeneIdAfterRelaxed1,
																																																"    Correct genes in candidate lists after relaxation 2: "
																																																+ this.correctGeneIdAfterRelaxed2,
																																																"    Correct genes in candidate lists after relaxation 3: "
																																																+ this.correctGeneIdAfterRelaxed3,
																																																"    Correct exact matches top 3 with gold of all exact: " + this.numCorrectExactTop3WithGold + (numExactGoldOverlappingMentions > 0
																																																? (" (" + df.format(this.numCorrectExactTop3WithGold/(double)this.numExactGoldOverlappingMentions*100.0)+ "%" +")")
																																																		: " (<no exact matches overlapping gold>)"),
		    																																			"    Correct exact matches top 5 with gold of all exact: " + this.numCorrectExactTop5WithGold + (numExactGoldOverlappingMentions > 0
		    																																			? (" (" + df.format(this.numCorrectExactTop5WithGold/(double)this.numExactGoldOverlappingMentions*100.0)+ "%" +")")
		    																																					: " (<no exact matches overlapping gold>)"),

		    																																			"    Correct exact matches top 10 with gold of all exact: " + this.numCorrectExactTop10WithGold + (numExactGoldOverlappingMentions > 0
		    																																			? (" (" + df.format(this.numCorrectExactTop10WithGold/(double)this.numExactGoldOverlappingMentions*100.0)+ "%" +")")
		    																																					: " (<no exact matches overlapping gold>)"),
		    																																			"    Correct exact matches top 15 with gold of all exact: " + this.numCorrectExactTop15WithGold + (numExactGoldOverlappingMentions > 0
		    																																			? (" (" + df.format(this.numCorrectExactTop15WithGold/(double)this.numExactGoldOverlappingMentions*100.0)+ "%" +")")
		    																																					: " (<no exact matches overlapping gold>)"),
		    																																			"    Correct apprx matches top 3 with gold of all apprx: " + this.numCorrectApprxTop3WithGold + (numApprxGoldOverlappingMentions > 0
		    																																			? (" (" + df.format(this.numCorrectApprxTop3WithGold/(double)this.numApprxGoldOverlappingMentions*100.0)+ "%" +")")
		    																																					: " (<no apprx matches overlapping gold>)"),
		    																																			"    Correct apprx matches top 5 with gold of all apprx: " + this.numCorrectApprxTop5WithGold + (numApprxGoldOverlappingMentions > 0
		    																																			? (" (" + df.format(this.numCorrectApprxTop5WithGold/(double)this.numApprxGoldOverlappingMentions*100.0)+ "%" +")")
		    																																					: " (<no apprx matches overlapping gold>)"),

		    																																			"    Correct apprx matches top 10 with gold of all apprx: " + this.numCorrectApprxTop10WithGold + (numApprxGoldOverlappingMentions > 0
		    																																			? (" (" + df.format(this.numCorrectApprxTop10WithGold/(double)this.numApprxGoldOverlappingMentions*100.0)+ "%" +")")
		    																																					: " (<no apprx matches overlapping gold>)"),
		    																																			"    Correct apprx matches top 15 with gold of all apprx: " + this.numCorrectApprxTop15WithGold + (numApprxGoldOverlappingMentions > 0
		    																																			? (" (" + df.format(this.numCorrectApprxTop15WithGold/(double)this.numApprxGoldOverlappingMentions*100.0)+ "%" +")")
		    																																					: " (<no apprx matches overlapping gold>)"),

		    																																			"Orthology resolution of exact match:",
		    																																			"    Correct SynHit found in orthologs: " + this.numCorrectGenesInOrthologsOfExactMatch,
		    																																			"    No correct SynHit found in orthologs: " + this.numNoCorrectGenesInOrthologsOfExactMatch,
		    																																			"    Found correct before orthology resolution but not after: " + this.numCorrectInInitialSearchNotInOrthologs,
		    																																			"    Ortholog list empty: " + this.numOrthologsOfExactMatchEmpty,
		    																																			"No correct gene IDs found:",
		    																																			"    After exact match: " + this.noCorrectAfterExactSearch,
		    																																			"    After relaxation 1: " + this.noCorrectAfterRelaxed1,
		    																																			"    After relaxation 2: " + this.noCorrectAfterRelaxed2,
		    																																			"    After relaxation 3: " + this.noCorrectAfterRelaxed3, 
		    																																			"Average number of candidates per recognized gene mention: "
		    																																					+ (this.numGoldOverlappingMentions > 0 ? this.df.format(this.totalCandidates / (double) this.numGoldOverlappingMentions)
		    																																							: "<num overlapping gold not counted>"),
		    																																					"Majority geneId of candidate list was correct for derived genes: " + this.numCorrectMajorityGeneId
		    																																					+ (this.numGoldOverlappingMentions > 0
		    																																					? (" (" + this.df.format(this.numCorrectMajorityGeneId/(double)this.numGoldOverlappingMentions*100.0)+ "%)")
		    																																							: " (<num overlapping gold not counted>)"),
		    																																							"First geneId of candidate list was correct for derived genes: " + this.numCorrectFirstGeneId
		    																																							+ (this.numGoldOverlappingMentions > 0
		    																																							? (" (" + this.df.format(this.numCorrectFirstGeneId/(double)this.numGoldOverlappingMentions*100.0)+ "%)")
		    																																									: " (<num overlapping gold not counted>)"),
		    																																									"Highest mention score geneId of candidate list was correct for derived genes: "
		    																																											+ this.numCorrectHighestMentionScoreGeneId
		    																																											+ (this.numGoldOverlappingMentions > 0
		    																																											? (" ("
		    																																													+ df.format(this.numCorrectHighestMentionScoreGeneId/(double)this.numGoldOverlappingMentions*100.0)+ "%)")
		    																																													: " (<num overlapping gold not counted>)"),
		    																																											"Exact matches have correct ID in highest scored SynHits: " 
		    																																													+ this.numCorrectExactHightestMentionScoreGeneId + (numExactGoldOverlappingMentions > 0
		    																																													? " (" + df.format(this.numCorrectExactHightestMentionScoreGeneId/(double)this.numExactGoldOverlappingMentions*100.0)+ "%)" 
		    																																															: " (<no exact matches overlapping gold>)")
		    																																															,
		    																																													"Apprx matches have correct ID in highest scored SynHits: " 
		    																																															+ this.numCorrectApprxHightestMentionScoreGeneId + (numApprxGoldOverlappingMentions > 0
		    																																															? " (" + df.format(this.numCorrectApprxHightestMentionScoreGeneId/(double)this.numApprxGoldOverlappingMentions*100.0)+ "%)" 
		    																																																	: " (<no apprx matches overlapping gold>)")
		    																																																	,

		    																																															"Number of uncertain mentions that do not have a correct candidate: "
		    																																																	+ this.numUncertainAndWrong,
		    																																																	"Number of uncertain mentions that have a correct candidate: " + this.numUncertainAndCorrect,
		    																																																	"Number of certain mentions that do not have a correct candidate: "
		    																																																	+ this.numCertainAndWrong, "Number of false positive mentions not overlapping any gold mention: " + this.numFpMentions);
		    																																			// Lines are joined with "\n" and the result has no
		    																																			// trailing newline.
		    																																			return String.join("\n", report);
	}




	/**
	 * Raw value of the exact per-type divisor that the report uses for every "of all exact" share.
	 */
	public int getNumExactGoldOverlappingMentions() {
		return numExactGoldOverlappingMentions;
	}

	public int getNumApprxGoldOverlappingMentions() {
		return numApprxGoldOverlappingMentions;
	}

	/**
	 * The top-N getters return raw counts. Only getReport turns them into percentages over the
	 * per-type overlapping counts.
	 */
	public int getNumCorrectExactTop3WithGold() {
		return numCorrectExactTop3WithGold;
	}

	public int getNumCorrectExactTop5WithGold() {
		return numCorrectExactTop5WithGold;
	}

	public int getNumCorrectApprxTop3WithGold() {
		return numCorrectApprxTop3WithGold;
	}

	public int getNumCorrectApprxTop5WithGold() {
		return numCorrectApprxTop5WithGold;
	}

	public int getNumCorrectExactTop10WithGold() {
		return numCorrectExactTop10WithGold;
	}


	public int getNumCorrectExactTop15WithGold() {
		return numCorrectExactTop15WithGold;
	}


	public int getNumCorrectApprxTop10WithGold() {
		return numCorrectApprxTop10WithGold;
	}


	public int getNumCorrectApprxTop15WithGold() {
		return numCorrectApprxTop15WithGold;
	}


	/**
	 * Increments numExactMatchFirstTry unconditionally. It shares that counter with
	 * incExactMatchFirstTryIfTrue.
	 */
	public void incNumPerfectMatchFirstTry() {
		numExactMatchFirstTry++;

	}

	/**
	 * Shares its counter with the IfTrue variant below. Use only one of them per mention.
	 */
	public void incNumCorrectGenesInCandidateListExactMatchFirstTry() {
		numCorrectGenesInCandidateListExactMatchFirstTry++;

	}


	/**
	 * Flag-gated twin of the method above. It takes a primitive parameter, so there is no null
	 * case.
	 */
	public void incNumCorrectGenesInCandidateListExactMatchFirstTryIfTrue(boolean correctHitInCandidateList) {
		if (correctHitInCandidateList) {
			numCorrectGenesInCandidateListExactMatchFirstTry++;
		}

	}

	/**
	 * Includes increments from both incExactMatchFirstTryIfTrue and incNumPerfectMatchFirstTry.
	 */
	public int getNumExactMatchFirstTry() {
		return numExactMatchFirstTry;
	}




	public int getNumCorrectGenesInCandidateListExactMatchFirstTry() {
		return numCorrectGenesInCandidateListExactMatchFirstTry;
	}

	public int getNumGenes() {
		return numGenes;
	}

	/**
	 * Returns the total added by both incCorrectGenesInCandidateList overloads.
	 */
	public int getCorrectGenesInCandidateList() {
		return correctGenesInCandidateList;
	}

	/**
	 * numGenes is printed as "Total genes" and is the divisor for the "of total genes" and "of
	 * total" candidate percentages.
	 */
	public void incNumGenes() {
		numGenes++;

	}

	/**
	 * Unconditional variant. It shares the counter with the Boolean overload below.
	 */
	public void incCorrectGenesInCandidateList() {
		this.correctGenesInCandidateList++;
	}

	/**
	 * True increments the general correctGenesInCandidateList counter. Null throws on unboxing.
	 */
	public void incCorrectGenesInCandidateList(Boolean hasCorrectEntry) {
		if (hasCorrectEntry) {
			++correctGenesInCandidateList;
		}


	}

	/**
	 * Printed on the "after relaxation 2" line. False leaves it unchanged.
	 */
	public void incCorrectGeneIdAfterRelaxed2(Boolean hasCorrectEntry) {
		if (hasCorrectEntry) {
			++correctGeneIdAfterRelaxed2;
		}
	}

	/**
	 * Printed on the "after relaxation 3" line. False leaves it unchanged.
	 */
	public void incCorrectGeneIdAfterRelaxed3(Boolean hasCorrectEntry) {
		if (hasCorrectEntry) {
			++correctGeneIdAfterRelaxed3;
		}
	}

	/**
	 * Unconditional. It feeds the "Genes recognized" line and getNumGenesRecognized, but no
	 * percentage.
	 */
	public void incNumGenesRecognized() {
		numGenesRecognized++;
	}


	/**
	 * Printed as a plain count with no percentage.
	 */
	public void incNumCertainAndWrong() {
		numCertainAndWrong++;
	}

	/**
	 * Printed as a plain count with no percentage. Nothing else reads it.
	 */
	public void incMissedMentions() {
		numMissedMentions++;

	}

	/**
	 * Counts only the overall total. The exact and apprx counters below are separate, so a caller
	 * recording a match type has to increment both this one and the matching split counter. Only
	 * then do the two split shares in the report add up to 100%.
	 */
	public void incNumGoldOverlappingGenesRecognized() {
		numGoldOverlappingMentions++;
	}

	/**
	 * Overall counter. The exact and apprx variants are separate, and the report divides each of
	 * them by this value. Callers recording a match type should increment both this counter and
	 * its split counterpart.
	 */
	public void incCorrectGeneIdInBestCandidates() {
		numCorrectGeneIdInBestCandidates++;
	}

	/**
	 * Feeds the "unambiguous of correct pred" line. There is no per-type variant to keep in step
	 * with it.
	 */
	public void incUnambiguousCorrectGeneInBestCandidates() {
		numCorrectUnambiguousGeneIdsInBestCandidates++;

	}

	/**
	 * Overall count for "Correct ID is the unambiguous best candidate". The report divides the
	 * exact and apprx variants by this value, so callers increment it alongside them.
	 */
	public void incBestCandidateHasCorrectId() {
		numBestCandidateHasCorrectId++;
	}

	/**
	 * Overall tax-ID count. Its exact and apprx variants are reported as shares of
	 * numGoldOverlappingMentions and of their own per-type overlapping counters.
	 */
	public void incBestCandidateHasCorrectTaxId() {
		this.numBestCandidateHasCorrectTaxId++;
	}

	/**
	 * Overall ambiguous-best-candidate count. Its exact and apprx variants are reported as shares
	 * of it.
	 */
	public void incBestCandidateWithCorrectIdIsAmbiguous() {
		numAmbiguousCorrectBestCandidates++;
	}

	/**
	 * Overall count. Its exact and apprx variants are reported as shares of this value and also of
	 * the matching numExactAmbiguous or numApprxAmbiguous.
	 */
	public void incAmbiguousBestCandidateHasCorrectIdSelected() {
		numAmbiguousBestCandidateHasCorrectSelected++;

	}

	/**
	 * Denominator for the ambiguous, disambiguated and selected-ID percentages. The exact and
	 * apprx ambiguous counters are incremented separately.
	 */
	public void incNumAmbiguous() {
		++numAmbiguous;
	}

	/**
	 * Divisor for the share of correctly disambiguated mentions.
	 */
	public void incDisambiguated() {
		++numDisambiguated;
	}

	/**
	 * Overall count. The exact and apprx variants are reported against this value and against the
	 * per-type ambiguous counters.
	 */
	public void incCorrectlyDisambiguated() {
		++numCorrectlyDisambiguated;
	}

	/**
	 * Reported as a share of numCorrectlyDisambiguated and, after " of all ambiguous exact: ", as
	 * a share of numExactAmbiguous.
	 */
	public void incExactCorrectlyDisambiguated() {
		++numExactCorrectlyDisambiguated;

	}

	/**
	 * Reported as a share of numCorrectlyDisambiguated and of numApprxAmbiguous. With 4 of 10
	 * overall and 8 apprx ambiguous, the line shows 40% and 50%.
	 */
	public void incApprxCorrectlyDisambiguated() {
		++numApprxCorrectlyDisambiguated;

	}

	/**
	 * Exact part of the highest-scored-SynHit count, reported as a share of
	 * numExactGoldOverlappingMentions.
	 */
	public void incNumCorrectExactHightestMentionScoreGeneId(Boolean hasCorrectHightesMentionScoredHit) {
		if (hasCorrectHightesMentionScoredHit) {
			++numCorrectExactHightestMentionScoreGeneId;
		}
	}

	/**
	 * Apprx part of the highest-scored-SynHit count, reported as a share of
	 * numApprxGoldOverlappingMentions.
	 */
	public void incNumCorrectApprxHightestMentionScoreGeneId(Boolean hasCorrectHightesMentionScoredHit) {
		if (hasCorrectHightesMentionScoredHit) {
			++numCorrectApprxHightestMentionScoreGeneId;
		}
	}

	/**
	 * Every call increments exactly one of the two counters, and false counts as apprx. These
	 * counters cover mentions that do not overlap gold, so they feed no percentage.
	 */
	public void incNotGoldOverlappingMatchType(boolean exactMatch) {
		if (exactMatch) {
			++numExactMatchedMentionsNotOverlappingGold;
		} else {
			++numApprxMatchedMentionsNotOverlappingGold;
		}

	}

	/**
	 * Each top-N counter is independent. Nothing here makes the top 3 count stay at or below the
	 * top 5 count, so callers pass the result for each cutoff separately.
	 */
	public void incNumCorrectExactMatchesTop3(Boolean hasCorrect) {
		if (hasCorrect) {
			++numCorrectExactTop3WithGold;
		}
	}


	/**
	 * Independent of the top-3 counter. A mention with its correct ID at rank 2 needs a true
	 * passed to both methods to count in both.
	 */
	public void incNumCorrectExactMatchesTop5(Boolean hasCorrect) {
		if (hasCorrect) {
			++numCorrectExactTop5WithGold;
		}

	}

	/**
	 * Same gated rule as the exact top-3 method, with numApprxGoldOverlappingMentions as the
	 * report divisor.
	 */
	public void incNumCorrectApprxMatchesTop3(Boolean hasCorrect) {
		if (hasCorrect) {
			++numCorrectApprxTop3WithGold;
		}

	}

	public void incNumCorrectApprxMatchesTop5(Boolean hasCorrect) {
		if (hasCorrect) {
			++numCorrectApprxTop5WithGold;
		}

	}

	/**
	 * Divided by numExactGoldOverlappingMentions on the "top 10" exact line.
	 */
	public void incNumCorrectExactMatchesTop10(Boolean hasCorrect) {
		if (hasCorrect) {
			++numCorrectExactTop10WithGold;
		}

	}

	public void incNumCorrectExactMatchesTop15(Boolean hasCorrect) {
		if (hasCorrect) {
			++numCorrectExactTop15WithGold;
		}

	}

	public void incNumCorrectApprxMatchesTop10(Boolean hasCorrect) {
		if (hasCorrect) {
			++numCorrectApprxTop10WithGold;
		}

	}

	/**
	 * Divided by numApprxGoldOverlappingMentions on the "top 15" apprx line, the last of the top-N
	 * block.
	 */
	public void incNumCorrectApprxMatchesTop15(Boolean hasCorrect) {
		if (hasCorrect) {
			++numCorrectApprxTop15WithGold;
		}

	}

	/**
	 * Numerator for the "exact candidates" line. The overall count comes from
	 * incCorrectGeneIdInBestCandidates, which has to be called separately.
	 */
	public void incCorrectGeneIdInExactBestCandidates() {
		++this.numCorrectGeneIdInExactBestCandidates;
	}

	/**
	 * Numerator for the "apprx candidates" line. It is shown against the overall best-candidate
	 * count and numApprxGoldOverlappingMentions.
	 */
	public void incCorrectGeneIdInApprxBestCandidates() {
		++this.numCorrectGeneIdInApprxBestCandidates;

	}

	/**
	 * Exact part of the best-candidate-ID count. Its divisors are numBestCandidateHasCorrectId and
	 * numExactGoldOverlappingMentions.
	 */
	public void incExactBestCandidateHasCorrectId() {
		++this.numExactBestCandidateHasCorrectId;

	}

	/**
	 * Apprx part of the best-candidate-ID count. Its divisors are numBestCandidateHasCorrectId and
	 * numApprxGoldOverlappingMentions.
	 */
	public void incApprxBestCandidateHasCorrectId() {
		++this.numApprxBestCandidateHasCorrectId;

	}

	/**
	 * Exact part of numGoldOverlappingMentions. It is also the divisor for every "of all exact"
	 * and "top N of all exact" percentage.
	 */
	public void incNumExactGoldOverlappingGenesRecognized() {
		++numExactGoldOverlappingMentions;

	}

	/**
	 * Apprx part of numGoldOverlappingMentions. It is also the divisor for every "of all apprx"
	 * and "top N of all apprx" percentage.
	 */
	public void incNumApprxGoldOverlappingGenesRecognized() {
		++numApprxGoldOverlappingMentions;

	}

	/**
	 * Divisor for the "of all ambiguous exact" shares.
	 */
	public void incNumExactAmbiguous() {
		++numExactAmbiguous;
	}

	/**
	 * Divisor for the "of all ambiguous apprx" shares.
	 */
	public void incNumApprxAmbiguous() {
		++numApprxAmbiguous;
	}

	/**
	 * Shown only as a share of numAmbiguousCorrectBestCandidates, which the caller raises through
	 * incBestCandidateWithCorrectIdIsAmbiguous.
	 */
	public void incExactBestCandidateWithCorrectIdIsAmbiguous() {
		++numExactAmbiguousCorrectBestCandidates;
	}

	/**
	 * Apprx counterpart, also shown only as a share of numAmbiguousCorrectBestCandidates.
	 */
	public void incApprxBestCandidateWithCorrectIdIsAmbiguous() {
		++numApprxAmbiguousCorrectBestCandidates;
	}

	/**
	 * Printed as a share of the overall selected count and of numExactAmbiguous.
	 */
	public void incAmbiguousExactBestCandidateHasCorrectIdSelected() {
		++numAmbiguousExactBestCandidateHasCorrectSelected;

	}

	/**
	 * Printed as a share of the overall selected count and of numApprxAmbiguous.
	 */
	public void incAmbiguousApprxBestCandidateHasCorrectIdSelected() {
		++numAmbiguousApprxBestCandidateHasCorrectSelected;
	}

	/**
	 * Feeds the exact tax-ID line. The overall tax-ID count does not change here.
	 */
	public void incBestExactCandidateHasCorrectTaxId() {
		this.numBestExactCandidateHasCorrectTaxId++;

	}

	/**
	 * Feeds the apprx tax-ID line. The overall tax-ID count does not change here.
	 */
	public void incBestApprxCandidateHasCorrectTaxId() {
		this.numBestApprxCandidateHasCorrectTaxId++;
	}

	/**
	 * Exact part of numGenesRecognized, which is incremented separately by incNumGenesRecognized.
	 */
	public void incNumExactGenesRecognized() {
		numExactGenesRecognized++;
	}

	/**
	 * Apprx part of numGenesRecognized, which is incremented separately by incNumGenesRecognized.
	 */
	public void incNumApprxGenesRecognized() {
		this.numApprxGenesRecognized++;

	}

	/**
	 * Read only through getNumCandidateSearches. getReport does not print it.
	 */
	public void incNumCandidateSearches() {
		++this.numCandidateSearches;

	}

	/**
	 * Returns the number of incNumCandidateSearches calls so far. It is the only way to read that
	 * counter.
	 */
	public int getNumCandidateSearches() {
		return numCandidateSearches;
	}



}
