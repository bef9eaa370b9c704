/*
 * Annotation type carrying only begin and end, registered with JCasRegistry when the class loads;
 * each public constructor finishes with a no-op readObject call.
 */
package de.alsavan.jcore.ae.genemapper.desc.FamilyResolution;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.cas.TOP_Type;
import org.apache.uima.jcas.tcas.Annotation;

public class FamilyIndicator extends Annotation {
	public final static int typeIndexID = JCasRegistry.register(FamilyIndicator.class);

	@Override
	public int getTypeIndexID() {
		return typeIndexID;
	}

	public final static int type = typeIndexID;

	protected FamilyIndicator() {/* intentionally empty block */
	}

	public FamilyIndicator(final int addr, final TOP_Type type) {
		super(addr, type);
		readObject();
	}

	/**
	 * Allocates a new FamilyIndicator structure in this CAS with begin and end left at 0; the
	 * caller sets them separately.
	 */
	public FamilyIndicator(final JCas jcas) {
		super(jcas);
		readObject();
	}

	public FamilyIndicator(final JCas jcas, final int begin, final int end) {
		super(jcas);
		setBegin(begin);
		setEnd(end);
		readObject();
	}

	private void readObject() {
		/* default - does nothing empty block */
	}
}
