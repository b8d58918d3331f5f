/*
 * Checks that a value containing quotes and angle brackets is escaped inside the value attribute
 * of the HTML input rendered by a password parameter and by a mapping parameter. The mapping
 * parameter is given a registry holding one user with the email and login profile items, so its
 * input is rendered with a registry set.
 */
package metis.parameters;

import static org.junit.Assert.assertTrue;

import metis.user.Profile;
import metis.user.Registry;
import metis.user.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The inputs that parameters render on the action editor's pages.
 */
public class ParameterTest {
  @Rule
  public TemporaryFolder _tmp = new TemporaryFolder();

  @Test
  public void valuesWithQuotesStayInsideTheirAttribute() throws Exception {
    String value = "say \"hi\" <b>";
    String escaped = "value=\"say &quot;hi&quot; &lt;b&gt;\"";
    String password = new PasswordParameter("secret", value).getHTMLInputRep();
    assertTrue(password, password.contains(escaped));

    Profile.addItem("email");
    Profile.addItem("login");
    Registry reg = Registry.getInstance(_tmp.getRoot());
    User ann = new User();
    ann.setName("Ann");
    ann.set("email", "ann@example.org");
    ann.set("login", "ann");
    reg.add(ann);
    MappingParameter mapping = new MappingParameter("mapping.1", value);
    mapping.setRegistry(reg);
    String input = mapping.getHTMLInputRep();
    assertTrue(input, input.contains(escaped));
  }
}
