package metis.workflows.execution.error;

import java.io.IOException;
import java.io.Reader;

/**
 * Reader wrapper that records where each newline falls, so a character offset already read can
 * later be turned into a line and column.
 */
public class CoordinatesReader extends Reader {
	public CoordinatesReader(Reader reader) {
		this.reader  = reader;
		this.curLine = 0;
		this.newLines = new int[2];
		this.curChar = 0;
	}


	private void gotNewLine() {
		if (newLines.length == curLine) {
			// Capacity doubles when full, 2, 4, 8 and so on; it starts at 2, so it never doubles
			// zero.
			int[] newNewLines = new int[2 * curLine];
			for (int i=0;i<curLine;i++) newNewLines[i] = newLines[i];
			newLines = newNewLines;
		} // fi
		newLines[curLine] = curChar;
		curLine++;
	}


	public Coordinates coordinates(int charPos)
		throws IndexOutOfBoundsException
	{
		// -1 stands for the last character read.
		if (charPos == -1) {
			charPos = curChar - 1;
		} // fi

		// Only positions already read can be mapped.
		if (charPos < 0 || charPos >= curChar) {
			throw new IndexOutOfBoundsException("charPos="+charPos+
							    ", curChar="+curChar);
		} // fi

		// At this point we have charPos in the observed range:
		// check whether we are in the first line.
		if (curLine == 0 || charPos < newLines[0]) {
			// Yes:
			return new Coordinates(1,charPos);
		} // fi

		int left;
		int right;
		int middle;
		left  = 0;
		right = curLine;
		// Invariant: newLines[left] <= charPos < newLines[right],
		// where newLines[curLine] counts as beyond every position.
		while ((right - left) > 1) {
			middle = (left + right) / 2;
			if (newLines[middle] > charPos) {
				right = middle;
			} else {
				left = middle;
			} // fi
		} // elihw

		// A newline belongs to the line it ends; its column is the distance from the previous
		// newline.
		if (charPos == newLines[left]) {
			return new Coordinates(left+1,
					       charPos-(left == 0 ? 0 : newLines[left-1]));
		} // fi

		return new Coordinates(left+2,
				       charPos-newLines[left]);
	}

	public int read()
		throws IOException
	{
		int result;
		result = reader.read();
		if (result == '\n') {
			gotNewLine();
		} // fi
		curChar++;
		return result;
	}

	public int read(char[] cbuf)
		throws IOException
	{
		int result;
		result = reader.read(cbuf);
		// At end of stream result is -1, so the loop does not run.
		for (int i=0;i<result;i++) {
			if (cbuf[i] == '\n') gotNewLine();
			curChar++;
		} // rof
		return result;
	}

	public int read(char[] cbuf, int off, int len)
		throws IOException
	{
		int result;
		result = reader.read(cbuf, off, len);
		for (int i=0;i<result;i++) {
			// Only the filled part of cbuf, starting at off, is scanned.
			if (cbuf[i + off] == '\n') gotNewLine();
			curChar++;
		} // rof
		return result;
	}

	public long skip(long n)
		throws IOException
	{
		long result;
		result = 0;
		// Skipping is done by reading, so newlines in skipped text are still counted.
		if (n > Integer.MAX_VALUE) {
			// Skip in chunks that fit into a char array
			char[] dummy;
			int r;
			dummy = new char[Integer.MAX_VALUE];
			while (n > Integer.MAX_VALUE) {
				r = read(dummy);
				result += r;
				n -= r;
			} // elihw
		} // fi
		// Read the remainder into a scratch buffer so positions stay tracked
		char[] dummy;
		dummy = new char[(int)n];
		result += read(dummy);
		return result;
	}

	public boolean ready() throws IOException {
		return reader.ready();
	}


	/* Mark and reset are not supported; wrap the underlying reader
	in a Buffered* reader if they are needed. */

	public boolean markSupported() { return false; }

	public void mark(int readAheadLimit)
		throws IOException { throw new IOException("mark not supported"); }

	public void reset()
		throws IOException { throw new IOException("reset not supported"); }

	public void close() throws IOException {
		reader.close();
	}



	private Reader reader;

	// The number of newlines read so far
	private int curLine;

	/* Positions of the newline characters read so far, in order. */
	private int[] newLines;

	// And here there is current number of char.
	private int curChar;
}
