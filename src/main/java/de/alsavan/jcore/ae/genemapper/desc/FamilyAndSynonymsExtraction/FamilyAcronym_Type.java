package de.alsavan.jcore.ae.genemapper.desc.FamilyAndSynonymsExtraction;

import org.apache.uima.cas.Feature;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.impl.FeatureImpl;
import org.apache.uima.cas.impl.TypeImpl;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.tcas.Annotation_Type;

/**
 * Recognized potential acronyms for the noun phrases within a FamilyMention.
 */
public class FamilyAcronym_Type extends Annotation_Type {
  /** @generated */
  public final static int typeIndexID = FamilyAcronym.typeIndexID;
  /** @generated 
     @modifiable */
  public final static boolean featOkTst = JCasRegistry.getFeatOkTst("de.alsavan.jcore.ae.genemapper.desc.FamilyAndSynonymsExtraction.FamilyAcronym");

  /** @generated */
  final Feature casFeat_geneId;
  /** @generated */
  final int     casFeatCode_geneId;
  /** @generated */ 
  public String getGeneId(int addr) {
        if (featOkTst && casFeat_geneId == null)
      jcas.throwFeatMissing("geneId", "de.alsavan.jcore.ae.genemapper.desc.FamilyAndSynonymsExtraction.FamilyAcronym");
    return ll_cas.ll_getStringValue(addr, casFeatCode_geneId);
  }
  /** @generated */    
  public void setGeneId(int addr, String v) {
        if (featOkTst && casFeat_geneId == null)
      jcas.throwFeatMissing("geneId", "de.alsavan.jcore.ae.genemapper.desc.FamilyAndSynonymsExtraction.FamilyAcronym");
    ll_cas.ll_setStringValue(addr, casFeatCode_geneId, v);}
    
  
 
  /** @generated */
  final Feature casFeat_longform;
  /** @generated */
  final int     casFeatCode_longform;
  /** @generated */ 
  public int getLongform(int addr) {
        if (featOkTst && casFeat_longform == null)
      jcas.throwFeatMissing("longform", "de.alsavan.jcore.ae.genemapper.desc.FamilyAndSynonymsExtraction.FamilyAcronym");
    return ll_cas.ll_getRefValue(addr, casFeatCode_longform);
  }
  /** @generated */    
  public void setLongform(int addr, int v) {
        if (featOkTst && casFeat_longform == null)
      jcas.throwFeatMissing("longform", "de.alsavan.jcore.ae.genemapper.desc.FamilyAndSynonymsExtraction.FamilyAcronym");
    ll_cas.ll_setRefValue(addr, casFeatCode_longform, v);}
    
  



  /** initialize variables to correspond with Cas Type and Features
	 * @generated
	 * @param jcas JCas
	 * @param casType Type 
	 */
  public FamilyAcronym_Type(JCas jcas, Type casType) {
    super(jcas, casType);
    casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl)this.casType, getFSGenerator());

 
    casFeat_geneId = jcas.getRequiredFeatureDE(casType, "geneId", "uima.cas.String", featOkTst);
    casFeatCode_geneId  = (null == casFeat_geneId) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_geneId).getCode();

 
    casFeat_longform = jcas.getRequiredFeatureDE(casType, "longform", "de.alsavan.jcore.ae.genemapper.desc.FamilyAndSynonymsExtraction.Family", featOkTst);
    casFeatCode_longform  = (null == casFeat_longform) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_longform).getCode();

  }
}
