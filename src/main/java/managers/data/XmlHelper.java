/*
 * Fetches a URL's body with an HTTP GET through NetworkHelper, parses an XML string into a DOM
 * Document, and reads an element's direct text. The three methods chain in that order: the string
 * from getXmlFromUrl feeds getDomElement, and that document's elements feed getElementValue.
 */
package managers.data;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import managers.other.NetworkHelper;

public class XmlHelper {

    /**
     * The response body, or null when the request failed.
     */
    public String getXmlFromUrl(String url) {
        String[] response = NetworkHelper.createGETRequest(url, null);
        // The first slot of the response array is matched against "error" ignoring case, and the
        // second slot holds the body.
        if (response != null && !response[0].equalsIgnoreCase("error")) {
            return response[1];
        }
        return null;
    }

    public Document getDomElement(String xml) {
        try {
            // Any parse or setup failure, including a null xml string, is caught below and gives
            // null, so callers must check the result.
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The text content of the element, "" when it has none.
     */
    public String getElementValue(Element element) {
        StringBuilder value = new StringBuilder();
        if (element != null) {
            // Only direct text and CDATA children are joined, in document order, so
            // <a>x<b>y</b>z</a> gives "xz".
            for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                    value.append(child.getNodeValue());
                }
            }
        }
        return value.toString();
    }
}
