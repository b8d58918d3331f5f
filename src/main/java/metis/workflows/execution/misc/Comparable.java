/*
 * Ordering contract that List uses for sorted insertion and merging.
 */
package metis.workflows.execution.misc;

public interface Comparable {
	public boolean isSmaller(Comparable obj);
}
