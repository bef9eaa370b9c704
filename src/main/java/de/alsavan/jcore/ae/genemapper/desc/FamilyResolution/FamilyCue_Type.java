/*
 * Type-level partner of FamilyCue: reuses FamilyCue's type index and installs the generator for
 * the bound CAS type when built for a CAS.
 */
package de.alsavan.jcore.ae.genemapper.desc.FamilyResolution;

import org.apache.uima.cas.Type;
import org.apache.uima.cas.impl.TypeImpl;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.tcas.Annotation_Type;

public class FamilyCue_Type extends Annotation_Type {
	@SuppressWarnings("hiding")
	public final static int typeIndexID = FamilyCue.typeIndexID;
	public final static boolean featOkTst = JCasRegistry.getFeatOkTst("de.alsavan.jcore.ae.genemapper.desc.FamilyResolution.FamilyCue");

	public FamilyCue_Type(final JCas jcas, final Type casType) {
		super(jcas, casType);
		casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl) this.casType, getFSGenerator());

	}
}
