package de.alsavan.geneexpbase.services;

import java.net.URI;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.cache.CacheManager;
import javax.cache.Caching;
import javax.cache.configuration.MutableConfiguration;
import javax.inject.Singleton;

/**
 * Holds the in-memory caches of the application in a JCache cache manager of its own. The caches
 * the components request are created up front; they keep the very objects put into them, except
 * the candidates cache, which gives copies: the mapping changes the scores of the candidates it
 * gets.
 */
@Singleton
public class CacheService implements ShutdownRequiring {
    private static final List<String> CACHE_NAMES = List.of("candidates-cache", "context-items-cache", "composite-mentions-cache");
    private static final AtomicInteger managerCounter = new AtomicInteger();
    private final CacheManager cacheManager;

    public CacheService() {
        cacheManager = Caching.getCachingProvider().getCacheManager(URI.create("cache-service-" + managerCounter.incrementAndGet()), CacheService.class.getClassLoader());
        CACHE_NAMES.forEach(name -> cacheManager.createCache(name, new MutableConfiguration<>().setStoreByValue(name.equals("candidates-cache"))));
    }

    public CacheManager getCacheManager() {
        return cacheManager;
    }

    @Override
    public void shutdown() {
        cacheManager.close();
    }
}
