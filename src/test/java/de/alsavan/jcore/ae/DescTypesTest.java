/*
 * Checks the JCas annotation classes of several descriptor packages against one small CAS. Every
 * class is built through its (JCas, begin, end) constructor, added to the indexes and looked up
 * again with JCasUtil.select. Then the test sets and reads back the features that tie the types
 * together: gene ids, the long form of a family acronym, the string array of taxonomy ids of an
 * organism enumeration, and selecting Family and Synonym through their supertype EgSummaryEntity.
 */
package de.alsavan.jcore.ae;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.alsavan.jcore.ae.genemapper.desc.FamilyAndSynonymsExtraction.EgSummaryEntity;
import de.alsavan.jcore.ae.genemapper.desc.FamilyAndSynonymsExtraction.FamilyCue;
import de.alsavan.jcore.ae.genemapper.desc.FamilyAndSynonymsExtraction.FamilyStopword;
import de.alsavan.jcore.ae.genemapper.desc.FamilyAndSynonymsExtraction.GeneId;
import de.alsavan.jcore.ae.genemapper.desc.FamilyAndSynonymsExtraction.Line;
import de.alsavan.jcore.ae.genemapper.desc.FamilyAndSynonymsExtraction.Synonym;
import de.alsavan.jcore.ae.genemapper.desc.FamilyAndSynonymsExtraction.SynonymStopword;
import de.alsavan.jcore.ae.genemapper.desc.FamilyAndSynonymsExtraction.UnspecifiedDeterminer;
import de.alsavan.jcore.ae.genemapper.desc.FamilyResolution.Domain;
import de.alsavan.jcore.ae.genemapper.desc.FamilyResolution.DomainCue;
import de.alsavan.jcore.ae.genemapper.desc.FamilyResolution.FamilyIndicator;
import de.alsavan.jcore.ae.genemapper.desc.WikipediaFamilyParsing.A;
import de.alsavan.jcore.ae.genemapper.desc.WikipediaFamilyParsing.Be;
import de.alsavan.jcore.ae.genemapper.desc.WikipediaFamilyParsing.Entity;
import de.alsavan.jcore.ae.genemapper.desc.WikipediaFamilyParsing.EntityChunk;
import de.alsavan.jcore.ae.genemapper.desc.WikipediaFamilyParsing.Of;
import de.alsavan.jcore.ae.genemapper.desc.WikipediaFamilyParsing.UnspecTitle;
import de.alsavan.jcore.ae.speciesassignment.desc.OrganismEnumeration.CC;
import de.alsavan.jcore.ae.speciesassignment.desc.OrganismEnumeration.OrganismEnumeration;

import java.util.List;

import org.apache.uima.fit.factory.JCasFactory;
import org.apache.uima.fit.util.JCasUtil;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.cas.StringArray;
import org.apache.uima.jcas.tcas.Annotation;
import org.junit.jupiter.api.Test;

class DescTypesTest {

    @Test
    void everyDescTypeIsCreatedSetAndFoundInTheIndex() throws Exception {
        JCas jCas = JCasFactory.createJCas();
        // Offsets used below: "MAPK family" is 0-11, "MAPKs" is 13-18, and 22-38 is " human and
        // mouse", counted from the space before "human".
        jCas.setDocumentText("MAPK family (MAPKs) of human and mouse");
        // Det, Family, FamilyAcronym and FamilyCue exist in more than one package, so those names
        // are fully qualified to pick each class.
        List<Class<? extends Annotation>> types = List.of(
                de.alsavan.jcore.ae.genemapper.desc.FamilyResolution.Det.class, Domain.class, DomainCue.class,
                de.alsavan.jcore.ae.genemapper.desc.FamilyResolution.Family.class,
                de.alsavan.jcore.ae.genemapper.desc.FamilyResolution.FamilyAcronym.class,
                de.alsavan.jcore.ae.genemapper.desc.FamilyResolution.FamilyCue.class, FamilyIndicator.class,
                EgSummaryEntity.class, de.alsavan.jcore.ae.genemapper.desc.FamilyAndSynonymsExtraction.Family.class,
                de.alsavan.jcore.ae.genemapper.desc.FamilyAndSynonymsExtraction.FamilyAcronym.class, FamilyCue.class,
                FamilyStopword.class, GeneId.class, Line.class, Synonym.class, SynonymStopword.class,
                UnspecifiedDeterminer.class, A.class, Be.class,
                de.alsavan.jcore.ae.genemapper.desc.WikipediaFamilyParsing.Det.class, Entity.class, EntityChunk.class,
                de.alsavan.jcore.ae.genemapper.desc.WikipediaFamilyParsing.FamilyCue.class, Of.class, UnspecTitle.class,
                CC.class, OrganismEnumeration.class);
        for (Class<? extends Annotation> type : types) {
            // Every annotation class is created by reflection through its (JCas, int, int)
            // constructor, each over "MAPK" (0-4). A class without that constructor makes
            // getConstructor throw, and the test fails.
            Annotation annotation = type.getConstructor(JCas.class, int.class, int.class).newInstance(jCas, 0, 4);
            annotation.addToIndexes();
            // The class name serves as the failure message, so a failing type is named.
            assertTrue(JCasUtil.select(jCas, type).contains(annotation), type.getName());
        }

        // The resolution Family and FamilyAcronym are never added to the indexes. The feature
        // setters and getters are checked on the feature structures themselves.
        var resolutionFamily = new de.alsavan.jcore.ae.genemapper.desc.FamilyResolution.Family(jCas, 0, 11);
        var resolutionAcronym = new de.alsavan.jcore.ae.genemapper.desc.FamilyResolution.FamilyAcronym(jCas, 13, 18);
        resolutionAcronym.setGeneId("5594");
        resolutionAcronym.setLongform(resolutionFamily);
        assertEquals("5594", resolutionAcronym.getGeneId());
        // The long form reference returns the Family object, whose covered text is taken from its
        // 0-11 span.
        assertEquals("MAPK family", resolutionAcronym.getLongform().getCoveredText());

        // This is the same check for the FamilyAndSynonymsExtraction package. Here three different
        // gene ids show that each annotation keeps its own value.
        var family = new de.alsavan.jcore.ae.genemapper.desc.FamilyAndSynonymsExtraction.Family(jCas, 0, 11);
        family.setGeneId("5594");
        var acronym = new de.alsavan.jcore.ae.genemapper.desc.FamilyAndSynonymsExtraction.FamilyAcronym(jCas, 13, 18);
        acronym.setGeneId("5595");
        acronym.setLongform(family);
        Synonym synonym = new Synonym(jCas, 0, 4);
        synonym.setGeneId("5596");
        // Only family and synonym are indexed here; the acronym is not. Selecting the supertype
        // must find both.
        family.addToIndexes();
        synonym.addToIndexes();
        assertEquals("5594", acronym.getLongform().getGeneId());
        assertEquals("5595", acronym.getGeneId());
        assertEquals("5596", synonym.getGeneId());
        // Family and Synonym are EgSummaryEntity subtypes
        assertTrue(JCasUtil.select(jCas, EgSummaryEntity.class).containsAll(List.of(family, synonym)));

        OrganismEnumeration enumeration = new OrganismEnumeration(jCas, 22, 38);
        // The taxonomy id array of size 2 is set on the enumeration first. The indexed setTaxIds
        // calls then write into that array at positions 0 and 1.
        StringArray taxIds = new StringArray(jCas, 2);
        enumeration.setTaxIds(taxIds);
        enumeration.setTaxIds(0, "9606");
        enumeration.setTaxIds(1, "10090");
        // toArray returns the values in index order, which is checked against a plain String
        // array.
        assertArrayEquals(new String[]{"9606", "10090"}, enumeration.getTaxIds().toArray());
    }
}
