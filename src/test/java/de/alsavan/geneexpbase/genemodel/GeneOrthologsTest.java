/*
 * Writes a small orthology table in tab-separated form, once plain and once gzip-compressed, and
 * checks that a gene is found whether it stands in the first or the second gene column. Species
 * filtering is checked as well. A null or missing file must give empty results rather than an
 * error.
 */
package de.alsavan.geneexpbase.genemodel;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GeneOrthologsTest {

	/**
	 * The header line starts with '#'. The columns are taxonomy ID, gene ID, relationship, other
	 * taxonomy ID and other gene ID.
	 */
	private static final String ORTHOLOGS = "#tax_id\tGeneID\trelationship\tOther_tax_id\tOther_GeneID\n"
			+ "9606\t7157\tOrtholog\t10090\t22059\n"
			+ "9606\t7157\tOrtholog\t10116\t24842\n"
			+ "9606\t3569\tOrtholog\t10090\t16193\n";

	@TempDir
	Path dir;

	@Test
	void findsGenesInEitherColumnFromPlainAndGzipFiles() throws Exception {
		File plain = dir.resolve("gene_orthologs").toFile();
		Files.writeString(plain.toPath(), ORTHOLOGS);
		// A gzip file whose name doesn't tell it is compressed.
		File gzip = dir.resolve("gene_orthologs_compressed").toFile();
		try (OutputStream os = new GZIPOutputStream(Files.newOutputStream(gzip.toPath()))) {
			os.write(ORTHOLOGS.getBytes(StandardCharsets.UTF_8));
		}
		// The same assertions run on both files, so detecting gzip cannot depend on the file name.
		for (File file : new File[] { plain, gzip }) {
			GeneOrthologs orthologs = new GeneOrthologs(file);
			assertEquals(Set.of("22059", "24842"), otherGeneIds(orthologs.getOrthologs("7157")));
			// 22059 is found in the other-gene column, and the record comes back as stored, so its
			// other gene is 22059 itself.
			assertEquals(Set.of("22059"), otherGeneIds(orthologs.getOrthologs("22059")));
			assertEquals(Set.of("24842"), otherGeneIds(orthologs.getOrthologsInSpecies("7157", "10116")));
			// For 22059 the species filter matches 9606 from the record's first column, the side
			// opposite the queried gene.
			assertEquals(Set.of("22059"), otherGeneIds(orthologs.getOrthologsInSpecies("22059", "9606")));
			assertTrue(orthologs.getOrthologsInSpecies("7157", "7955").isEmpty());
			assertTrue(orthologs.getOrthologs("1").isEmpty());
		}
	}

	@Test
	void findsNoOrthologsWithoutFileOrWithUnreadableFile() {
		// A null file and a path that does not exist both give an object that answers with empty
		// sets.
		for (File file : new File[] { null, dir.resolve("missing").toFile() }) {
			GeneOrthologs orthologs = new GeneOrthologs(file);
			assertTrue(orthologs.getOrthologs("7157").isEmpty());
			assertTrue(orthologs.getOrthologsInSpecies("7157", "10090").isEmpty());
		}
	}

	private static Set<String> otherGeneIds(Set<OrthologyRecord> records) {
		return records.stream().map(OrthologyRecord::getOtherGeneId).collect(Collectors.toSet());
	}
}
