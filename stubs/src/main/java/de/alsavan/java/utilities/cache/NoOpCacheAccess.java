// Stand-in for the NoOpCacheAccess class of the outside de.alsavan.java.utilities library, which no registry serves.
package de.alsavan.java.utilities.cache;

/**
 * A cache that keeps nothing: every lookup misses.
 */
public class NoOpCacheAccess<K, V> implements CacheAccess<K, V> {

	public NoOpCacheAccess(String cacheId, String cacheRegion) {
	}

	@Override
	public V get(K key) {
		return null;
	}

	@Override
	public void put(K key, V value) {
	}
}
