/*
 * Annotation type with only inherited offsets; FamilyAcronym points to a Family through its
 * longform feature, declared with Family as its range.
 */
package de.alsavan.jcore.ae.genemapper.desc.FamilyResolution;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.cas.TOP_Type;
import org.apache.uima.jcas.tcas.Annotation;

public class Family extends Annotation {
	public final static int typeIndexID = JCasRegistry.register(Family.class);

	@Override
	public int getTypeIndexID() {
		return typeIndexID;
	}

	public final static int type = typeIndexID;

	/**
	 * Calls only the no-argument Annotation constructor and skips readObject, so the object is
	 * tied to no CAS feature structure.
	 */
	protected Family() {/* intentionally empty block */
	}

	public Family(final int addr, final TOP_Type type) {
		super(addr, type);
		readObject();
	}

	public Family(final JCas jcas) {
		super(jcas);
		readObject();
	}

	public Family(final JCas jcas, final int begin, final int end) {
		super(jcas);
		setBegin(begin);
		setEnd(end);
		readObject();
	}

	private void readObject() {
		/* default - does nothing empty block */
	}
}
