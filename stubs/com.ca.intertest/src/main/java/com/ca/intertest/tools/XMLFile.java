/* Stand-in for the host debugger's type of the same name: only the members that the Graphical View uses. */
package com.ca.intertest.tools;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The metadata of a program, an XML document whose member elements describe the compiled members.
 */
public class XMLFile {

	private final Document document;

	public XMLFile(InputStream stream) throws ITException {
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream);
		} catch (Exception e) {
			throw new ITException(e);
		}
	}

	public Element getFirstMember() {
		return (Element) document.getElementsByTagName("member").item(0);
	}

	public String getName(Element member) {
		return member.getAttribute("name");
	}

	public String getDsn(Element member) {
		return member.getAttribute("dsn");
	}
}
