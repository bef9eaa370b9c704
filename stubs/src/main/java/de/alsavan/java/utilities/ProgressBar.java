// Stand-in for the ProgressBar class of the outside de.alsavan.java.utilities library, which no registry serves.
package de.alsavan.java.utilities;

/**
 * Prints the progress of a long-running task to standard error as <tt>done/total</tt>.
 */
public class ProgressBar {
	private final long total;
	private final int width;
	private final boolean showCounts;
	private long done;

	public ProgressBar(long total, long done, int width, boolean showCounts) {
		this.total = total;
		this.done = done;
		this.width = width;
		this.showCounts = showCounts;
	}

	public synchronized void incrementDone(boolean print) {
		++done;
		if (print) {
			int filled = total > 0 ? (int) (width * Math.min(done, total) / total) : width;
			String bar = "=".repeat(filled) + " ".repeat(width - filled);
			System.err.print("\r[" + bar + "]" + (showCounts ? " " + done + "/" + total : ""));
			if (done >= total)
				System.err.println();
		}
	}
}
