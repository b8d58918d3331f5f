/*
 * Checks that XmlUtil decodes entities when reading text, reads integers under the root, returns
 * null for empty or absent elements, and reads back text placed in a document it built.
 */
package metis.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class XmlUtilTest {

  @Test
  public void readsTextOfElements() {
    XmlUtil xml = new XmlUtil("<msg><to>Ann &amp; Bob</to><n>42</n><empty/></msg>");
    assertEquals("Ann & Bob", xml.getText("to"));
    assertEquals(42, XmlUtil.getInt(xml.getRootNode(), "n"));
    assertNull(xml.getText("empty"));
    assertNull(xml.getText("missing"));

    XmlUtil built = new XmlUtil();
    // The apostrophe checks that built text comes back unchanged.
    built.getRootNode().appendChild(built.newTextElement("q", "it's"));
    assertEquals("it's", built.getText("q"));
  }
}
