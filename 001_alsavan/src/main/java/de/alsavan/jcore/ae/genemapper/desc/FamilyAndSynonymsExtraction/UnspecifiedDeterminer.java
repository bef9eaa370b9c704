package de.alsavan.jcore.ae.genemapper.desc.FamilyAndSynonymsExtraction;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.cas.TOP_Type;
import org.apache.uima.jcas.tcas.Annotation;

/**
 * Annotation type with no features of its own, only begin and end.
 */
public class UnspecifiedDeterminer extends Annotation {
	public final static int typeIndexID = JCasRegistry.register(UnspecifiedDeterminer.class);

	@Override
	public int getTypeIndexID() {
		return typeIndexID;
	}

	public final static int type = typeIndexID;

	protected UnspecifiedDeterminer() {/* intentionally empty block */
	}

	public UnspecifiedDeterminer(final int addr, final TOP_Type type) {
		super(addr, type);
		readObject();
	}

	public UnspecifiedDeterminer(final JCas jcas) {
		super(jcas);
		readObject();
	}

	/**
	 * Creates the structure in the CAS and sets its offsets. It is not added to the indexes here.
	 */
	public UnspecifiedDeterminer(final JCas jcas, final int begin, final int end) {
		super(jcas);
		setBegin(begin);
		setEnd(end);
		readObject();
	}

	private void readObject() {
		/* default - does nothing empty block */
	}
}
