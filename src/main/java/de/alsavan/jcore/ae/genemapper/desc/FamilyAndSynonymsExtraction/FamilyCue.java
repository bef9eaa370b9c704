package de.alsavan.jcore.ae.genemapper.desc.FamilyAndSynonymsExtraction;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.cas.TOP_Type;
import org.apache.uima.jcas.tcas.Annotation;

/**
 * Category type for cues that imply that a word or a word sequence (or parts of it) is a Family. Partially stopwords.
 */
public class FamilyCue extends Annotation {
  @SuppressWarnings ("hiding")
  public final static int typeIndexID = JCasRegistry.register(FamilyCue.class);
  @SuppressWarnings ("hiding")
  public final static int type = typeIndexID;

  /** @generated */
  @Override
  public int getTypeIndexID() {
    return typeIndexID;
  }

  /**
   * Never called. Disable default constructor
   * 
   * @generated
   */
  protected FamilyCue() {/* intentionally empty block */}

  /**
   * Internal - constructor used by generator
   * 
   * @generated
   */
  public FamilyCue(int addr, TOP_Type type) {
    super(addr, type);
    readObject();
  }

  /** @generated */
  public FamilyCue(JCas jcas) {
    super(jcas);
    readObject();
  }

  /** @generated */
  public FamilyCue(JCas jcas, int begin, int end) {
    super(jcas);
    setBegin(begin);
    setEnd(end);
    readObject();
  }

  /**
   * <!-- begin-user-doc --> Write your own initialization here <!-- end-user-doc -->
   * 
   * @generated modifiable
   */
  private void readObject() {/*default - does nothing empty block */}
     
}
