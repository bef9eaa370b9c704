package de.alsavan.jcore.ae.genemapper.desc.FamilyAndSynonymsExtraction;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.cas.TOP_Type;

/**
 * Inherits from EgSummaryEntity.
 */
public class Synonym extends EgSummaryEntity {
  @SuppressWarnings ("hiding")
  public final static int typeIndexID = JCasRegistry.register(Synonym.class);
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
  protected Synonym() {/* intentionally empty block */}

  /**
   * Internal - constructor used by generator
   * 
   * @generated
   */
  public Synonym(int addr, TOP_Type type) {
    super(addr, type);
    readObject();
  }

  /** @generated */
  public Synonym(JCas jcas) {
    super(jcas);
    readObject();
  }

  /** @generated */
  public Synonym(JCas jcas, int begin, int end) {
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

  // *--------------*
  // * Feature: geneId

  /**
   * getter for geneId - gets
   * 
   * @generated
   */
  public String getGeneId() {
    if (Synonym_Type.featOkTst && ((Synonym_Type) jcasType).casFeat_geneId == null)
      jcasType.jcas.throwFeatMissing("geneId", "de.alsavan.jcore.ae.genemapper.desc.FamilyAndSynonymsExtraction.Synonym");
    return jcasType.ll_cas.ll_getStringValue(addr, ((Synonym_Type) jcasType).casFeatCode_geneId);}

  /**
   * setter for geneId - sets
   * 
   * @generated
   */
  public void setGeneId(String v) {
    if (Synonym_Type.featOkTst && ((Synonym_Type) jcasType).casFeat_geneId == null)
      jcasType.jcas.throwFeatMissing("geneId", "de.alsavan.jcore.ae.genemapper.desc.FamilyAndSynonymsExtraction.Synonym");
    jcasType.ll_cas.ll_setStringValue(addr, ((Synonym_Type) jcasType).casFeatCode_geneId, v);}
}
