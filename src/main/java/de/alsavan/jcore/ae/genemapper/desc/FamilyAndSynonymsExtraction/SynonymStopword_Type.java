/*
 * Per-CAS companion of the SynonymStopword annotation type, with no feature handles to look up. It
 * shares SynonymStopword's type index, and its constructor installs the generator from
 * getFSGenerator for the bound CAS type in the CAS class registry.
 */
package de.alsavan.jcore.ae.genemapper.desc.FamilyAndSynonymsExtraction;

import org.apache.uima.cas.Type;
import org.apache.uima.cas.impl.TypeImpl;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.tcas.Annotation_Type;

public class SynonymStopword_Type extends Annotation_Type {
	@SuppressWarnings("hiding")
	public final static int typeIndexID = SynonymStopword.typeIndexID;
	public final static boolean featOkTst = JCasRegistry.getFeatOkTst("de.alsavan.jcore.ae.genemapper.desc.FamilyAndSynonymsExtraction.SynonymStopword");

	public SynonymStopword_Type(final JCas jcas, final Type casType) {
		super(jcas, casType);
		casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl) this.casType, getFSGenerator());
	}
}
