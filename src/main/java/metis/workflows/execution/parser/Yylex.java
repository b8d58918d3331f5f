/*
 * Turns a character stream into java_cup symbols, reading one character ahead so that each token
 * ends where the next one starts. Each symbol carries its start offset and the offset just past
 * its end. Bad characters do not stop the scan, so errors is complete only once EOF has been
 * returned.
 */
package metis.workflows.execution.parser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import metis.workflows.execution.error.Err;
import metis.workflows.execution.misc.List;

/**
 * The scanner of a gate: the operators &amp; | ^, commas, parentheses
 * and node ids (runs of digits).  Blanks are skipped; each illegal
 * character is added to errors.
 */
public class Yylex implements java_cup.runtime.Scanner {
    public List errors = new List();

    private Reader reader;
    // The character after the last token, -2 when none is read yet
    private int next = -2;
    // The offset of that character
    private int pos = -1;

    public Yylex(Reader reader) {
        this.reader = reader;
    }

    public Yylex(InputStream in) {
        this(new InputStreamReader(in));
    }

    private void advance() throws IOException {
        next = reader.read();
        pos++;
    }

    public java_cup.runtime.Symbol next_token() throws IOException {
        // The first call primes the look-ahead; later calls resume from the character left over by
        // the previous token.
        if (next == -2) advance();
        while (true) {
            // For example, '&' at offset 0 gives AMP(0,1), since pos has moved past it after
            // advance.
            int left = pos;
            switch (next) {
                // Next is not advanced here, so any further call returns EOF again with an empty
                // span.
                case -1:  return new java_cup.runtime.Symbol(Terminal.EOF, left, left);
                case '&': advance(); return new java_cup.runtime.Symbol(Terminal.AMP, left, pos);
                case '|': advance(); return new java_cup.runtime.Symbol(Terminal.BAR, left, pos);
                case '^': advance(); return new java_cup.runtime.Symbol(Terminal.XOR, left, pos);
                case ',': advance(); return new java_cup.runtime.Symbol(Terminal.COMMA, left, pos);
                case '(': advance(); return new java_cup.runtime.Symbol(Terminal.LPAREN, left, pos);
                case ')': advance(); return new java_cup.runtime.Symbol(Terminal.RPAREN, left, pos);
            }
            if (Character.isDigit((char) next)) {
                StringBuffer digits = new StringBuffer();
                while (next != -1 && Character.isDigit((char) next)) {
                    digits.append((char) next);
                    advance();
                }
                // Digits "42" starting at offset 3 give Integer(3,5,"42"), with the run's text as
                // the value.
                return new java_cup.runtime.Symbol(Terminal.Integer, left, pos, digits.toString());
            }
            if (!Character.isWhitespace((char) next)) {
                // The error spans just the one bad character, and the loop goes on to the next
                // character instead of returning.
                errors.insertSorted(new Err(left, left + 1, "illegal character '" + (char) next + "'"));
            }
            advance();
        }
    }
}
