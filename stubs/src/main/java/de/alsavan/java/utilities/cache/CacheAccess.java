// Stand-in for the CacheAccess type of the outside de.alsavan.java.utilities library, which no registry serves.
package de.alsavan.java.utilities.cache;

/**
 * Access to a key-value cache. {@link #get(Object)} returns <tt>null</tt> on a miss.
 */
public interface CacheAccess<K, V> {
	V get(K key);

	void put(K key, V value);
}
