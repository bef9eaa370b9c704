package de.alsavan.jcore.ae.genemapper.desc.FamilyAndSynonymsExtraction;

import org.apache.uima.cas.Feature;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.impl.FeatureImpl;
import org.apache.uima.cas.impl.TypeImpl;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;

public class Synonym_Type extends EgSummaryEntity_Type {
	@SuppressWarnings("hiding")
	public final static int typeIndexID = Synonym.typeIndexID;
	public final static boolean featOkTst = JCasRegistry.getFeatOkTst("de.alsavan.jcore.ae.genemapper.desc.FamilyAndSynonymsExtraction.Synonym");
	final Feature casFeat_geneId;

	/**
	 * Holds JCas.INVALID_FEATURE_CODE when geneId is absent from the type system.
	 */
	final int casFeatCode_geneId;

	/**
	 * Low-level accessor by CAS address, without a Synonym wrapper object.
	 */
	public String getGeneId(final int addr) {
		if (featOkTst && casFeat_geneId == null)
			jcas.throwFeatMissing("geneId", "de.alsavan.jcore.ae.genemapper.desc.FamilyAndSynonymsExtraction.Synonym");
		return ll_cas.ll_getStringValue(addr, casFeatCode_geneId);
	}

	public void setGeneId(final int addr, final String v) {
		if (featOkTst && casFeat_geneId == null)
			jcas.throwFeatMissing("geneId", "de.alsavan.jcore.ae.genemapper.desc.FamilyAndSynonymsExtraction.Synonym");
		ll_cas.ll_setStringValue(addr, casFeatCode_geneId, v);
	}

	public Synonym_Type(final JCas jcas, final Type casType) {
		super(jcas, casType);
		// Registers the generator so that CAS reads of this type produce Synonym objects.
		casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl) this.casType, getFSGenerator());

		// May be null when the type system lacks geneId. The next line then falls back to
		// INVALID_FEATURE_CODE.
		casFeat_geneId = jcas.getRequiredFeatureDE(casType, "geneId", "uima.cas.String", featOkTst);
		casFeatCode_geneId = (null == casFeat_geneId) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl) casFeat_geneId).getCode();
	}
}
