/*
 * Empty package-private class with no members or behaviour.
 */
package metis.workflows.execution.misc;

class ListClosure
{
}
