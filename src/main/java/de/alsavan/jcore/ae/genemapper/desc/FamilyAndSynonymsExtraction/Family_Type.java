package de.alsavan.jcore.ae.genemapper.desc.FamilyAndSynonymsExtraction;

import org.apache.uima.cas.Feature;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.impl.FeatureImpl;
import org.apache.uima.cas.impl.TypeImpl;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;

/**
 * Inherits from EgSummaryEntity.
 */
public class Family_Type extends EgSummaryEntity_Type {
  /** @generated */
  public final static int typeIndexID = Family.typeIndexID;
  /** @generated 
     @modifiable */
  public final static boolean featOkTst = JCasRegistry.getFeatOkTst("de.alsavan.jcore.ae.genemapper.desc.FamilyAndSynonymsExtraction.Family");

  /** @generated */
  final Feature casFeat_geneId;
  /** @generated */
  final int     casFeatCode_geneId;
  /** @generated */ 
  public String getGeneId(int addr) {
        if (featOkTst && casFeat_geneId == null)
      jcas.throwFeatMissing("geneId", "de.alsavan.jcore.ae.genemapper.desc.FamilyAndSynonymsExtraction.Family");
    return ll_cas.ll_getStringValue(addr, casFeatCode_geneId);
  }
  /** @generated */    
  public void setGeneId(int addr, String v) {
        if (featOkTst && casFeat_geneId == null)
      jcas.throwFeatMissing("geneId", "de.alsavan.jcore.ae.genemapper.desc.FamilyAndSynonymsExtraction.Family");
    ll_cas.ll_setStringValue(addr, casFeatCode_geneId, v);}
    
  



  /** initialize variables to correspond with Cas Type and Features
	 * @generated
	 * @param jcas JCas
	 * @param casType Type 
	 */
  public Family_Type(JCas jcas, Type casType) {
    super(jcas, casType);
    casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl)this.casType, getFSGenerator());

 
    casFeat_geneId = jcas.getRequiredFeatureDE(casType, "geneId", "uima.cas.String", featOkTst);
    casFeatCode_geneId  = (null == casFeat_geneId) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_geneId).getCode();

  }
}
