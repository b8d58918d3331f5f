package metis.workflows.execution.error;

/**
 * A text position; line numbers start at 1.
 */
public class Coordinates {
	public Coordinates(int line, int column) {
		this.line  = line;
		this.column = column;
	}

	// The line number
	public int line;

	// The column number within the line
	public int column;

	public String toString() {
		return "" + line + "," + column;
	}
}
