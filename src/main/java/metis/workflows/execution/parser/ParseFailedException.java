/*
 * Checked exception the parser throws after an unrecoverable syntax error; it carries no message.
 */
package metis.workflows.execution.parser;

public class ParseFailedException extends java.lang.Exception {
};
