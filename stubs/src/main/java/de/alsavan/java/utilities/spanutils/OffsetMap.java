// Stand-in for the OffsetMap class of the outside de.alsavan.java.utilities library, which no registry serves.
package de.alsavan.java.utilities.spanutils;

import java.util.Comparator;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import org.apache.commons.lang3.Range;

/**
 * A map from character offset spans to values, sorted by begin, then end offset.
 */
public class OffsetMap<V> extends TreeMap<Range<Integer>, V> {
	private static final long serialVersionUID = 1L;

	public OffsetMap() {
		super(Comparator.<Range<Integer>, Integer>comparing(Range::getMinimum).thenComparing(Range::getMaximum));
	}

	/**
	 * @return The entries whose spans overlap <tt>range</tt>, touching spans included, in key order.
	 */
	public NavigableMap<Range<Integer>, V> getOverlapping(Range<Integer> range) {
		OffsetMap<V> overlapping = new OffsetMap<>();
		for (Map.Entry<Range<Integer>, V> e : headMap(Range.between(range.getMaximum(), Integer.MAX_VALUE), true).entrySet()) {
			if (e.getKey().isOverlappedBy(range))
				overlapping.put(e.getKey(), e.getValue());
		}
		return overlapping;
	}
}
