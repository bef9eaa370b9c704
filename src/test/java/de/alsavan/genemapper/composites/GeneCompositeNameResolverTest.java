/*
 * Runs the composite name resolver as the Guice module builds it, with a Python tagger process set
 * up through a Configuration. It is fed either a small PubTator corpus or mentions whose taggings
 * are put into the tagger cache beforehand. Each mention goes through resolve and comes back as a
 * list of pieces, whose recorded resolver and alternative names are read through reflection. Child
 * processes of this JVM are counted to check that the tagger starts on first use and ends with
 * shutdown. A bad executable must surface as a GeneMapperException wrapping the IOException of the
 * launch.
 */
package de.alsavan.genemapper.composites;

import static org.junit.jupiter.api.Assertions.*;

import com.google.inject.Guice;
import com.google.inject.Injector;

import de.alsavan.geneexpbase.TermNormalizer;
import de.alsavan.geneexpbase.configuration.Configuration;
import de.alsavan.geneexpbase.data.DocumentLoader;
import de.alsavan.geneexpbase.data.DocumentSourceFiles;
import de.alsavan.geneexpbase.genemodel.GeneDocument;
import de.alsavan.geneexpbase.genemodel.GeneMention;
import de.alsavan.geneexpbase.genemodel.GeneName;
import de.alsavan.geneexpbase.genemodel.PosTag;
import de.alsavan.geneexpbase.services.CacheService;
import de.alsavan.genemapper.ioc.GeneMappingModule;
import de.alsavan.genemapper.utils.GeneMapperException;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.cache.Cache;

import org.apache.commons.lang3.Range;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.junit.jupiter.api.Test;

/**
 * Composite resolution with the resolver of the injector, the tagging script and the flair stand-in
 * (found through PYTHONPATH, which the pom sets).
 */
class GeneCompositeNameResolverTest {

    /**
     * Every test builds its own injector from these settings. The process limit of 1 is what the
     * first test relies on when it expects exactly one extra child process.
     */
    private static Injector injector(String pythonExecutable) {
        Configuration cfg = new Configuration("python_executable", pythonExecutable, "composite_flair_model", "no/model/needed.pt", "gpu_composite_mentions", "0", "python_process_limit", "1");
        return Guice.createInjector(new GeneMappingModule(cfg));
    }

    /**
     * GeneMention and GeneName keep the resolver and the alternative names to themselves.
     */
    private static Object field(Object o, String name) throws ReflectiveOperationException {
        // getDeclaredField sees only fields declared on the object's own class, not inherited
        // ones. setAccessible lets the read through even when the field is not public.
        Field field = o.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(o);
    }

    private static List<String> texts(List<GeneMention> gms) {
        return gms.stream().map(GeneMention::getText).collect(Collectors.toList());
    }

    /**
     * Counts only live direct children of this JVM, so processes that have already ended, or
     * children of the tagger, do not count.
     */
    private static long childProcesses() {
        return ProcessHandle.current().children().filter(ProcessHandle::isAlive).count();
    }

    @Test
    void resolvesTheCompositeMentionsOfADocument() throws Exception {
        Injector injector = injector("python3");
        File corpus = new File(getClass().getResource("/composites/composite_mentions.pubtator").toURI());
        List<GeneMention> gms = injector.getInstance(DocumentLoader.class).getDocuments(new DocumentSourceFiles("gene", List.of(corpus))).get(0).getGenes().collect(Collectors.toList());
        GeneCompositeNameResolver resolver = injector.getInstance(GeneCompositeNameResolver.class);
        // Measured after the corpus is loaded and the resolver is obtained, so the assertion below
        // fails if either of those steps had already started the tagger.
        long processesBefore = childProcesses();
        Map<GeneMention, List<GeneMention>> resolved = new LinkedHashMap<>();
        for (GeneMention gm : gms)
            resolved.put(gm, resolver.resolve(gm));
        assertEquals(processesBefore + 1, childProcesses(), "one tagger process, started on first use");
        resolver.shutdown();
        assertEquals(processesBefore, childProcesses(), "the tagger process ended on shutdown");

        // A mention with no composite pattern, like insulin, comes back as a one-element list
        // holding the same object. That is why insulin has no entry in expectedResolvers.
        Map<String, List<String>> expectedNames = Map.of(
                "IL-2, IL-4 and IL-6", List.of("IL-2", "IL-4", "IL-6"),
                "tumor necrosis factor (TNF) receptor", List.of("tumor necrosis factor receptor"),
                "ERK1/2", List.of("ERK1", "ERK2"),
                "Hoxa1-Hoxa5", List.of("Hoxa1", "Hoxa2", "Hoxa3", "Hoxa4", "Hoxa5"),
                "Smad1, 5 and 8", List.of("Smad1", "Smad5", "Smad8"),
                "insulin", List.of("insulin"));
        Map<String, Class<?>> expectedResolvers = Map.of(
                "IL-2, IL-4 and IL-6", EnumerationResolver.class,
                "tumor necrosis factor (TNF) receptor", EmbeddedAcronymPatternResolver.class,
                "ERK1/2", SlashDashAlternativePatternResolver.class,
                "Hoxa1-Hoxa5", TwoPartedRangePatternResolver.class,
                "Smad1, 5 and 8", NumberElipseEnumerationPatternResolver.class);
        // Comparing the texts as a set checks that the corpus yields these six distinct mention
        // texts and no others.
        assertEquals(expectedNames.keySet(), resolved.keySet().stream().map(GeneMention::getText).collect(Collectors.toSet()));
        for (Map.Entry<GeneMention, List<GeneMention>> entry : resolved.entrySet()) {
            GeneMention gm = entry.getKey();
            assertEquals(expectedNames.get(gm.getText()), texts(entry.getValue()), gm.getText());
            if (gm.getText().equals("insulin")) {
                assertSame(gm, entry.getValue().get(0));
                continue;
            }
            for (GeneMention piece : entry.getValue()) {
                // Each piece must lie within its source mention's span, and the resolver is stored
                // as a canonical class name. Only the embedded acronym case keeps an alternative
                // name: the same name with the acronym in place of the long form.
                assertTrue(gm.getBegin() <= piece.getBegin() && piece.getEnd() <= gm.getEnd(), piece::toString);
                assertEquals(expectedResolvers.get(gm.getText()).getCanonicalName(), field(piece, "compositeResolver"));
                List<GeneName> alternatives = gm.getText().startsWith("tumor") ? List.of(new GeneName("TNF receptor", null)) : List.of();
                assertEquals(alternatives, field(piece.getGeneName(), "alternatives"));
            }
        }
    }

    /**
     * Taggings the model gets wrong are put into the tagger's cache, as if the model had given them.
     */
    @Test
    void correctsKnownTaggingErrorsOfTheModel() throws Exception {
        Injector injector = injector("python3");
        // Entries are put under the mention text with the same token and tagging pair that resolve
        // works on, so the tagger finds the wrong taggings as cached results.
        Cache<Object, Object> cache = injector.getInstance(CacheService.class).getCacheManager().getCache("composite-mentions-cache");
        Map<String, String> modelTaggings = Map.of(
                // #1: SCAA is SCSA
                "alpha and beta tubulin", "SCAA",
                // #2: the dash after a specifier separates two names
                "Wnt1-Frizzled receptor", "ASAAA",
                // #3: bracket tags on the wrong tokens
                "growth hormone (GH) receptor", "ABAAEA");
        for (Map.Entry<String, String> tagged : modelTaggings.entrySet()) {
            List<CompositeToken> tokens = new CompositeMentionTokenizer().tokenize(tagged.getKey()).collect(Collectors.toList());
            for (int i = 0; i < tokens.size(); i++)
                tokens.get(i).setTag(tagged.getValue().charAt(i));
            cache.put(tagged.getKey(), new ImmutablePair<>(tokens, tagged.getValue()));
        }
        GeneCompositeNameResolver resolver = injector.getInstance(GeneCompositeNameResolver.class);

        // The stored taggings are left uncorrected, so these expected names show that the
        // correction happens after the cache is read.
        assertEquals(List.of("alpha tubulin", "beta tubulin"), texts(resolver.resolve(mention("alpha and beta tubulin"))));
        assertEquals(List.of("Wnt1", "Frizzled receptor"), texts(resolver.resolve(mention("Wnt1-Frizzled receptor"))));
        GeneMention growthHormoneReceptor = resolver.resolve(mention("growth hormone (GH) receptor")).get(0);
        assertEquals("growth hormone receptor", growthHormoneReceptor.getText());
        assertEquals(List.of(new GeneName("GH receptor", null)), field(growthHormoneReceptor.getGeneName(), "alternatives"));
    }

    @Test
    void pluralFlagsFollowTheDocumentOfEachCall() throws Exception {
        Injector injector = injector("python3");
        List<CompositeToken> tokens = new CompositeMentionTokenizer().tokenize("receptors").collect(Collectors.toList());
        // The cached pair holds a single token tagged A and no document. The two assertions below
        // show that the plural flag is set anew from the document given with each call.
        injector.getInstance(CacheService.class).getCacheManager().getCache("composite-mentions-cache").put("receptors", new ImmutablePair<>(tokens, "A"));
        FlairCompositeMentionTagger tagger = injector.getInstance(FlairCompositeMentionTagger.class);
        GeneDocument plural = new GeneDocument("plural", "receptors", "");
        // The NNS tag over 0 to 9 covers the whole mention in this document only; the second
        // document has the same text but no POS tags.
        plural.addPosTag(new PosTag("NNS", Range.between(0, 9)));
        assertEquals(true, field(tagger.tagGeneMention("receptors", Range.between(0, 9), plural).getLeft().get(0), "plural"));
        assertEquals(false, field(tagger.tagGeneMention("receptors", Range.between(0, 9), new GeneDocument("other", "receptors", "")).getLeft().get(0), "plural"));
    }

    private static GeneMention mention(String text) {
        return new GeneMention(text, Range.between(0, text.length()), "doc", GeneMention.GeneTagger.GOLD, null, new TermNormalizer());
    }

    @Test
    void wrongPythonExecutableFailsWithTheBridgesError() throws Exception {
        // No process can be started under this name, so the first resolve reports the launch error
        // as the cause.
        GeneCompositeNameResolver resolver = injector("no-such-python").getInstance(GeneCompositeNameResolver.class);
        GeneMapperException e = assertThrows(GeneMapperException.class, () -> resolver.resolve(mention("ERK1/2")));
        assertInstanceOf(IOException.class, e.getCause());
        assertTrue(e.getCause().getMessage().contains("Cannot run program \"no-such-python\""), e.getCause().getMessage());
        // The bridge of the failed call is back in the pool, so the next call fails alike and does not wait for it.
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> assertThrows(GeneMapperException.class, () -> resolver.resolve(mention("ERK1/2"))));
    }
}
