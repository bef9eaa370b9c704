/*
 * Type object that the UIMA JCas builds from the JCas and the CAS type for Family annotations; it
 * adds no features to Annotation_Type.
 */
package de.alsavan.jcore.ae.genemapper.desc.FamilyResolution;

import org.apache.uima.cas.Type;
import org.apache.uima.cas.impl.TypeImpl;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.tcas.Annotation_Type;

public class Family_Type extends Annotation_Type {
	/**
	 * Hides the inherited field of the same name with Family's registry index.
	 */
	@SuppressWarnings("hiding")
	public final static int typeIndexID = Family.typeIndexID;
	/**
	 * Looked up by the full type name, which must match the type system.
	 */
	public final static boolean featOkTst = JCasRegistry.getFeatOkTst("de.alsavan.jcore.ae.genemapper.desc.FamilyResolution.Family");

	public Family_Type(final JCas jcas, final Type casType) {
		super(jcas, casType);
		// Makes the CAS create Family objects for this type.
		casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl) this.casType, getFSGenerator());
	}
}
