package de.alsavan.jcore.ae.genemapper.desc.FamilyAndSynonymsExtraction;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.cas.TOP_Type;
import org.apache.uima.jcas.tcas.Annotation;

/**
 * Annotation type with no features of its own, only begin and end.
 */
public class SynonymStopword extends Annotation {
	public final static int typeIndexID = JCasRegistry.register(SynonymStopword.class);

	@Override
	public int getTypeIndexID() {
		return typeIndexID;
	}

	public final static int type = typeIndexID;

	protected SynonymStopword() {/* intentionally empty block */
	}

	public SynonymStopword(final int addr, final TOP_Type type) {
		super(addr, type);
		readObject();
	}

	public SynonymStopword(final JCas jcas) {
		super(jcas);
		readObject();
	}

	/**
	 * Creates the structure in the CAS and sets its offsets. The caller must still add it to the
	 * indexes.
	 */
	public SynonymStopword(final JCas jcas, final int begin, final int end) {
		super(jcas);
		setBegin(begin);
		setEnd(end);
		readObject();
	}

	private void readObject() {
		/* default - does nothing empty block */
	}
}
