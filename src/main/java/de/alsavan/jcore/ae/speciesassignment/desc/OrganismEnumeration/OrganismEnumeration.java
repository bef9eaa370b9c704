package de.alsavan.jcore.ae.speciesassignment.desc.OrganismEnumeration;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.cas.StringArray;
import org.apache.uima.jcas.cas.TOP_Type;
import org.apache.uima.jcas.tcas.Annotation;

/** An enumeration that has been identified as containing organism names stands in the context of a gene normalization problem.
 * 
 * @generated */
public class OrganismEnumeration extends Annotation {
  /** @generated
   * @ordered 
   */
  @SuppressWarnings ("hiding")
  public final static int typeIndexID = JCasRegistry.register(OrganismEnumeration.class);
  /** @generated
   * @ordered 
   */
  @SuppressWarnings ("hiding")
  public final static int type = typeIndexID;
  /**  @generated
   * @return index of the type  
   */
  @Override
  public              int getTypeIndexID() {return typeIndexID;}
 
  /** Never called.  Disable default constructor
   * @generated */
  protected OrganismEnumeration() {/* intentionally empty block */}
    
  /** Internal - constructor used by generator 
   * @generated
   * @param addr low level Feature Structure reference
   * @param type the type of this Feature Structure 
   */
  public OrganismEnumeration(int addr, TOP_Type type) {
    super(addr, type);
    readObject();
  }
  
  /** @generated */
  public OrganismEnumeration(JCas jcas) {
    super(jcas);
    readObject();   
  } 

  /** @generated
   * @param jcas JCas the annotation belongs to
   * @param begin begin offset of the annotation
   * @param end end offset of the annotation
   */
  public OrganismEnumeration(JCas jcas, int begin, int end) {
    super(jcas);
    setBegin(begin);
    setEnd(end);
    readObject();
  }

  /** <!-- begin-user-doc -->
    * Write your own initialization here
    * <!-- end-user-doc -->
  @generated modifiable */
  private void readObject() {/*default - does nothing empty block */}
     
 
    
  //*--------------*
  //* Feature: taxIds

  /** getter for taxIds - gets Store the tax ids in their shorted form. For example, give 9606 instead of http://www.ncbi.nlm.nih.gov/Taxonomy/Browser/wwwtax.cgi?mode=Undef&id=9606&lvl=3&srchmode=2&keep=1&unlock
   * @generated
   * @return value of the feature 
   */
  public StringArray getTaxIds() {
    if (OrganismEnumeration_Type.featOkTst && ((OrganismEnumeration_Type)jcasType).casFeat_taxIds == null)
      jcasType.jcas.throwFeatMissing("taxIds", "de.alsavan.jcore.ae.speciesassignment.desc.OrganismEnumeration.OrganismEnumeration");
    return (StringArray)(jcasType.ll_cas.ll_getFSForRef(jcasType.ll_cas.ll_getRefValue(addr, ((OrganismEnumeration_Type)jcasType).casFeatCode_taxIds)));}
    
  /** setter for taxIds - sets Store the tax ids in their shorted form. For example, give 9606 instead of http://www.ncbi.nlm.nih.gov/Taxonomy/Browser/wwwtax.cgi?mode=Undef&id=9606&lvl=3&srchmode=2&keep=1&unlock 
   * @generated
   * @param v value to set into the feature 
   */
  public void setTaxIds(StringArray v) {
    if (OrganismEnumeration_Type.featOkTst && ((OrganismEnumeration_Type)jcasType).casFeat_taxIds == null)
      jcasType.jcas.throwFeatMissing("taxIds", "de.alsavan.jcore.ae.speciesassignment.desc.OrganismEnumeration.OrganismEnumeration");
    jcasType.ll_cas.ll_setRefValue(addr, ((OrganismEnumeration_Type)jcasType).casFeatCode_taxIds, jcasType.ll_cas.ll_getFSRef(v));}
    
  /** indexed getter for taxIds - gets an indexed value - Store the tax ids in their shorted form. For example, give 9606 instead of http://www.ncbi.nlm.nih.gov/Taxonomy/Browser/wwwtax.cgi?mode=Undef&id=9606&lvl=3&srchmode=2&keep=1&unlock
   * @generated
   * @param i index in the array to get
   * @return value of the element at index i 
   */
  public String getTaxIds(int i) {
    if (OrganismEnumeration_Type.featOkTst && ((OrganismEnumeration_Type)jcasType).casFeat_taxIds == null)
      jcasType.jcas.throwFeatMissing("taxIds", "de.alsavan.jcore.ae.speciesassignment.desc.OrganismEnumeration.OrganismEnumeration");
    jcasType.jcas.checkArrayBounds(jcasType.ll_cas.ll_getRefValue(addr, ((OrganismEnumeration_Type)jcasType).casFeatCode_taxIds), i);
    return jcasType.ll_cas.ll_getStringArrayValue(jcasType.ll_cas.ll_getRefValue(addr, ((OrganismEnumeration_Type)jcasType).casFeatCode_taxIds), i);}

  /** indexed setter for taxIds - sets an indexed value - Store the tax ids in their shorted form. For example, give 9606 instead of http://www.ncbi.nlm.nih.gov/Taxonomy/Browser/wwwtax.cgi?mode=Undef&id=9606&lvl=3&srchmode=2&keep=1&unlock
   * @generated
   * @param i index in the array to set
   * @param v value to set into the array 
   */
  public void setTaxIds(int i, String v) { 
    if (OrganismEnumeration_Type.featOkTst && ((OrganismEnumeration_Type)jcasType).casFeat_taxIds == null)
      jcasType.jcas.throwFeatMissing("taxIds", "de.alsavan.jcore.ae.speciesassignment.desc.OrganismEnumeration.OrganismEnumeration");
    jcasType.jcas.checkArrayBounds(jcasType.ll_cas.ll_getRefValue(addr, ((OrganismEnumeration_Type)jcasType).casFeatCode_taxIds), i);
    jcasType.ll_cas.ll_setStringArrayValue(jcasType.ll_cas.ll_getRefValue(addr, ((OrganismEnumeration_Type)jcasType).casFeatCode_taxIds), i, v);}
  }
