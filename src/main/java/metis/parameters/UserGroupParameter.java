package metis.parameters;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import metis.actions.Action;
import metis.user.Registry;

/**
 * A parameter that enables the selection of a user or group
 * from the user registry.
 *
 */
public class UserGroupParameter
  extends Parameter
  implements needsRegistry {

  /**
   * Set through setRegistry; until then getHTMLInputRep returns null instead of markup.
   */
  private Registry _reg;

  /**
   * Constructs an empty user/group parameter.
   */
  public UserGroupParameter() {
    this(null);
  }

  /**
   * Constructs a user/group parameter with the given name.
   *
   * @param pName a <code>String</code> parameter name.
   */
  public UserGroupParameter(String pName) {
    this(pName, null);
  }

  /**
   * Constructs a user/group parameter with the given name
   * and initial value.
   *
   * @param pName a <code>String</code> parameter name.
   * @param pValue the initial value of this parameter.
   */
  public UserGroupParameter(String pName, String pValue) {
    super(pName, pValue);
  }

  public void setRegistry(Registry pReg) {
    _reg = pReg;
  }

  /**
   * Gets an HTML input selection list widget with user and group
   * names representing the value of this parameter.
   *
   * @return a <code>String</code> containing HTML.
   */
  public String getHTMLInputRep() {
    if (getName() == null || _reg == null) {
      return null;
    }

    if (_reg.numberOfUsers() + _reg.numberOfGroups() > 0) {
      StringBuffer b = new StringBuffer();
      String value = getValue();

      // The "metis_" prefix must match the request parameter name that handleHttpRequest reads
      // back.
      b.append("<select name=\"");
      b.append("metis_");
      b.append(getName());
      b.append("\">\n");
      // The placeholder and header options have no value attribute, so a browser submits their
      // label text. handleHttpRequest maps those labels back to null, so the two methods must use
      // the same labels.
      b.append("<option>Select A User Or Group</option>\n");

      if (_reg.numberOfUsers() > 0) {
        b.append("<option>-- Users --</option>\n");

        Iterator i = _reg.getUserNames();
        String name;

        while (i.hasNext()) {
          name = (String) i.next();
          b.append("<option value=\"");
          b.append(escapeHtml(name));
          b.append("\"");

          // A name that is both a user and a group is marked SELECTED in both lists.
          if (name.equals(value)) {
            b.append(" SELECTED");
          }

          b.append(">");
          b.append(escapeHtml(name));
          b.append("</option>\n");
        }
      }

      if (_reg.numberOfGroups() > 0) {
        b.append("<option>-- Groups --</option>\n");

        Iterator i = _reg.getGroupNames();
        String name;

        while (i.hasNext()) {
          name = (String) i.next();
          b.append("<option value=\"");
          b.append(escapeHtml(name));
          b.append("\"");

          if (name.equals(value)) {
            b.append(" SELECTED");
          }

          b.append(">");
          b.append(escapeHtml(name));
          b.append("</option>\n");
        }
      }

      b.append("</select>\n");

      return b.toString();
    }
    else {
      return "<p>No Users or Groups Available!</p>\n"; 
    }
  }

  /**
   * Handles an HTTP request received by the associated action.
   *
   * @param pRequest an <code>HttpServletRequest</code> representing the
   * incoming request to the servlet container.
   * @param pAction an <code>Action</code> associated with this parameter.
   */
  public void handleHttpRequest(HttpServletRequest pRequest, Action pAction) {
    String value = pRequest.getParameter("metis_"+getName());

    // Labels are compared after trimming, but a real name is stored untrimmed. A user or group
    // literally named one of these labels is read as no selection.
    if (value == null || value.trim().equals("") ||
        value.trim().equals("-- Users --") ||
        value.trim().equals("-- Groups --") ||
        value.trim().equals("Select A User Or Group")) {
      pAction.setParameter(getName(), null);
    }
    else {
      pAction.setParameter(getName(), value);
    }
  }
}
