package metis.workflows.execution.error;

import metis.workflows.execution.misc.Comparable;

public class Err implements Comparable {
	public Err(int left, int right, String message) {
		this.left = left;
		this.right = right;
		this.message = message;
	}

	// Start and end character positions of the error
	public int left;
	public int right;

	// What went wrong
	public String message;

	public boolean isSmaller(Comparable obj) {
		return left < ((Err) obj).left;
	}

	public void print(CoordinatesReader reader) {
		System.err.println("Error at " + reader.coordinates(left) + ": " + message);
	}
}
