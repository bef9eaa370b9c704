// Stand-in for the SMAC run-data reader of the outside de.alsavan.smac library, which no registry serves.
package de.alsavan.smac;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.MappingIterator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.node.ObjectNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the <tt>live-rundata-*.json</tt> files that SMAC 2 writes into its output directory, one per SMAC run.
 * A file holds one JSON object per target algorithm run, back to back or in one array. A nested object that
 * carries an <tt>@...-id</tt> key is written in full only where it first appears in a file; later it carries
 * only that key, so its contents are remembered by id, per file.
 */
public class SmacLiveRundataCollectionReader {
    private final static Logger log = LoggerFactory.getLogger(SmacLiveRundataCollectionReader.class);

    private final ObjectReader jsonReader = new ObjectMapper().readerFor(JsonNode.class);

    /**
     * @param directory A SMAC output directory holding <tt>live-rundata-*.json</tt> files.
     * @return The runs of all files in the directory, read in file name order; empty if the directory does not
     * exist or holds no such file.
     */
    public SmacLiveRundataCollection read(File directory) throws IOException {
        SmacLiveRundataCollection collection = new SmacLiveRundataCollection();
        File[] files = directory.listFiles((dir, name) -> name.startsWith("live-rundata-") && name.endsWith(".json"));
        if (files == null) {
            log.warn("SMAC output directory {} does not exist", directory);
            return collection;
        }
        Arrays.sort(files);
        for (File file : files)
            readFile(file, collection);
        return collection;
    }

    private void readFile(File file, SmacLiveRundataCollection collection) throws IOException {
        log.debug("Reading SMAC run data from {}", file);
        // "@pc-id=3" and the like to the object written in full; ids are numbered per file
        Map<String, JsonNode> objectsById = new HashMap<>();
        try (MappingIterator<JsonNode> values = jsonReader.readValues(file)) {
            while (values.hasNext()) {
                JsonNode value = values.next();
                Iterable<JsonNode> runs = value.isArray() ? value : List.of(value);
                for (JsonNode run : runs)
                    addRun(resolve(run, objectsById, file), collection);
            }
        }
    }

    private void addRun(JsonNode run, SmacLiveRundataCollection collection) {
        JsonNode runConfiguration = run.required("r-rc");
        JsonNode paramConfiguration = runConfiguration.required("rc-pc");
        Map<String, String> settings = new HashMap<>();
        paramConfiguration.required("pc-settings").fields().forEachRemaining(e -> settings.put(e.getKey(), e.getValue().asText()));
        String instanceName = runConfiguration.required("rc-pisp").required("pisp-pi").required("pi-name").asText();
        collection.addRun(paramConfiguration.required("@pc-id").asInt(), settings, instanceName, run.required("r-quality").asDouble());
    }

    /**
     * Replaces, at any depth, an object that carries only its id by the object of that id written in full
     * before, and remembers the objects written in full.
     */
    private JsonNode resolve(JsonNode node, Map<String, JsonNode> objectsById, File file) throws IOException {
        if (!node.isObject())
            return node;
        ObjectNode object = (ObjectNode) node;
        String id = null;
        List<String> fieldNames = new ArrayList<>();
        object.fieldNames().forEachRemaining(fieldNames::add);
        for (String fieldName : fieldNames) {
            if (fieldName.startsWith("@") && fieldName.endsWith("-id"))
                id = fieldName + "=" + object.get(fieldName).asText();
            object.set(fieldName, resolve(object.get(fieldName), objectsById, file));
        }
        if (id == null)
            return object;
        if (fieldNames.size() > 1) {
            objectsById.put(id, object);
            return object;
        }
        JsonNode written = objectsById.get(id);
        if (written == null)
            throw new IOException(file + " refers to " + id + " before writing that object in full");
        return written;
    }
}
