package de.alsavan.jcore.ae.speciesassignment.desc.OrganismEnumeration;

import org.apache.uima.cas.Feature;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.impl.FeatureImpl;
import org.apache.uima.cas.impl.TypeImpl;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.tcas.Annotation_Type;

/** An enumeration that has been identified as containing organism names stands in the context of a gene normalization problem.
 * 
 * @generated */
public class OrganismEnumeration_Type extends Annotation_Type {
  /** @generated */
  public static final int typeIndexID = OrganismEnumeration.typeIndexID;
  /** @generated 
     @modifiable */
  public static final boolean featOkTst = JCasRegistry.getFeatOkTst("de.alsavan.jcore.ae.speciesassignment.desc.OrganismEnumeration.OrganismEnumeration");
 
  /** @generated */
  final Feature casFeat_taxIds;
  /** @generated */
  final int     casFeatCode_taxIds;
  /**  @generated
   * @param addr low level Feature Structure reference
   * @return the feature value 
   */ 
  public int getTaxIds(int addr) {
        if (featOkTst && casFeat_taxIds == null)
      jcas.throwFeatMissing("taxIds", "de.alsavan.jcore.ae.speciesassignment.desc.OrganismEnumeration.OrganismEnumeration");
    return ll_cas.ll_getRefValue(addr, casFeatCode_taxIds);
  }
  /**  @generated
   * @param addr low level Feature Structure reference
   * @param v value to set 
   */    
  public void setTaxIds(int addr, int v) {
        if (featOkTst && casFeat_taxIds == null)
      jcas.throwFeatMissing("taxIds", "de.alsavan.jcore.ae.speciesassignment.desc.OrganismEnumeration.OrganismEnumeration");
    ll_cas.ll_setRefValue(addr, casFeatCode_taxIds, v);}
    
   /** @generated
   * @param addr low level Feature Structure reference
   * @param i index of item in the array
   * @return value at index i in the array 
   */
  public String getTaxIds(int addr, int i) {
        if (featOkTst && casFeat_taxIds == null)
      jcas.throwFeatMissing("taxIds", "de.alsavan.jcore.ae.speciesassignment.desc.OrganismEnumeration.OrganismEnumeration");
        if (lowLevelTypeChecks)
      return ll_cas.ll_getStringArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_taxIds), i, true);
    jcas.checkArrayBounds(ll_cas.ll_getRefValue(addr, casFeatCode_taxIds), i);
  return ll_cas.ll_getStringArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_taxIds), i);
  }
   
  /** @generated
   * @param addr low level Feature Structure reference
   * @param i index of item in the array
   * @param v value to set
   */ 
  public void setTaxIds(int addr, int i, String v) {
        if (featOkTst && casFeat_taxIds == null)
      jcas.throwFeatMissing("taxIds", "de.alsavan.jcore.ae.speciesassignment.desc.OrganismEnumeration.OrganismEnumeration");
        if (lowLevelTypeChecks)
      ll_cas.ll_setStringArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_taxIds), i, v, true);
    jcas.checkArrayBounds(ll_cas.ll_getRefValue(addr, casFeatCode_taxIds), i);
    ll_cas.ll_setStringArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_taxIds), i, v);
  }
   
 
    
  /** initialize variables to correspond with Cas Type and Features
 * @generated
 * @param jcas JCas
 * @param casType Type 
 */
  public OrganismEnumeration_Type(JCas jcas, Type casType) {
    super(jcas, casType);
    casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl)this.casType, getFSGenerator());

 
    casFeat_taxIds = jcas.getRequiredFeatureDE(casType, "taxIds", "uima.cas.StringArray", featOkTst);
    casFeatCode_taxIds  = (null == casFeat_taxIds) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_taxIds).getCode();

  }
}
