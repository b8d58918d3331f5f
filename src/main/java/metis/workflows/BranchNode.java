package metis.workflows;

/**
 * Class that represents a branch.
 */
public class BranchNode extends SequenceNode {

  /**
   * Return a HTML description of the object.
   *
   * @param workflow_key The workflow key to use for the workflow.
   */
  public String getHtmlDescription(String workflow_key) {
    return "<P>Branch Node, Id: " + getId() + "</P>\n";
  }

  /**
   * The name of the type of node.
   */
  public String getName() {
    return "branch";
  }

  /**
   * Returns back an copy of the node without children or a parent.
   *
   * @return n  The detached copy.
   */
  public Node createDetachedCopy() {
    // The copy starts with Id.NULL_ID and no parent or children; Node.copy attaches the copied
    // children afterwards.
    return new BranchNode();
  }
}
