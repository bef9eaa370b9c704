/*
 * Annotation with two features read and written straight through the low-level CAS: a string
 * geneId and a reference longform to a Family annotation. Each accessor first checks, when
 * featOkTst is on, that the feature was found in the type system, using the handles cached in
 * FamilyAcronym_Type. It then reads or writes by this object's address and the cached feature
 * code, so no value is held in the Java object itself.
 */
package de.alsavan.jcore.ae.genemapper.desc.FamilyResolution;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.cas.TOP_Type;
import org.apache.uima.jcas.tcas.Annotation;

public class FamilyAcronym extends Annotation {
	public final static int typeIndexID = JCasRegistry.register(FamilyAcronym.class);

	@Override
	public int getTypeIndexID() {
		return typeIndexID;
	}

	public final static int type = typeIndexID;

	protected FamilyAcronym() {/* intentionally empty block */
	}

	public FamilyAcronym(final int addr, final TOP_Type type) {
		super(addr, type);
		readObject();
	}

	public FamilyAcronym(final JCas jcas) {
		super(jcas);
		readObject();
	}

	public FamilyAcronym(final JCas jcas, final int begin, final int end) {
		super(jcas);
		setBegin(begin);
		setEnd(end);
		readObject();
	}

	private void readObject() {
		/* default - does nothing empty block */
	}

	/**
	 * The string lives in the CAS, not in this object; a geneId that was never set comes back as
	 * null.
	 */
	public String getGeneId() {
		if (FamilyAcronym_Type.featOkTst && ((FamilyAcronym_Type) jcasType).casFeat_geneId == null)
			jcasType.jcas
					.throwFeatMissing("geneId", "de.alsavan.jcore.ae.genemapper.desc.FamilyResolution.FamilyAcronym");
		return jcasType.ll_cas.ll_getStringValue(addr, ((FamilyAcronym_Type) jcasType).casFeatCode_geneId);
	}

	public void setGeneId(String v) {
		if (FamilyAcronym_Type.featOkTst && ((FamilyAcronym_Type) jcasType).casFeat_geneId == null)
			jcasType.jcas
					.throwFeatMissing("geneId", "de.alsavan.jcore.ae.genemapper.desc.FamilyResolution.FamilyAcronym");
		jcasType.ll_cas.ll_setStringValue(addr, ((FamilyAcronym_Type) jcasType).casFeatCode_geneId, v);
	}

	/**
	 * The stored reference is a heap address; address 0 means no Family is set and ll_getFSForRef
	 * then yields null, while any other address is cast to Family, the range the type declares.
	 */
	public Family getLongform() {
		if (FamilyAcronym_Type.featOkTst && ((FamilyAcronym_Type) jcasType).casFeat_longform == null)
			jcasType.jcas.throwFeatMissing("longform",
					"de.alsavan.jcore.ae.genemapper.desc.FamilyResolution.FamilyAcronym");
		return (Family) (jcasType.ll_cas.ll_getFSForRef(jcasType.ll_cas.ll_getRefValue(addr,
				((FamilyAcronym_Type) jcasType).casFeatCode_longform)));
	}

	/**
	 * Passing null stores the null reference 0, clearing the link; only the address of v is
	 * stored, so v has to belong to the same CAS.
	 */
	public void setLongform(Family v) {
		if (FamilyAcronym_Type.featOkTst && ((FamilyAcronym_Type) jcasType).casFeat_longform == null)
			jcasType.jcas.throwFeatMissing("longform",
					"de.alsavan.jcore.ae.genemapper.desc.FamilyResolution.FamilyAcronym");
		jcasType.ll_cas.ll_setRefValue(addr, ((FamilyAcronym_Type) jcasType).casFeatCode_longform,
				jcasType.ll_cas.ll_getFSRef(v));
	}
}
