/*
 * Annotation type with no features beyond begin and end, registered with JCasRegistry when the
 * class loads.
 */
package de.alsavan.jcore.ae.genemapper.desc.FamilyResolution;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.cas.TOP_Type;
import org.apache.uima.jcas.tcas.Annotation;

public class DomainCue extends Annotation {
	public final static int typeIndexID = JCasRegistry.register(DomainCue.class);

	@Override
	public int getTypeIndexID() {
		return typeIndexID;
	}

	/**
	 * Same value as typeIndexID; callers pass DomainCue.type to JCas lookups such as
	 * getAnnotationIndex to select this type.
	 */
	public final static int type = typeIndexID;

	protected DomainCue() {/* intentionally empty block */
	}

	public DomainCue(final int addr, final TOP_Type type) {
		super(addr, type);
		readObject();
	}

	public DomainCue(final JCas jcas) {
		super(jcas);
		readObject();
	}

	public DomainCue(final JCas jcas, final int begin, final int end) {
		super(jcas);
		setBegin(begin);
		setEnd(end);
		readObject();
	}

	private void readObject() {
		/* default - does nothing empty block */
	}
}
