package com.lanbelor.audit.client;

import com.lanbelor.xml.writer.XmlSerializer;
import org.apache.xml.serialize.OutputFormat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Utility class to validate and eventually convert between Document and String 
 * representing the XML
 *
 */
public final class AuditClientUtils {
	
	private final static Logger L = Logger.getLogger(AuditClientUtils.class);
	
	/**
	 * 
	 * Private constructor: avoid instantiation
	 */
	private AuditClientUtils(){
		
	}

	/**
	 * 
	 * @param xml the xml to be checked for validity
	 * @return true if the xml could be parsed, false otherwise
	 */
	public static boolean checkForValidXML(String xml){
		// Any failure, including a null string rejected by the reader, is logged and reported as
		// false instead of being thrown.
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser saxParser = factory.newSAXParser();
			// The handler only logs element names, so passing means the text is well-formed; no
			// schema or DTD validation is done.
			DefaultHandler handler = new DefaultHandler() {
				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes)
						throws SAXException {
					L.debug("In startElement with localName: " + localName);
				}
			};
			final Reader reader = new StringReader(xml);
			final InputSource is = new InputSource(reader);
			is.setEncoding("UTF-8");
			saxParser.parse(is, handler);
		} catch (Throwable ex) {
			L.error("File is not a valid XML",ex);
			return false;
		}
		return true;
	}
	
	/**
	 * 
	 * Serializes the document without pretty printing it
	 * 
	 * @param document the document to serialize
	 * @return the serialized document
	 * @throws IOException
	 */
	public static String fromXMLtoString(final Document document) throws IOException{
	    final ByteArrayOutputStream os = new ByteArrayOutputStream();
	    final OutputFormat format = new OutputFormat();
	    format.setIndenting(false);
	    final XmlSerializer serializer = new XmlSerializer();
	    serializer.serialize(document, os, format);
	    // The serializer writes UTF-8, so the bytes are decoded as UTF-8.
	    return os.toString("UTF-8");
	}
	
	/**
	 * 
	 * Method to retrieve byte array content from a file.
	 * 
	 * @param file the file to read
	 * @return the content of the file
	 * @throws IOException
	 */
	public static byte[] getBytesFromFile(File file) throws IOException {
        // A null file is rejected before any stream is opened.
        if (file == null) {
            throw new IllegalArgumentException("No file passed to read");
        }
        FileInputStream fis = new FileInputStream(file);
        try {
	        FileChannel channel = fis.getChannel();
	        // The buffer is sized from the length at this moment, cast to int.
	        int size = (int) file.length();
	        ByteBuffer bb = ByteBuffer.allocate(size);
	        channel.read(bb);
	        // flip() resets the position to 0 so the bytes just read can be copied out; an empty
	        // file gives an empty array.
	        bb.flip();
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        for (int i = 0; i < size; i++) {
	                baos.write(bb.get());
	        }
	        return baos.toByteArray();
        } finally {
        	// Closing the stream also closes the channel taken from it.
        	fis.close();
        }
	}
}
