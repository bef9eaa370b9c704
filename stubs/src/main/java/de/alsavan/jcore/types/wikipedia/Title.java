// Stand-in for the wikipedia.Title type of the outside JCoRe type system (de.alsavan.jcore.types), which no registry serves.
package de.alsavan.jcore.types.wikipedia;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.cas.TOP_Type;
import org.apache.uima.jcas.tcas.Annotation;

/**
 * The span of a Wikipedia page title in the page text.
 */
public class Title extends Annotation {
  @SuppressWarnings ("hiding")
  public final static int typeIndexID = JCasRegistry.register(Title.class);
  @SuppressWarnings ("hiding")
  public final static int type = typeIndexID;

  @Override
  public int getTypeIndexID() {
    return typeIndexID;
  }

  protected Title() {/* intentionally empty block */}

  /** Internal - constructor used by generator */
  public Title(int addr, TOP_Type type) {
    super(addr, type);
  }

  public Title(JCas jcas, int begin, int end) {
    super(jcas);
    setBegin(begin);
    setEnd(end);
  }
}
