// Stand-in for the Header_Type class of the outside JCoRe type system (de.alsavan.jcore.types), which no registry serves.
package de.alsavan.jcore.types;

import org.apache.uima.cas.Feature;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.impl.FeatureImpl;
import org.apache.uima.cas.impl.TypeImpl;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.tcas.Annotation_Type;

public class Header_Type extends Annotation_Type {
  public final static int typeIndexID = Header.typeIndexID;
  public final static boolean featOkTst = JCasRegistry.getFeatOkTst("de.alsavan.jcore.types.Header");

  final Feature casFeat_docId;
  final int     casFeatCode_docId;
  final Feature casFeat_title;
  final int     casFeatCode_title;

  public Header_Type(JCas jcas, Type casType) {
    super(jcas, casType);
    // Registers Annotation_Type's inherited generator, so this stub builds plain Annotations,
    // where generated JCoRe code registers its own Header generator.
    casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl)this.casType, getFSGenerator());

    casFeat_docId = jcas.getRequiredFeatureDE(casType, "docId", "uima.cas.String", featOkTst);
    casFeatCode_docId  = (null == casFeat_docId) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_docId).getCode();
    casFeat_title = jcas.getRequiredFeatureDE(casType, "title", "uima.cas.String", featOkTst);
    casFeatCode_title  = (null == casFeat_title) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_title).getCode();
  }
}
