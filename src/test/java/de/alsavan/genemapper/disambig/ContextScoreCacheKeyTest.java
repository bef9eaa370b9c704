package de.alsavan.genemapper.disambig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.Test;

class ContextScoreCacheKeyTest {
    @Test
    void keysAreEqualExactlyWhenAllFourPartsAre() {
        ContextScoreCacheKey key = new ContextScoreCacheKey(Collections.singleton("7157"), DigestUtils.sha1("p 53"), "generif", true);
        ContextScoreCacheKey same = new ContextScoreCacheKey(new HashSet<>(List.of("7157")), DigestUtils.sha1("p 53"), "generif", true);
        assertEquals(key, same);
        assertEquals(key.hashCode(), same.hashCode());
        assertNotEquals(key, new ContextScoreCacheKey(Set.of("7157", "4193"), DigestUtils.sha1("p 53"), "generif", true));
        assertNotEquals(key, new ContextScoreCacheKey(Set.of("7157"), DigestUtils.sha1("tp 53"), "generif", true));
        assertNotEquals(key, new ContextScoreCacheKey(Set.of("7157"), DigestUtils.sha1("p 53"), "summary", true));
        assertNotEquals(key, new ContextScoreCacheKey(Set.of("7157"), DigestUtils.sha1("p 53"), "generif", false));
    }
}
