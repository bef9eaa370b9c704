/*
 * Annotation type whose only data are the inherited begin and end offsets; every public
 * constructor ends in readObject, which does nothing here.
 */
package de.alsavan.jcore.ae.genemapper.desc.FamilyResolution;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.cas.TOP_Type;
import org.apache.uima.jcas.tcas.Annotation;

public class Det extends Annotation {
	public final static int typeIndexID = JCasRegistry.register(Det.class);

	@Override
	public int getTypeIndexID() {
		return typeIndexID;
	}

	public final static int type = typeIndexID;

	protected Det() {/* intentionally empty block */
	}

	public Det(final int addr, final TOP_Type type) {
		super(addr, type);
		readObject();
	}

	public Det(final JCas jcas) {
		super(jcas);
		readObject();
	}

	/**
	 * The structure is created first and the offsets set afterwards; neither value is checked
	 * against the other here.
	 */
	public Det(final JCas jcas, final int begin, final int end) {
		super(jcas);
		setBegin(begin);
		setEnd(end);
		readObject();
	}

	private void readObject() {
		/* default - does nothing empty block */
	}
}
