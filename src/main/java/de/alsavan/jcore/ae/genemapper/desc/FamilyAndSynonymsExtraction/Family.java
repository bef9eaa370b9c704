package de.alsavan.jcore.ae.genemapper.desc.FamilyAndSynonymsExtraction;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.cas.TOP_Type;

/**
 * Inherits from EgSummaryEntity.
 */
public class Family extends EgSummaryEntity {
  @SuppressWarnings ("hiding")
  public final static int typeIndexID = JCasRegistry.register(Family.class);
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
  protected Family() {/* intentionally empty block */}

  /**
   * Internal - constructor used by generator
   * 
   * @generated
   */
  public Family(int addr, TOP_Type type) {
    super(addr, type);
    readObject();
  }

  /** @generated */
  public Family(JCas jcas) {
    super(jcas);
    readObject();
  }

  /** @generated */
  public Family(JCas jcas, int begin, int end) {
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
    if (Family_Type.featOkTst && ((Family_Type) jcasType).casFeat_geneId == null)
      jcasType.jcas.throwFeatMissing("geneId", "de.alsavan.jcore.ae.genemapper.desc.FamilyAndSynonymsExtraction.Family");
    return jcasType.ll_cas.ll_getStringValue(addr, ((Family_Type) jcasType).casFeatCode_geneId);}

  /**
   * setter for geneId - sets
   * 
   * @generated
   */
  public void setGeneId(String v) {
    if (Family_Type.featOkTst && ((Family_Type) jcasType).casFeat_geneId == null)
      jcasType.jcas.throwFeatMissing("geneId", "de.alsavan.jcore.ae.genemapper.desc.FamilyAndSynonymsExtraction.Family");
    jcasType.ll_cas.ll_setStringValue(addr, ((Family_Type) jcasType).casFeatCode_geneId, v);}
}
