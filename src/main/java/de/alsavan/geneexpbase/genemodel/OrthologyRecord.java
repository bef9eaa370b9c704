/*
 * Turns one tab-separated line into five string columns and treats two records as equal only when
 * all five columns match. Equal records also give equal hash codes, so they can serve as set
 * members or map keys. The class is Serializable with a fixed version ID.
 */
package de.alsavan.geneexpbase.genemodel;

import java.io.Serializable;
import java.util.Objects;

/**
 * One line of the gene orthologs file: tab-separated tax ID, gene ID, relationship, other tax ID and
 * other gene ID.
 */
public class OrthologyRecord implements Serializable {
	private static final long serialVersionUID = 6188532316398398446L;
	private final String taxId;
	private final String geneId;
	private final String relationship;
	private final String otherTaxId;
	private final String otherGeneId;

	public OrthologyRecord(String line) {
		// String.split drops trailing empty strings, so a line whose last column is empty has
		// fewer than five parts and is rejected; any column after the fifth is ignored, e.g.
		// "a\tb\tc\td\te\tf" keeps "a" to "e".
		final String[] columns = line.split("\t");
		if (columns.length < 5)
			throw new IllegalArgumentException("Gene orthologs line does not have five tab-separated columns: " + line);
		taxId = columns[0];
		geneId = columns[1];
		relationship = columns[2];
		otherTaxId = columns[3];
		otherGeneId = columns[4];
	}

	public String getTaxId() {
		return taxId;
	}

	public String getGeneId() {
		return geneId;
	}

	public String getOtherTaxId() {
		return otherTaxId;
	}

	public String getOtherGeneId() {
		return otherGeneId;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		OrthologyRecord that = (OrthologyRecord) o;
		// The relationship column has no getter but still counts for equality; no field is null,
		// since split never yields null parts.
		return taxId.equals(that.taxId) && geneId.equals(that.geneId) && relationship.equals(that.relationship) && otherTaxId.equals(that.otherTaxId) && otherGeneId.equals(that.otherGeneId);
	}

	@Override
	public int hashCode() {
		return Objects.hash(taxId, geneId, relationship, otherTaxId, otherGeneId);
	}
}
