package de.alsavan.jcore.ae.genemapper.desc.FamilyAndSynonymsExtraction;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.cas.TOP_Type;
import org.apache.uima.jcas.tcas.Annotation;

/**
 * Recognized potential acronyms for the noun phrases within a FamilyMention.
 */
public class FamilyAcronym extends Annotation {
  @SuppressWarnings ("hiding")
  public final static int typeIndexID = JCasRegistry.register(FamilyAcronym.class);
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
  protected FamilyAcronym() {/* intentionally empty block */}

  /**
   * Internal - constructor used by generator
   * 
   * @generated
   */
  public FamilyAcronym(int addr, TOP_Type type) {
    super(addr, type);
    readObject();
  }

  /** @generated */
  public FamilyAcronym(JCas jcas) {
    super(jcas);
    readObject();
  }

  /** @generated */
  public FamilyAcronym(JCas jcas, int begin, int end) {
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
    if (FamilyAcronym_Type.featOkTst && ((FamilyAcronym_Type) jcasType).casFeat_geneId == null)
      jcasType.jcas.throwFeatMissing("geneId", "de.alsavan.jcore.ae.genemapper.desc.FamilyAndSynonymsExtraction.FamilyAcronym");
    return jcasType.ll_cas.ll_getStringValue(addr, ((FamilyAcronym_Type) jcasType).casFeatCode_geneId);}

  /**
   * setter for geneId - sets
   * 
   * @generated
   */
  public void setGeneId(String v) {
    if (FamilyAcronym_Type.featOkTst && ((FamilyAcronym_Type) jcasType).casFeat_geneId == null)
      jcasType.jcas.throwFeatMissing("geneId", "de.alsavan.jcore.ae.genemapper.desc.FamilyAndSynonymsExtraction.FamilyAcronym");
    jcasType.ll_cas.ll_setStringValue(addr, ((FamilyAcronym_Type) jcasType).casFeatCode_geneId, v);}

  // *--------------*
  // * Feature: longform

  /**
   * getter for longform - gets
   * 
   * @generated
   */
  public Family getLongform() {
    if (FamilyAcronym_Type.featOkTst && ((FamilyAcronym_Type) jcasType).casFeat_longform == null)
      jcasType.jcas.throwFeatMissing("longform", "de.alsavan.jcore.ae.genemapper.desc.FamilyAndSynonymsExtraction.FamilyAcronym");
    return (Family) jcasType.ll_cas.ll_getFSForRef(jcasType.ll_cas.ll_getRefValue(addr, ((FamilyAcronym_Type) jcasType).casFeatCode_longform));}

  /**
   * setter for longform - sets
   * 
   * @generated
   */
  public void setLongform(Family v) {
    if (FamilyAcronym_Type.featOkTst && ((FamilyAcronym_Type) jcasType).casFeat_longform == null)
      jcasType.jcas.throwFeatMissing("longform", "de.alsavan.jcore.ae.genemapper.desc.FamilyAndSynonymsExtraction.FamilyAcronym");
    jcasType.ll_cas.ll_setRefValue(addr, ((FamilyAcronym_Type) jcasType).casFeatCode_longform, jcasType.ll_cas.ll_getFSRef(v));}
}
