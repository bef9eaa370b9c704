package de.alsavan.jcore.ae.genemapper.desc.FamilyAndSynonymsExtraction;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.cas.TOP_Type;

/**
 * JCas wrapper for the Synonym CAS type. Its geneId value lives in the CAS, not in a Java field.
 */
public class Synonym extends EgSummaryEntity {
	/**
	 * Assigned once when the class loads. The JCas maps this index to the Synonym_Type object.
	 */
	public final static int typeIndexID = JCasRegistry.register(Synonym.class);

	@Override
	public int getTypeIndexID() {
		return typeIndexID;
	}

	public final static int type = typeIndexID;

	protected Synonym() {/* intentionally empty block */
	}

	/**
	 * Wraps a feature structure already in the CAS at addr. The registered generator calls this.
	 */
	public Synonym(final int addr, final TOP_Type type) {
		super(addr, type);
		readObject();
	}

	public Synonym(final JCas jcas) {
		super(jcas);
		readObject();
	}

	public Synonym(final JCas jcas, final int begin, final int end) {
		super(jcas);
		setBegin(begin);
		setEnd(end);
		readObject();
	}

	private void readObject() {
		/* default - does nothing empty block */
	}

	/**
	 * Fails via throwFeatMissing if the type system has no geneId and feature checks are on.
	 */
	public String getGeneId() {
		if (Synonym_Type.featOkTst && ((Synonym_Type) jcasType).casFeat_geneId == null)
			jcasType.jcas.throwFeatMissing("geneId", "de.alsavan.jcore.ae.genemapper.desc.FamilyAndSynonymsExtraction.Synonym");
		return jcasType.ll_cas.ll_getStringValue(addr, ((Synonym_Type) jcasType).casFeatCode_geneId);
	}

	public void setGeneId(String v) {
		if (Synonym_Type.featOkTst && ((Synonym_Type) jcasType).casFeat_geneId == null)
			jcasType.jcas.throwFeatMissing("geneId", "de.alsavan.jcore.ae.genemapper.desc.FamilyAndSynonymsExtraction.Synonym");
		jcasType.ll_cas.ll_setStringValue(addr, ((Synonym_Type) jcasType).casFeatCode_geneId, v);
	}
}
