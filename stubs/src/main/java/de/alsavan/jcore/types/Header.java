// Stand-in for the Header type of the outside JCoRe type system (de.alsavan.jcore.types), which no registry serves.
package de.alsavan.jcore.types;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.cas.TOP_Type;
import org.apache.uima.jcas.tcas.Annotation;

/**
 * Document header: the ID and the title of the document.
 */
public class Header extends Annotation {
  @SuppressWarnings ("hiding")
  public final static int typeIndexID = JCasRegistry.register(Header.class);
  @SuppressWarnings ("hiding")
  public final static int type = typeIndexID;

  @Override
  public int getTypeIndexID() {
    return typeIndexID;
  }

  protected Header() {/* intentionally empty block */}

  /** Internal - constructor used by generator */
  public Header(int addr, TOP_Type type) {
    super(addr, type);
  }

  public Header(JCas jcas) {
    super(jcas);
  }

  public Header(JCas jcas, int begin, int end) {
    super(jcas);
    setBegin(begin);
    setEnd(end);
  }

  public void setDocId(String v) {
    if (Header_Type.featOkTst && ((Header_Type) jcasType).casFeat_docId == null)
      jcasType.jcas.throwFeatMissing("docId", "de.alsavan.jcore.types.Header");
    jcasType.ll_cas.ll_setStringValue(addr, ((Header_Type) jcasType).casFeatCode_docId, v);}

  public void setTitle(String v) {
    if (Header_Type.featOkTst && ((Header_Type) jcasType).casFeat_title == null)
      jcasType.jcas.throwFeatMissing("title", "de.alsavan.jcore.types.Header");
    jcasType.ll_cas.ll_setStringValue(addr, ((Header_Type) jcasType).casFeatCode_title, v);}
}
