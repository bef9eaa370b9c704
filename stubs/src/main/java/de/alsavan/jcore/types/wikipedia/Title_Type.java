// Stand-in for the wikipedia.Title_Type class of the outside JCoRe type system (de.alsavan.jcore.types), which no registry serves.
package de.alsavan.jcore.types.wikipedia;

import org.apache.uima.cas.Type;
import org.apache.uima.cas.impl.TypeImpl;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.tcas.Annotation_Type;

public class Title_Type extends Annotation_Type {
  public final static int typeIndexID = Title.typeIndexID;
  public final static boolean featOkTst = JCasRegistry.getFeatOkTst("de.alsavan.jcore.types.wikipedia.Title");

  public Title_Type(JCas jcas, Type casType) {
    super(jcas, casType);
    casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl)this.casType, getFSGenerator());
  }
}
