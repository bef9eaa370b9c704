/*
 * Type-level partner of UnspecifiedDeterminer with no features of its own.
 */
package de.alsavan.jcore.ae.genemapper.desc.FamilyAndSynonymsExtraction;

import org.apache.uima.cas.Type;
import org.apache.uima.cas.impl.TypeImpl;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.tcas.Annotation_Type;

public class UnspecifiedDeterminer_Type extends Annotation_Type {
	@SuppressWarnings("hiding")
	public final static int typeIndexID = UnspecifiedDeterminer.typeIndexID;
	public final static boolean featOkTst = JCasRegistry.getFeatOkTst("de.alsavan.jcore.ae.genemapper.desc.FamilyAndSynonymsExtraction.UnspecifiedDeterminer");

	public UnspecifiedDeterminer_Type(final JCas jcas, final Type casType) {
		super(jcas, casType);
		// Registering the generator here, once for each CAS this object is built for, ties the
		// bound CAS type to the UnspecifiedDeterminer class in that CAS's registry.
		casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl) this.casType, getFSGenerator());
	}
}
