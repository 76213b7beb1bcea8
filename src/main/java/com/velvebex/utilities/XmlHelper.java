/*
 * Reads from a DOM tree: the first element with a tag below an origin, that element's first text
 * child, and a color parsed from such text.
 */
package com.velvebex.utilities;

import com.velvebex.branding.AppearanceManager;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlHelper {
	public static Element findElementByTagName(String tagName, Element fromOrigin) {
		Element out = null;
		// Searches descendants in document order, not fromOrigin itself; no match gives null.
		NodeList items = fromOrigin.getElementsByTagName(tagName); 
		
		if (items.getLength() > 0) {
			out = (Element) items.item(0);
		}
		
		return out;
	}
	
	public static String getNodeValue(String tagName, Element fromOrigin) {
		String out = null;
		
		Node child, fromNode = fromOrigin.getElementsByTagName(tagName).item(0);
		   
		if (fromNode != null) {
			if (fromNode.hasChildNodes()) {
				child = fromNode.getFirstChild();
				while (child != null) {
					// Only plain text nodes count, so text held only in CDATA leaves null.
					if (child.getNodeType() == Node.TEXT_NODE)  {
						out = child.getNodeValue();
						break;
					}
					child = child.getNextSibling();
				}
			}
		}
		return out;
	}
	
	public static int getNodeColor(String tagName, Element fromOrigin) {
		String color = getNodeValue(tagName, fromOrigin);
		return AppearanceManager.toARGBColor(color);
	}
}
