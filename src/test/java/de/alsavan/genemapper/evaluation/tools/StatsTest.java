/*
 * Feeds known counts into Stats and checks single lines of its text report, where shares are taken
 * against different totals.
 */
package de.alsavan.genemapper.evaluation.tools;

import static org.junit.jupiter.api.Assertions.*;

import java.text.DecimalFormat;
import java.util.List;

import org.junit.jupiter.api.Test;

class StatsTest {

	@Test
	void reportsCountersAndShares() {
		Stats stats = new Stats();
		for (int i = 0; i < 4; i++)
			stats.incNumGenes();
		stats.incNumGoldOverlappingGenesRecognized();
		stats.incNumGoldOverlappingGenesRecognized();
		stats.incNumExactGoldOverlappingGenesRecognized();
		stats.incCorrectGenesInCandidateList(true);
		stats.incCorrectGenesInCandidateList(false);
		stats.incTotalNumberCandidates(7);
		stats.incNumFpMentions();

		// The asserted lines trace the arithmetic. One exact match is 50% of the 2 overlapping
		// genes. One correct candidate-list hit is 50% of 2 calls and 25% of 4 genes. Seven
		// candidates over 2 recognized mentions average 3.5, formatted in the default locale.
		List<String> lines = stats.getReport().lines().toList();
		assertTrue(lines.contains("Total genes: 4"));
		assertTrue(lines.contains("    exact matches: 1 (50%)"));
		assertTrue(lines.contains("Correct ID in candidate list of correct pred: 1 (50%)"));
		assertTrue(lines.contains("Correct ID in candidate list of total genes: 1 (25%)"));
		assertTrue(lines.contains("Average number of candidates per recognized gene mention: " + new DecimalFormat().format(3.5)));
		assertTrue(lines.contains("Number of false positive mentions not overlapping any gold mention: 1"));
	}
}
