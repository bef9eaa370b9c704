/*
 * Streams pages from a Wikipedia XML dump, plain or bzip2-compressed, and turns each kept article
 * into one CAS whose text is a cleaned excerpt of the page's first prose line. initialize opens
 * the StAX parser, loads the optional title whitelist, builds the shared category tree and reads
 * one page ahead. getNextPage pulls events until a page with non-blank excerpt text closes, and
 * uses parseText to clean that text. getNext fills the CAS from the read-ahead page, marks the
 * title and a Header, then reads the next page, so hasNext only checks whether the look-ahead is
 * null. Pages outside namespace 0, pages missing from a non-empty whitelist and pages with no path
 * to Category:Biology in a given tree end with no text and are dropped.
 */
package de.alsavan.genemapper.resources.uima;

import de.alsavan.genemapper.WikipediaCategoryManager;
import de.alsavan.genemapper.resources.MultiStreamBZip2InputStream;
import de.alsavan.java.utilities.FileUtilities;
import de.alsavan.jcore.types.Header;
import de.alsavan.jcore.types.wikipedia.Title;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.Nullable;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.LineIterator;
import org.apache.uima.UimaContext;
import org.apache.uima.collection.CollectionException;
import org.apache.uima.fit.component.JCasCollectionReader_ImplBase;
import org.apache.uima.fit.descriptor.ConfigurationParameter;
import org.apache.uima.fit.descriptor.ResourceMetaData;
import org.apache.uima.jcas.JCas;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.util.Progress;
import org.apache.uima.util.ProgressImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ResourceMetaData(name = "JCoRe GeneMapper Wikipedia Reader", description = "Reads the XML Wikipedia dump. Extracts a portion of the first text line of each page to capture the term definition.")
public class WikipediaReader extends JCasCollectionReader_ImplBase {
    public static final String PARAM_WIKIPEDIA_XML = "WikipediaXML";
    public static final String PARAM_EXCERPT_LENGTH = "ExcerptLength";
    public static final String PARAM_TITLE_WHITELIST = "TitleWhitelist";
    public static final String PARAM_WIKIPEDIA_CATEGORY_TREE_PATH = "WikipediaCategoryTreePath";
    private static final Logger log = LoggerFactory.getLogger(WikipediaReader.class);
    /**
     * Matches a piped link such as [[peptide hormone|hormone]] and captures the label after the
     * pipe; links without a pipe are not matched and only lose their brackets through
     * WIKI_MARKUP_ELEMENTS.
     */
    private static final Pattern WIKI_LINK_PATTERN = Pattern.compile("\\[\\[[^]|]+\\|([^]]+)\\]\\]");
    /**
     * Runs of square brackets, braces and apostrophes, so '''Insulin''' becomes Insulin and a
     * {{...}} template loses its braces but keeps its contents.
     */
    private static final Pattern WIKI_MARKUP_ELEMENTS = Pattern.compile("[]\\[{}']+");
    /**
     * A ref element whose body contains no '<'; it must be removed before XML_MARKUP_ELEMENTS
     * runs, which would otherwise strip only the tags and leave the citation text behind.
     */
    private static final Pattern XML_REF_ELEMENT_PATTERN = Pattern.compile("<ref[^<]+</ref>");
    private static final Pattern XML_MARKUP_ELEMENTS = Pattern.compile("<[^>]+>");
    private static final Pattern NON_WS_PATTERN = Pattern.compile("[^\\s]");

    /**
     * A line whose first non-whitespace character is one of these starts with markup such as a
     * template, table, list, tag or link rather than prose, so parseText moves on to the next
     * line.
     */
    private static final Set<Character> NON_TEXT_CHARS = Set.of('{', '}', '#', '|', '<', '[', '*');

    /**
     * Shared by all reader instances and read in getNextPage without the class lock, so volatile
     * makes the manager assigned in initialize visible to every reader.
     */
    private static volatile WikipediaCategoryManager wikipediaCategoryManager;

    private final XMLInputFactory factory = XMLInputFactory.newInstance();

    @ConfigurationParameter(name = PARAM_WIKIPEDIA_XML)
    private String wikipediaXml;

    @ConfigurationParameter(name = PARAM_EXCERPT_LENGTH, description = "Maximum number of characters to be kept from the first line of each page. Defaults to 1000.", mandatory = false, defaultValue = "1000")
    private int excerptLength;
    @ConfigurationParameter(name = PARAM_TITLE_WHITELIST, description = "Path to a file. If given, only pages that have a title on the list will be returned as a CAS.", mandatory = false)
    private String titleWhiteListFilePath;

    @ConfigurationParameter(name = PARAM_WIKIPEDIA_CATEGORY_TREE_PATH, mandatory = false, description = "Optional. File created by GeNo's 'WikipediaCategoryTreeAndRedirectsExtractor' class that represents a map from page and category titles to categories they belong to. Will be used to filter for pages that are in some way related to the Molecular Biology category.")
    private String wikipediaCategoryTreePath;

    private Set<String> titleWhitelist;
    private XMLStreamReader parser;
    private BufferedReader reader;

    /**
     * One-page look-ahead holding the next page to emit, or null once no further kept page exists;
     * hasNext and getNext both depend on it.
     */
    private ParsingStatus currentPage;
    /**
     * Count of pages emitted by getNext, reported by getProgress and logged every 100000 pages.
     */
    private int processedPages;

    @Override
    public void initialize(UimaContext context) throws ResourceInitializationException {
        super.initialize(context);
        try {
            wikipediaXml = (String) context.getConfigParameterValue(PARAM_WIKIPEDIA_XML);
            // The parameters are read from the context here as well; a missing excerpt length
            // falls back to 1000, the declared default.
            excerptLength = Optional.ofNullable((Integer) context.getConfigParameterValue(PARAM_EXCERPT_LENGTH)).orElse(1000);
            titleWhiteListFilePath = (String) context.getConfigParameterValue(PARAM_TITLE_WHITELIST);
            wikipediaCategoryTreePath = (String) context.getConfigParameterValue(PARAM_WIKIPEDIA_CATEGORY_TREE_PATH);

            log.info("Reading Wikipedia dump from {}.", wikipediaXml);
            log.info("Maximum excerpt length: {}", excerptLength);

            if (titleWhiteListFilePath != null)
                try (BufferedReader br = FileUtilities.getReaderFromFile(new File(titleWhiteListFilePath))) {
                    // Each remaining line is one exact title, compared case-sensitively with the
                    // page title in getNextPage.
                    titleWhitelist = br.lines()
                            .filter(Predicate.not(line -> line.startsWith("#") || line.isBlank()))
                            .collect(Collectors.toSet());
                    log.info("Received Wikipedia title whitelist from {} with {} entries.", titleWhiteListFilePath, titleWhitelist.size());
                }

            FileInputStream fin = new FileInputStream(wikipediaXml);
            BufferedInputStream bis = new BufferedInputStream(fin);
            // Only a .bz2 suffix selects the bzip2 decoding stream; any other path is read as
            // plain UTF-8 XML.
            InputStream decodedStream = wikipediaXml.endsWith(".bz2") ? new MultiStreamBZip2InputStream(bis) : bis;
            reader = new BufferedReader(new InputStreamReader(decodedStream, StandardCharsets.UTF_8));
            // Do not resolve external entities from the dump
            factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            parser = factory.createXMLStreamReader(reader);

            // Built before the first page is read ahead, so that page is filtered, too.
            // The manager is static and built at most once per JVM, under the class lock. Later
            // instances reuse it even if they name a different tree file.
            synchronized (WikipediaReader.class) {
                if (wikipediaCategoryTreePath != null && wikipediaCategoryManager == null) {
                    // Build the category tree rooted at Category:Biology; it is used to filter out
                    // pages that are not related to that category.
                    log.info("Creating Dijkstra tree for Category:Biology");
                    // Published only once built, as pages of other readers are filtered by it.
                    WikipediaCategoryManager manager = new WikipediaCategoryManager(wikipediaCategoryTreePath, true);
                    manager.buildDijkstraTree("Category:Biology");
                    wikipediaCategoryManager = manager;
                }
            }

            // Reading ahead lets hasNext answer before the first getNext; an empty or fully
            // filtered dump leaves currentPage null and the collection empty.
            currentPage = getNextPage();
            processedPages = 0;
        } catch (IOException | XMLStreamException e) {
            log.error("Exception while initializing WikipediaReader", e);
            IOUtils.closeQuietly(reader);
            throw new ResourceInitializationException(e);
        }
    }

    @Override
    public void getNext(JCas jCas) throws CollectionException {
        try {
            if (currentPage != null) {
                // Lowercasing both sides makes the title search case-insensitive; the match
                // offsets are then used on the original text set as the document text below.
                String lcText = currentPage.getText().toLowerCase();
                String lcTitle = currentPage.getTitle().toLowerCase();
                // Locate the term by searching for the title in the text.
                int titleStart = lcText.indexOf(lcTitle);
                int titleLength = lcTitle.length();
                // When the full title is not found and ends in s, the singular is tried: title
                // Proteins with text "A protein is..." gives titleStart 2 and titleLength 7.
                if (titleStart < 0 && lcTitle.endsWith("s")) {
                    // check for plural s
                    titleStart = lcText.indexOf(lcTitle.substring(0, lcTitle.length() - 1));
                    titleLength = lcTitle.length() - 1;
                }
                Title title = null;
                if (titleStart >= 0) {
                    title = new Title(jCas, titleStart, titleStart + titleLength);
                    title.addToIndexes();
                }

                int headerBegin = title != null ? title.getBegin() : 0;
                // Without a title match, the header runs from 0 to the first space, so "Insulin
                // is..." gives 0 to 7; text without a space yields -1, and a leading space yields
                // 0, and in both cases the header gets no span.
                int headerEnd = title != null ? title.getEnd() : lcText.indexOf(" ");
                Header header = headerBegin >= 0 && headerEnd > headerBegin ? new Header(jCas, headerBegin, headerEnd) : new Header(jCas);
                header.setDocId(currentPage.getPageId());
                header.setTitle(currentPage.getTitle());
                header.addToIndexes();

                jCas.setDocumentText(currentPage.getText());
                // The look-ahead advances only after the CAS is filled, so the CAS receives the
                // page that hasNext reported.
                currentPage = getNextPage();

                ++processedPages;
                if (processedPages % 100000 == 0)
                    log.info("Processed {} pages.", processedPages);
            }
        } catch (Throwable e) {
            log.error("Error while reading Wikipedia", e);
            // Every Throwable, including runtime errors from the parser or the category manager,
            // is wrapped so the framework receives a CollectionException.
            throw new CollectionException(e);
        }
    }

    /**
     * Returns the first page whose end tag is reached with non-blank excerpt text, or null once
     * events run out after the last kept page. Each page start opens a fresh ParsingStatus. Once a
     * status is marked skip, every later element of that page is ignored, so its text stays null
     * and it is discarded at its end tag, like any page whose text element was never parsed.
     */
    @Nullable
    private ParsingStatus getNextPage() throws XMLStreamException {
        ParsingStatus parsingStatus = null;
        boolean pageParsed = false;
        while (parser.hasNext() && (!pageParsed || (currentPage != null && currentPage.isSkip()))) {
            int eventType = parser.next();
            if (eventType == XMLStreamConstants.START_ELEMENT) {
                if (parser.getLocalName().equalsIgnoreCase("page"))
                    parsingStatus = new ParsingStatus();
                if (parsingStatus != null && !parsingStatus.isSkip()) {
                    if (parser.getLocalName().equalsIgnoreCase("title")) {
                        String pageTitle = parser.getElementText();
                        // Skip the page if we have the Wikipedia category tree and the page has no
                        // path to Category:Biology in it
                        if (wikipediaCategoryManager != null) {
                            // An empty path means this title has no route to the tree root
                            // Category:Biology.
                            List<String> path = wikipediaCategoryManager.getShortestPathToDijkstraTreeRoot(pageTitle, null);
                            if (path.isEmpty()) {
                                parsingStatus.skip();
                            }
                        }
                        parsingStatus.setTitle(pageTitle);
                    } else if (parser.getLocalName().equalsIgnoreCase("ns")) {
                        parsingStatus.setNamespace(parser.getElementText());
                    } else if (parser.getLocalName().equalsIgnoreCase("text") && parsingStatus.getNamespace().equals("0")) {
                        // namespace=0 is the article namespace, restricting Wikipedia results only to
                        // these
                        if (titleWhitelist != null && !titleWhitelist.isEmpty()) {
                            // The text of a title missing from the whitelist is passed over, so
                            // the page is dropped at its end tag; an empty whitelist file disables
                            // this filter.
                            if (!titleWhitelist.contains(parsingStatus.getTitle())) {
                                continue;
                            }
                        }
                        // parseText leaves the text null when no line qualifies, which also drops
                        // the page.
                        parseText(parser.getElementText(), parsingStatus);
                    } else if (parsingStatus != null && parsingStatus.getPageId() == null) {
                        // only the first id of a page is the page id
                        if (parser.getLocalName().equalsIgnoreCase("id"))
                            parsingStatus.setPageId(parser.getElementText());
                    }
                }
            } else if (eventType == XMLStreamConstants.END_ELEMENT) {
                if (parser.getLocalName().equalsIgnoreCase("page") && parsingStatus != null) {
                    pageParsed = true;
                    // A page with null or blank text clears the status and resets pageParsed, so
                    // the loop keeps reading toward the next page.
                    if (parsingStatus.getText() == null || parsingStatus.getText().isBlank()) {
                        pageParsed = false;
                        parsingStatus = null;
                    }
                }
            }
        }
        return parsingStatus;
    }

    /**
     * Stores the first line whose first non-whitespace character is not in NON_TEXT_CHARS, cleaned
     * of markup and cut to excerptLength characters, and leaves the text unset if no line
     * qualifies. For example, '''Insulin''' is a [[peptide hormone|hormone]].<ref>x</ref> becomes:
     * Insulin is a hormone.
     */
    private void parseText(String elementText, ParsingStatus parsingStatus) {
        // We take the first non-empty line and extract a short description from it.
        LineIterator lineIt = new LineIterator(new StringReader(elementText));
        while (lineIt.hasNext()) {
            String line = lineIt.next();
            // the status must not be silently assigned because we may want to parse further
            // lines if this one is empty or starts with a weird letter.
            Matcher nonWsMatcher = NON_WS_PATTERN.matcher(line);
            if (nonWsMatcher.find() && !line.isBlank() && !NON_TEXT_CHARS.contains(line.charAt(nonWsMatcher.start()))) {
                // The initial text as provided by wikipedia often contains wiki markup. To get
                // a clean text, we remove it and then take the first portion of the remaining
                // text
                String textWithoutLinks = WIKI_LINK_PATTERN.matcher(line).replaceAll("$1");
                String textWithoutWikiMarkup = WIKI_MARKUP_ELEMENTS.matcher(textWithoutLinks).replaceAll("");
                String textWithoutXmlRefElements = XML_REF_ELEMENT_PATTERN.matcher(textWithoutWikiMarkup).replaceAll("");
                String textWithoutXmlMarkup = XML_MARKUP_ELEMENTS.matcher(textWithoutXmlRefElements).replaceAll("");
                // Truncation happens after cleaning, so excerptLength counts characters of the
                // cleaned text, and a cut can fall inside a word.
                parsingStatus.setText(textWithoutXmlMarkup.substring(0, Math.min(textWithoutXmlMarkup.length(), excerptLength)));
                break;
            }
        }
    }

    @Override
    public boolean hasNext() throws IOException, CollectionException {
        // True while the look-ahead holds a page; only getNext advances it.
        return currentPage != null;
    }

    @Override
    public void close() throws IOException {
        // The parser does not close its source, so the reader is closed, too.
        try {
            if (parser != null)
                parser.close();
        } catch (XMLStreamException e) {
            throw new IOException(e);
        } finally {
            if (reader != null)
                reader.close();
        }
    }

    @Override
    public Progress[] getProgress() {
        return new Progress[]{new ProgressImpl(processedPages, 0/* the size is not known in advance */, "pages")};
    }

    /**
     * Mutable per-page state filled from the title, ns, first id and text elements while
     * getNextPage walks one page; once skip is set, it cannot be cleared.
     */
    private class ParsingStatus {
        private String title;
        private String text;
        private String namespace;
        private String pageId;
        private boolean skip;

        public boolean isSkip() {
            return skip;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getNamespace() {
            return namespace;
        }

        public void setNamespace(String namespace) {
            this.namespace = namespace;
        }

        public String getPageId() {
            return pageId;
        }

        public void setPageId(String pageId) {
            this.pageId = pageId;
        }

        public void skip() {
            skip = true;
        }
    }
}
