/*
 * Binds the Det class to its CAS type: the shared type index lets the JCas find this object, and
 * the constructor installs the generator for the bound type.
 */
package de.alsavan.jcore.ae.genemapper.desc.FamilyResolution;

import org.apache.uima.cas.Type;
import org.apache.uima.cas.impl.TypeImpl;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.tcas.Annotation_Type;

public class Det_Type extends Annotation_Type {
	@SuppressWarnings("hiding")
	public final static int typeIndexID = Det.typeIndexID;
	public final static boolean featOkTst = JCasRegistry.getFeatOkTst("de.alsavan.jcore.ae.genemapper.desc.FamilyResolution.Det");

	public Det_Type(final JCas jcas, final Type casType) {
		super(jcas, casType);
		casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl) this.casType, getFSGenerator());
	}
}
