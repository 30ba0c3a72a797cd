package com.lanbelor.xml.reader;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads XML text into DOM documents.
 */
public class XmlReader {

	/**
	 * Parses the XML text, namespace aware.
	 * 
	 * @param xml the XML text
	 * @return the document
	 * @throws ParserConfigurationException if no parser can be built
	 * @throws SAXException if the text is not well-formed XML
	 * @throws IOException if the text cannot be read
	 */
	public final Document read(final String xml) throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		return dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}
}
