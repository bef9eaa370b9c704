package de.alsavan.jcore.ae.genemapper.desc.FamilyAndSynonymsExtraction;

import org.apache.uima.cas.Type;
import org.apache.uima.cas.impl.TypeImpl;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.tcas.Annotation_Type;

/**
 * The EgSummaryEntity (<b>eg</b> Entity Summary) type is an elementary type for more specific summary entity types.
 */
public class EgSummaryEntity_Type extends Annotation_Type {
  /** @generated */
  public final static int typeIndexID = EgSummaryEntity.typeIndexID;
  /** @generated 
     @modifiable */
  public final static boolean featOkTst = JCasRegistry.getFeatOkTst("de.alsavan.jcore.ae.genemapper.desc.FamilyAndSynonymsExtraction.EgSummaryEntity");

  /** initialize variables to correspond with Cas Type and Features
	 * @generated
	 * @param jcas JCas
	 * @param casType Type 
	 */
  public EgSummaryEntity_Type(JCas jcas, Type casType) {
    super(jcas, casType);
    casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl)this.casType, getFSGenerator());

  }
}
