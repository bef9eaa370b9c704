/*
 * Tags gene mentions token by token with a Python Flair model run in external processes, so
 * pattern resolvers can read one tag character per token. The constructor builds a fixed pool of
 * stdio bridges without starting them. tagGeneMention takes one bridge per batch, starts it on
 * first use, sends the uncached mentions as one JSON array and reads back one tagging string per
 * mention. Results are cached by raw mention text, while plural flags are reset and recomputed
 * from the document's POS tags on every call; shutdown stops the running processes.
 */
package de.alsavan.genemapper.composites;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.alsavan.geneexpbase.genemodel.GeneDocument;
import de.alsavan.geneexpbase.genemodel.PosTag;
import de.alsavan.geneexpbase.services.CacheService;
import de.alsavan.geneexpbase.services.ShutdownRequiring;
import de.alsavan.genemapper.Configuration;
import de.alsavan.genemapper.utils.GeneMapperRuntimeException;
import de.alsavan.ipc.javabridge.Options;
import de.alsavan.ipc.javabridge.StdioBridge;
import de.alsavan.java.utilities.IOStreamUtilities;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.cache.Cache;
import javax.inject.Inject;

import org.apache.commons.lang3.Range;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FlairCompositeMentionTagger implements ShutdownRequiring {
    private static final Logger log = LoggerFactory.getLogger(FlairCompositeMentionTagger.class);

    /**
     * Pool size comes from python_process_limit; callers block in take() while every bridge is in
     * use.
     */
    private final BlockingQueue<StdioBridge<String>> bridges;
    private final ObjectMapper objectMapper;
    /**
     * Maps raw mention text to its token list and tag string; cached token objects are handed out
     * again and mutated on later calls.
     */
    private final Cache<String, Pair<List<CompositeToken>, String>> taggingCache;
    private final JsonFactory jsonFactory;

    private final CompositeMentionTokenizer compositeTokenizer;

    @Inject
    public FlairCompositeMentionTagger(CacheService cacheService, Configuration configuration) throws IOException {
        String pythonExecutable = configuration.getProperty("python_executable", "python");
        String languageModelPath = configuration.getProperty("composite_flair_model");
        String flairGpuNum = configuration.getProperty("gpu_composite_mentions", "0");

        Options params = new Options(String.class);

        params.setExecutable(pythonExecutable);
        // Signal strings handed to the bridge options for readiness, for termination, and for
        // termination seen on the error stream.
        params.setExternalProgramReadySignal("Ready for tagging.");
        params.setExternalProgramTerminationSignal("exit");
        params.setTerminationSignalFromErrorStream("SyntaxError");

        String script = IOStreamUtilities.getStringFromInputStream(getClass().getResourceAsStream("/flairCompositeMentionResolution.py"));
        // getOrDefault returns Object, hence the cast; a non-numeric value fails here with
        // NumberFormatException.
        int numBridges = Integer.parseInt((String) configuration.getOrDefault("python_process_limit", "1"));
        bridges = new ArrayBlockingQueue<>(numBridges);
        for (int i = 0; i < numBridges; i++)
            bridges.add(new StdioBridge<>(params, "-u", "-c", script, languageModelPath, flairGpuNum));
        jsonFactory = new JsonFactory();
        objectMapper = new ObjectMapper();

        compositeTokenizer = new CompositeMentionTokenizer();
        taggingCache = cacheService.getCacheManager().getCache("composite-mentions-cache");
    }

    public Pair<List<CompositeToken>, String> tagGeneMention(String untokenizedMention, Range<Integer> geneOffsets, GeneDocument geneDocument) throws IOException, InterruptedException {
        // Wraps the mention in a batch of one and returns its only result.
        return tagGeneMention(Collections.singletonList(untokenizedMention), geneOffsets, geneDocument).get(0);
    }

    public List<Pair<List<CompositeToken>, String>> tagGeneMention(List<String> untokenizedMentions, Range<Integer> geneOffsets, GeneDocument geneDocument) throws IOException, InterruptedException {
        try {
            List<Pair<List<CompositeToken>, String>> ret = new ArrayList<>(untokenizedMentions.size());
            // Pre-filled with nulls so results can be set by input index in any order, cached ones
            // first and tagged ones later.
            IntStream.range(0, untokenizedMentions.size()).forEach(i -> ret.add(null));

            List<List<CompositeToken>> tokenizedMentions = new ArrayList<>(untokenizedMentions.size());
            StringWriter sw = new StringWriter();
            JsonGenerator generator = jsonFactory.createGenerator(sw);
            generator.writeStartArray();
            // Input indices of the cache misses, in the order they are written to the JSON, so the
            // i-th returned tagging can be mapped back through this list.
            List<Integer> taggedIndices = new ArrayList<>(untokenizedMentions.size());
            for (int i = 0; i < untokenizedMentions.size(); i++) {
                Pair<List<CompositeToken>, String> taggedMention = taggingCache.get(untokenizedMentions.get(i));
                if (taggedMention != null) {
                    ret.set(i, taggedMention);
                } else {
                    taggedIndices.add(i);
                    List<CompositeToken> tokenized = compositeTokenizer.tokenize(untokenizedMentions.get(i)).collect(Collectors.toList());
                    tokenizedMentions.add(tokenized);
                    try {
                        generator.writeStartObject();
                        generator.writeFieldName("sid");
                        generator.writeString(String.valueOf(i));
                        generator.writeFieldName("text");
                        // Tokens are joined by single spaces, so the model sees the same token
                        // boundaries that the tag characters refer to.
                        generator.writeString(tokenized.stream().map(CompositeToken::getText).collect(Collectors.joining(" ")));
                        generator.writeEndObject();
                    } catch (IOException e) {
                        log.error("Could not write JSON", e);
                        throw new GeneMapperRuntimeException(e);
                    }
                }
            }
            generator.writeEndArray();
            generator.close();
            // When every mention came from the cache, no process is contacted at all.
            if (!taggedIndices.isEmpty()) {
                final StdioBridge<String> bridge = bridges.take();
                String[] mentionCompositeTaggings = null;
                // The bridge goes back to the pool also when the exchange fails.
                try {
                    if (!bridge.isRunning())
                        bridge.start();
                    // Only the first response line is read, and it is parsed as a JSON array of
                    // tag strings.
                    Iterator<String> response = bridge.sendAndReceive(sw.toString()).iterator();
                    if (response.hasNext()) {
                        String responseString = response.next();
                        mentionCompositeTaggings = objectMapper.readValue(responseString, String[].class);
                    }
                } finally {
                    if (!bridges.offer(bridge)) {
                        throw new IllegalStateException("Could not put back an IO bridge.");

                    }
                }

                int taggedMentionsCounter = 0;
                // Tagging i is taken to belong to the i-th uncached mention, and character j to
                // token j, so each string needs at least as many characters as its token list has
                // tokens. For example, mentions [cached, x, y] give taggedIndices [1, 2], so the
                // second tagging lands in ret at index 2.
                for (int i = 0; i < mentionCompositeTaggings.length; i++) {
                    String mentionCompositeTagging = mentionCompositeTaggings[i];
                    List<CompositeToken> tokenizedMention = tokenizedMentions.get(i);
                    for (int j = 0; j < tokenizedMention.size(); j++) {
                        tokenizedMention.get(j).setTag(mentionCompositeTagging.charAt(j));
                    }
                    Integer mentionIndex = taggedIndices.get(taggedMentionsCounter++);
                    Pair<List<CompositeToken>, String> taggedMention = new ImmutablePair<>(tokenizedMention, mentionCompositeTagging);
                    ret.set(mentionIndex, taggedMention);
                    // The key is the mention text only; the plural flags are set below for each call.
                    taggingCache.put(untokenizedMentions.get(mentionIndex), taggedMention);
                }
            }
            // The plural flags depend on the document, so they are set anew for cached taggings too.
            for (Pair<List<CompositeToken>, String> taggedMention : ret) {
                List<CompositeToken> tokenizedMention = taggedMention.getLeft();
                // Cleared first because the same cached tokens may still carry flags set for
                // another document.
                tokenizedMention.forEach(token -> token.setPlural(false));
                // Only set the plural flag if the GeneDocument is available, we might be operating on parts here not from a gene document
                if (geneDocument != null && geneOffsets != null) {
                    for (Iterator<CompositeToken> it = tokenizedMention.iterator(); it.hasNext(); ) {
                        CompositeToken token = it.next();
                        // Looks up the last POS tag from the mention's document start to that
                        // start plus the token's end offset; an NNS tag marks the token plural,
                        // and a missing tag leaves it false.
                        Optional<PosTag> tokenPosOpt = geneDocument.getLastPosTag(Range.between(geneOffsets.getMinimum(), geneOffsets.getMinimum() + token.getEnd()), Collections.emptySet());
                        if (tokenPosOpt.isPresent()) {
                            switch (tokenPosOpt.get().getTag()) {
                                case "NNS":
                                    token.setPlural(true);
                                    break;
                            }
                        }
                    }
                }
            }
            return ret;
        } catch (InterruptedException e) {
            log.error("Python communication was interrupted", e);
            throw e;
        } catch (IOException e) {
            log.error("IOException occurred", e);
            throw e;
        }
    }

    @Override
    public void shutdown() {
        try {
            // Only running bridges are stopped; an exception is logged rather than thrown.
            for (StdioBridge<String> bridge : bridges)
                if (bridge.isRunning())
                    bridge.stop();
        } catch (IOException | InterruptedException e) {
            log.error("Exception while stopping external process", e);
        }
    }
}
