/*
 * Writes DOM documents and elements as XML text through Xerces' XMLSerializer. Each overload goes
 * through serializer(), which forces UTF-8 and turns on namespace output, and then writes the
 * whole document or a single element to the stream. serializeToString writes into a memory buffer
 * and decodes it with the same charset.
 */
package com.lanbelor.xml.writer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes DOM documents and elements as UTF-8 XML text.
 */
public class XmlSerializer {

    private static final String ENCODING = "UTF-8";

    public void serialize(Document document, OutputStream out) throws IOException {
        serialize(document, out, new OutputFormat());
    }

    /**
     * Writes the document with the given format (indenting, declaration, ...), in UTF-8.
     */
    public void serialize(Document document, OutputStream out, OutputFormat format) throws IOException {
        serializer(out, format).serialize(document);
    }

    public void serialize(Element element, OutputStream out) throws IOException {
        serializer(out, new OutputFormat()).serialize(element);
    }

    private XMLSerializer serializer(OutputStream out, OutputFormat format) {
        // This overwrites the encoding on the caller's own OutputFormat, so any encoding the
        // caller set is replaced and the format object stays changed after the call.
        format.setEncoding(ENCODING);
        XMLSerializer serializer = new XMLSerializer(out, format);
        // Namespace support makes the serializer write prefixes and namespace declarations as they
        // appear in the DOM.
        serializer.setNamespaces(true);
        return serializer;
    }

    public String serializeToString(Document document) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            serialize(document, out);
            // Decoding with the same UTF-8 used for writing keeps non-ASCII text intact. Any
            // IOException is rethrown as an unchecked IllegalStateException, so callers need not
            // declare it.
            return out.toString(ENCODING);
        } catch (IOException e) {
            throw new IllegalStateException("Unable to serialize the document", e);
        }
    }
}
