/*
 * Wraps a DOM Document and its root element, and builds or reads elements whose text escapes and
 * unescapes the characters &, ' and ". The instance fields are set by a constructor or an init
 * call, and every node-building method creates its nodes from domDoc. The static getters take any
 * element as the search base and go through replaceAll to undo the escaping. xml2dom turns a
 * string into a Document, or null when parsing fails.
 */
package metis.xml;

import java.io.IOException;
import java.io.StringReader;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * XML 파싱<br/>
 * DOMParser 사용
 */
public class XmlUtil {
	/**
	 * Null after init is given empty input or unparseable XML; newNode and the other builders then
	 * throw NullPointerException.
	 */
	Document domDoc = null;

	/**
	 * The document element of domDoc. The no-argument constructor sets it to a new element named
	 * ROOT.
	 */
	Node rootNode = null;

	public XmlUtil() {
		domDoc = new DocumentImpl();
		rootNode = newNode("ROOT");
		domDoc.appendChild(rootNode);
	}

	public XmlUtil(String xmlDoc) {
		init(xmlDoc);
	}

	public XmlUtil(Document doc) {
		init(doc);
	}

	/**
	 * An empty string or a parse failure leaves both fields null rather than keeping the previous
	 * document.
	 */
	public void init(String xmlDoc) {
		if (xmlDoc == null || xmlDoc.length() < 1) {
			domDoc = null;
			rootNode = null;
			return;
		}
		domDoc = xml2dom(xmlDoc);
		if (domDoc == null) {
			rootNode = null;
			return;
		}
		rootNode = domDoc.getDocumentElement();
	}

	public void init(Document arg_domDoc) {
		domDoc = arg_domDoc;
		if (domDoc == null) {
			rootNode = null;
			return;
		}
		rootNode = domDoc.getDocumentElement();
	}

	public Node newNode(String tagName) {
		return domDoc.createElement(tagName);
	}

	/**
	 * Only &, ' and " are rewritten, so "a&b" is stored as "a&amp;b". The getText methods turn
	 * these three entities back into the plain characters.
	 */
	public Node newTextNode(String data) {
		if (data == null) {
			data = "";
		}
		if (data.length() > 0) {
			StringBuffer sb = new StringBuffer();
			char[] aData = data.toCharArray();
			for (int i = 0; i < aData.length; i++) {
				if (aData[i] == '&') {
					sb.append("&amp;");
				} else if (aData[i] == '\'') {
					sb.append("&apos;");
				} else if (aData[i] == '"') {
					sb.append("&quot;");
				} else {
					sb.append(aData[i]);
				}
			}
			data = sb.toString();
		}
		return domDoc.createTextNode(data);
	}

	public Node newTextElement(String elName, String data) {
		Node n = newNode(elName);
		Node nt = newTextNode(data);
		n.appendChild(nt);
		return n;
	}

	public Node getRootNode() {
		return rootNode;
	}

	public Node getElement(String elName) {
		return getElement(rootNode, elName);
	}

	/**
	 * getElementsByTagName searches all descendants in document order, so a deeper match can be
	 * returned before a shallower one. The cast throws ClassCastException when baseNode is not an
	 * Element.
	 */
	public static Node getElement(Node baseNode, String elName) {
		NodeList nl = ((Element) baseNode).getElementsByTagName(elName);
		if (nl.getLength() < 1) {
			return null;
		}
		return nl.item(0);
	}

	public String getText(String elName) {
		return getText(rootNode, elName);
	}

	/**
	 * Returns null when the element is missing, has no children, or its first child is not a text
	 * node. Only that first child is read.
	 */
	public static String getText(Node baseNode, String elName) {
		NodeList nl = ((Element) baseNode).getElementsByTagName(elName);
		if (nl.getLength() < 1) {
			return null;
		}
		Node n = nl.item(0);
		// This check fails for the wildcard "*", because the matched node's real name is not "*".
		// In that case null is returned.
		if (!n.getNodeName().equals(elName)) {
			return null;
		}
		nl = ((Element) n).getChildNodes();
		if (nl.getLength() < 1) {
			return null;
		}
		n = nl.item(0);
		if (n.getNodeType() != Node.TEXT_NODE) {
			return null;
		}
		String text = n.getNodeValue();
		if (text == null) {
			return null;
		}
		// &amp; is undone first, so "x&amp;quot;" becomes "x&quot;" and then "x\"".
		text = replaceAll(text, "&amp;", "&");
		text = replaceAll(text, "&apos;", "'");
		text = replaceAll(text, "&quot;", "\"");
		return text;
	}

	/**
	 * Takes the same path as getText above, but returns elDefault wherever that method returns
	 * null.
	 */
	public static String getText(Node baseNode, String elName, String elDefault) {
		NodeList nl = ((Element) baseNode).getElementsByTagName(elName);
		if (nl.getLength() < 1) {
			return elDefault;
		}
		Node n = nl.item(0);
		if (!n.getNodeName().equals(elName)) {
			return elDefault;
		}
		nl = ((Element) n).getChildNodes();
		if (nl.getLength() < 1) {
			return elDefault;
		}
		n = nl.item(0);
		if (n.getNodeType() != Node.TEXT_NODE) {
			return elDefault;
		}
		String text = n.getNodeValue();
		if (text == null) {
			return elDefault;
		}
		text = replaceAll(text, "&amp;", "&");
		text = replaceAll(text, "&apos;", "'");
		text = replaceAll(text, "&quot;", "\"");
		return text;
	}

	/**
	 * Reads the first child of whatever type it is. When that child is an element, its null value
	 * passes through replaceAll, which prints a stack trace and returns null.
	 */
	public static String getText2(Node baseNode, String elName,
			String elDefault) {
		String text = elDefault;
		Node n1 = getElement(baseNode, elName);
		if (n1 != null) {
			Node n2 = n1.getFirstChild();
			if (n2 != null) {
				text = n2.getNodeValue();
				text = replaceAll(text, "&amp;", "&");
				text = replaceAll(text, "&apos;", "'");
				text = replaceAll(text, "&quot;", "\"");
			}
		}
		return text;
	}

	/**
	 * Each node in nl is used as its own search base. Entries are null where getText finds
	 * nothing.
	 */
	public static String[] getTextList(NodeList nl, String elName) {
		int nlsize = nl.getLength();
		String[] result = new String[nlsize];
		for (int i = 0; i < nlsize; i++) {
			result[i] = getText(nl.item(i), elName);
		}
		return result;
	}

	/**
	 * A missing element yields null, and Integer.parseInt(null) throws NumberFormatException.
	 */
	public static int getInt(Node baseNode, String elName) {
		return Integer.parseInt(getText(baseNode, elName));
	}

	public static long getLong(Node baseNode, String elName) {
		return Long.parseLong(getText(baseNode, elName));
	}

	public static float getFloat(Node baseNode, String elName) {
		return Float.parseFloat(getText(baseNode, elName));
	}

	public static double getDouble(Node baseNode, String elName) {
		return Double.parseDouble(getText(baseNode, elName));
	}

	public Node newIntElement(String elName, int data) {
		return newTextElement(elName, String.valueOf(data));
	}

	public Node newLongElement(String elName, long data) {
		return newTextElement(elName, String.valueOf(data));
	}

	public Node newFloatElement(String elName, float data) {
		return newTextElement(elName, String.valueOf(data));
	}

	public Node newDoubleElement(String elName, double data) {
		return newTextElement(elName, String.valueOf(data));
	}

	// 문자열 치환한다
	public static String replaceAll(String text, String find, String replace) {
		// Trace of "a&amp;b" with find "&amp;": "a" is appended, then "&", then begin jumps to 6,
		// and the tail "b" gives "a&b". An empty result falls back to the input text.
		String result = "";
		int begin = 0, end = 0, last = 0;

		try {
			last = text.length();
			while (begin < last) {
				end = text.indexOf(find, begin);
				if (end < 0) {
					end = last;
				}
				if (begin < end) {
					result += text.substring(begin, end);
				}
				if (end == last) {
					break;
				}
				result += replace;
				begin = end + find.length();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (result.length() == 0 ? text : result);
	}

	// XML 문자열을 DOM으로 변환한다
	public static Document xml2dom(String xml) {
		if (xml == null || xml.length() < 1) {
			return null;
		}

		Document document = null;
		try {
			DOMParser parser = new DOMParser();
			// Nodes are built fully during the parse instead of on first access.
			parser.setFeature(
					"http://apache.org/xml/features/dom/defer-node-expansion",
					false);
			// 외부 엔티티와 외부 DTD를 읽지 않는다
			parser.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			parser.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
			parser.setFeature(
					"http://apache.org/xml/features/nonvalidating/load-external-dtd",
					false);

			// Any parse or read failure is printed, and null is returned.
			StringReader sr = new StringReader(xml);
			InputSource is = new InputSource(sr);
			parser.parse(is);

			document = parser.getDocument();
		} catch (SAXException se) {
			se.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return document;
	}

}
