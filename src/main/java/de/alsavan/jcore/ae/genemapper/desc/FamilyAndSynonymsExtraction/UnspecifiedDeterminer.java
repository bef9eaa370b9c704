package de.alsavan.jcore.ae.genemapper.desc.FamilyAndSynonymsExtraction;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.cas.TOP_Type;
import org.apache.uima.jcas.tcas.Annotation;

/**
 * Category type for determiners that imply a word or a word sequence belong to a family, not containing any explicit unspecific suffix.
 */
public class UnspecifiedDeterminer extends Annotation {
  @SuppressWarnings ("hiding")
  public final static int typeIndexID = JCasRegistry.register(UnspecifiedDeterminer.class);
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
  protected UnspecifiedDeterminer() {/* intentionally empty block */}

  /**
   * Internal - constructor used by generator
   * 
   * @generated
   */
  public UnspecifiedDeterminer(int addr, TOP_Type type) {
    super(addr, type);
    readObject();
  }

  /** @generated */
  public UnspecifiedDeterminer(JCas jcas) {
    super(jcas);
    readObject();
  }

  /** @generated */
  public UnspecifiedDeterminer(JCas jcas, int begin, int end) {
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
