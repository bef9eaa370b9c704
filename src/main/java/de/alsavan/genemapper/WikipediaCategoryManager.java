package de.alsavan.genemapper;

import de.alsavan.java.utilities.FileUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the Wikipedia category graph and, after {@link #buildDijkstraTree(String)}, answers the
 * shortest path of a page or category title up to the tree root.
 * <p>
 * The category tree file is UTF-8 text, gzip-compressed or not, with one line per page or category
 * title: the title as in the dump, then, tab-separated, the categories it belongs to, each with its
 * "Category:" prefix. Several lines for the same title add up.
 * </p>
 */
public class WikipediaCategoryManager {
    private static final Logger log = LoggerFactory.getLogger(WikipediaCategoryManager.class);
    private static final String CATEGORY_PREFIX = "Category:";

    /**
     * The members (pages and subcategories) of each category, in file order.
     */
    private final Map<String, Set<String>> membersByCategory = new HashMap<>();
    /**
     * For each title in the tree the next title on its shortest path to the root; the root maps
     * to null.
     */
    private Map<String, String> treeParents = new HashMap<>();

    /**
     * @param categoryTreePath The category tree file.
     * @param includePages     Whether pages are read, too. Otherwise only the lines of category titles are
     *                         read, and only categories get a path to the root.
     */
    public WikipediaCategoryManager(String categoryTreePath, boolean includePages) {
        try (BufferedReader br = FileUtilities.getReaderFromFile(new File(categoryTreePath))) {
            br.lines().map(line -> line.split("\t"))
                    .filter(record -> includePages || record[0].startsWith(CATEGORY_PREFIX))
                    .forEach(record -> {
                        for (int i = 1; i < record.length; i++)
                            membersByCategory.computeIfAbsent(record[i], k -> new LinkedHashSet<>()).add(record[0]);
                    });
            log.info("Read {} categories from {}.", membersByCategory.size(), categoryTreePath);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Builds the tree of shortest paths from {@code rootTitle} down through the category
     * members. The edges have no weights, so Dijkstra's algorithm comes down to a breadth-first
     * search; each title is entered once, which also cuts the cycles of the category graph.
     */
    public void buildDijkstraTree(String rootTitle) {
        Map<String, String> parents = new HashMap<>();
        parents.put(rootTitle, null);
        Deque<String> queue = new ArrayDeque<>(List.of(rootTitle));
        while (!queue.isEmpty()) {
            String category = queue.poll();
            for (String member : membersByCategory.getOrDefault(category, Set.of())) {
                if (!parents.containsKey(member)) {
                    parents.put(member, category);
                    queue.add(member);
                }
            }
        }
        treeParents = parents;
        log.info("The Dijkstra tree rooted at {} holds {} titles.", rootTitle, parents.size());
    }

    /**
     * @param title The page or category title.
     * @param path  The list the path is appended to; null for a new list.
     * @return The titles from {@code title} up to the tree root, both included; empty if the
     * title has no path to the root.
     */
    public List<String> getShortestPathToDijkstraTreeRoot(String title, @Nullable List<String> path) {
        List<String> result = path != null ? path : new ArrayList<>();
        if (treeParents.containsKey(title))
            for (String t = title; t != null; t = treeParents.get(t))
                result.add(t);
        return result;
    }
}
