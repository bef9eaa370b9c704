/*
 * Annotation type that carries only its inherited offsets and is built through three public
 * constructor paths, each finishing with a no-op readObject call.
 */
package de.alsavan.jcore.ae.genemapper.desc.FamilyResolution;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.cas.TOP_Type;
import org.apache.uima.jcas.tcas.Annotation;

public class Domain extends Annotation {
	public final static int typeIndexID = JCasRegistry.register(Domain.class);

	@Override
	public int getTypeIndexID() {
		return typeIndexID;
	}

	public final static int type = typeIndexID;

	protected Domain() {/* intentionally empty block */
	}

	/**
	 * Wraps the feature structure already stored at address addr in the CAS instead of allocating
	 * a new one.
	 */
	public Domain(final int addr, final TOP_Type type) {
		super(addr, type);
		readObject();
	}

	public Domain(final JCas jcas) {
		super(jcas);
		readObject();
	}

	public Domain(final JCas jcas, final int begin, final int end) {
		super(jcas);
		setBegin(begin);
		setEnd(end);
		readObject();
	}

	private void readObject() {
		/* default - does nothing empty block */
	}
}
