/*
 * Holds the per-CAS feature handles for FamilyAcronym and offers accessors that work on raw heap
 * addresses. The constructor looks up geneId and longform in the type system once and caches each
 * Feature and its integer code. FamilyAcronym's own getters and setters reuse these cached codes
 * through its jcasType field, so this constructor has to run before any FamilyAcronym accessor is
 * used on that CAS.
 */
package de.alsavan.jcore.ae.genemapper.desc.FamilyResolution;

import org.apache.uima.cas.Feature;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.impl.FeatureImpl;
import org.apache.uima.cas.impl.TypeImpl;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.tcas.Annotation_Type;

public class FamilyAcronym_Type extends Annotation_Type {
	@SuppressWarnings("hiding")
	public final static int typeIndexID = FamilyAcronym.typeIndexID;
	public final static boolean featOkTst = JCasRegistry
			.getFeatOkTst("de.alsavan.jcore.ae.genemapper.desc.FamilyResolution.FamilyAcronym");
	/**
	 * Null when the type system lacks geneId; with featOkTst set, both geneId accessors then call
	 * throwFeatMissing before touching the CAS.
	 */
	final Feature casFeat_geneId;

	final int casFeatCode_geneId;

	public String getGeneId(final int addr) {
		if (featOkTst && casFeat_geneId == null)
			jcas.throwFeatMissing("geneId", "de.alsavan.jcore.ae.genemapper.desc.FamilyResolution.FamilyAcronym");
		return ll_cas.ll_getStringValue(addr, casFeatCode_geneId);
	}

	public void setGeneId(final int addr, final String v) {
		if (featOkTst && casFeat_geneId == null)
			jcas.throwFeatMissing("geneId", "de.alsavan.jcore.ae.genemapper.desc.FamilyResolution.FamilyAcronym");
		ll_cas.ll_setStringValue(addr, casFeatCode_geneId, v);
	}

	final Feature casFeat_longform;

	final int casFeatCode_longform;

	/**
	 * Returns the raw address of the referenced Family, 0 when unset, without wrapping it in a
	 * Java object.
	 */
	public int getLongform(final int addr) {
		if (featOkTst && casFeat_longform == null)
			jcas.throwFeatMissing("longform", "de.alsavan.jcore.ae.genemapper.desc.FamilyResolution.FamilyAcronym");
		return ll_cas.ll_getRefValue(addr, casFeatCode_longform);
	}

	/**
	 * v is a heap address, not an object; a caller holding a Family object can get it from
	 * ll_getFSRef.
	 */
	public void setLongform(final int addr, final int v) {
		if (featOkTst && casFeat_longform == null)
			jcas.throwFeatMissing("longform", "de.alsavan.jcore.ae.genemapper.desc.FamilyResolution.FamilyAcronym");
		ll_cas.ll_setRefValue(addr, casFeatCode_longform, v);
	}

	public FamilyAcronym_Type(final JCas jcas, final Type casType) {
		super(jcas, casType);
		casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl) this.casType, getFSGenerator());

		// Looks the feature up by name and expected range; a null result for an absent feature
		// leads to INVALID_FEATURE_CODE below, so construction still completes.
		casFeat_geneId = jcas.getRequiredFeatureDE(casType, "geneId", "uima.cas.String", featOkTst);
		casFeatCode_geneId = (null == casFeat_geneId) ? JCas.INVALID_FEATURE_CODE
				: ((FeatureImpl) casFeat_geneId).getCode();
		// The declared range is Family, which is what FamilyAcronym.getLongform relies on when it
		// casts the dereferenced structure.
		casFeat_longform = jcas.getRequiredFeatureDE(casType, "longform",
				"de.alsavan.jcore.ae.genemapper.desc.FamilyResolution.Family", featOkTst);
		casFeatCode_longform = (null == casFeat_longform) ? JCas.INVALID_FEATURE_CODE
				: ((FeatureImpl) casFeat_longform).getCode();
	}
}
