package com.lanbelor.audit.actors;

import com.lanbelor.xml.writer.XmlSerializer;
import com.sun.xml.messaging.saaj.soap.ver1_1.SOAPMessageFactory1_1Impl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.nio.file.Files;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xml.security.utils.Base64;
import org.custommonkey.xmlunit.XMLAssert;
import org.custommonkey.xmlunit.XMLUnit;
import org.opensaml.xml.Configuration;
import org.opensaml.xml.XMLObject;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Static helpers for the audit tests: DOM printing and parsing, comparison with a stored control
 * file, and submission of an audit document to a remote SOAP validator.
 */
public class TestHelper {
	
	/**
	 * Writes the whole document as indented UTF-8 XML and keeps the XML declaration.
	 */
	public static void printDocument(Document doc, OutputStream out) throws IOException, 
			TransformerException {
		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer transformer;
		
		transformer = tf.newTransformer();
	    transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
	    transformer.setOutputProperty(OutputKeys.METHOD, "xml");
	    transformer.setOutputProperty(OutputKeys.INDENT, "yes");
	    transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
	    // The indent width is set through a Xalan-specific output property, because
	    // OutputKeys.INDENT only turns indenting on.
	    transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
		
		transformer.transform(new DOMSource(doc),
		        new StreamResult(new OutputStreamWriter(out, "UTF-8")));
	}
	
	/**
	 * This method is used to read an xml using the DocumentBuilderFactory
	 * @param path
	 * @return
	 * @throws SAXException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 */
	public static Document readGenericFile(String path)
			throws SAXException, IOException, ParserConfigurationException {
		
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Namespace awareness keeps namespace URIs and local names on parsed elements, so
		// namespaced control files compare by namespace and not by raw prefix.
		dbf.setNamespaceAware(true);
		DocumentBuilder db = dbf.newDocumentBuilder();
		return db.parse(new File(path));
	}
	
	/**
	 * This method is used to check the generation of an audit log
	 * element against an old log
	 * @param path
	 * @throws TransformerException 
	 * @throws ParserConfigurationException 
	 * @throws IOException 
	 * @throws SAXException 
	 */
	public static void checkControlXML(String path, Element toBeChecked) 
			throws SAXException, IOException, ParserConfigurationException, TransformerException {
		Document controlXml = TestHelper.readGenericFile(path);
		// These XMLUnit settings are static and global, so they stay in force for every later
		// comparison in the same JVM.
		XMLUnit.setIgnoreAttributeOrder(true);
		XMLUnit.setIgnoreComments(true);
		XMLUnit.setIgnoreWhitespace(true);
		XMLUnit.setIgnoreDiffBetweenTextAndCDATA(true);
		// With normalization off, adjacent text nodes are compared as they stand.
		XMLUnit.setNormalize(false);
		
		// Unmatched elements are still compared with each other, so they show up as content
		// differences and not only as missing nodes.
		XMLUnit.setCompareUnmatched(true);
		
		
		// The comparison uses the whole owner document of the element, so anything else in that
		// document takes part too.
		XMLAssert.assertXMLEqual(controlXml, toBeChecked.getOwnerDocument());
	}

	/**
	 * Unmarshals the control file, marshals it again from its objects alone and compares the result
	 * with the file, so children the unmarshaller added one by one must be written too.
	 */
	public static void checkRemarshalled(String path) throws Exception {
		Document document = readGenericFile(path);
		XMLObject obj = Configuration.getUnmarshallerFactory().getUnmarshaller(document.getDocumentElement())
				.unmarshall(document.getDocumentElement());
		obj.releaseChildrenDOM(true);
		obj.releaseDOM();
		checkControlXML(path, Configuration.getMarshallerFactory().getMarshaller(obj).marshall(obj));
	}

	/**
	 * The NetworkAccessPointTypeCode written for the active participant with this UserID, or null
	 * when no participant has it.
	 */
	public static String accessPointTypeCode(Element audit, String userId) {
		NodeList ap = audit.getElementsByTagName("ActiveParticipant");
		for (int i = 0; i < ap.getLength(); i++) {
			Element participant = (Element) ap.item(i);
			if (userId.equals(participant.getAttribute("UserID"))) {
				return participant.getAttribute("NetworkAccessPointTypeCode");
			}
		}
		return null;
	}
	
	/**
	 * An helper method that sends a message to the Gazelle server and analyze
	 * the response returning the result to the check.
	 * The DetailedResult of the response is escaped XML text, which is parsed
	 * and expected to hold three PASSED results.
	 * @param validator - the name of the Gazelle validator to use
	 * @param el - the element to be sent to the server
	 * @throws Exception
	 */
	@SuppressWarnings("restriction")
	public static void checkAgainstGazelle(String validator, Element el) throws Exception {
		
		// begin - SOAP creation
		
		//header creation
		String ws = "http://ws.mb.validator.gazelle.ihe.net";
		// The validator's endpoint comes from the gazelle.validator.endpoint system property; the
		// build points it at the local stand-in (stubs/). The default is the live public endpoint,
		// which needs network access. The call blocks until the service answers.
		String endpoint = System.getProperty("gazelle.validator.endpoint", "https://gazelle.ihe.net/gazelle-atna-ejb/AuditMessageValidationWSService/AuditMessageValidationWS");
		String soap = "http://schemas.xmlsoap.org/soap/envelope/";
		
		
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.newDocument();
		// Only the wrapper element is in the ws namespace. base64Document and validator have no
		// namespace, so they serialize unqualified.
		Element validateBase64Document = doc.createElementNS(ws, "ws:validateBase64Document");
		Element base64Document = doc.createElementNS(null, "base64Document");
		Element validator1 = doc.createElementNS(null, "validator");
		validator1.setTextContent(validator);
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		XmlSerializer ser = new XmlSerializer();
		ser.serialize(el.getOwnerDocument(), baos);
		// The whole owner document of el is encoded, not just el. Base64 gives 4 characters per 3
		// bytes, so a 300-byte document becomes 400 characters.
		base64Document.setTextContent(Base64.encode(baos.toByteArray()));

		validateBase64Document.appendChild(base64Document);
		// base64Document is appended before validator, which fixes their order in the request.
		validateBase64Document.appendChild(validator1);
		
		//envelopes
		
		Element soapEnv = doc.createElementNS(soap, "soapenv:Envelope");
		// createElementNS records a namespace but adds no xmlns attribute to the DOM, so the
		// prefix declarations are added as plain attributes.
		soapEnv.setAttribute("xmlns:ws", ws);
		soapEnv.setAttribute("xmlns:soapenv", soap);
		
		Element soapHeader = doc.createElementNS(soap, "soapenv:Header");
		Element soapBody = doc.createElementNS(soap, "soapenv:Body");
		soapEnv.appendChild(soapHeader);
		soapEnv.appendChild(soapBody);
		soapBody.appendChild(validateBase64Document);
		
		// end  - SOAP creation
		
		ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
		XmlSerializer ser1 = new XmlSerializer();
		ser1.serialize(soapEnv, baos2);
		File f = File.createTempFile("TestHelper", ".audit");
		Files.write(f.toPath(), baos2.toByteArray());
		
		SOAPConnectionFactory sfc = SOAPConnectionFactory.newInstance();
		
        SOAPConnection connection = sfc.createConnection();
        
        // A SOAP 1.1 factory matches the SOAP 1.1 envelope namespace used above. It is a
        // JDK-internal class, which is why the restriction warning is suppressed.
        MessageFactory messageFactory = new SOAPMessageFactory1_1Impl();
        SOAPMessage sm = messageFactory.createMessage();
		Document envDoc = sm.getSOAPBody().getOwnerDocument();
		
		// The body is found by the SOAP 1.1 namespace. An envelope in any other namespace finds
		// nothing and ends in the exception below.
		NodeList nl = soapEnv.getElementsByTagNameNS(soap, "Body");
		Element body = (Element) nl.item(0);
		
		if (body == null)
			throw new SOAPException("Body is null or soap version mismatch");
		
		NodeList nlBody = body.getChildNodes();

		// DOM nodes cannot be appended across documents, so each body child is first imported into
		// the message's own document.
		for (int i = 0; i < nlBody.getLength(); i++) {
			Node importedNode = envDoc.importNode(nlBody.item(i), true);
			sm.getSOAPBody().appendChild(importedNode);
		}
		// saveChanges comes after the body edits so the MIME headers match the final content
		// before printing and sending.
		sm.saveChanges();
		printMessage(sm, "REQUEST", System.out);
		
		SOAPMessage response = null;
        // The trust store is a JVM-wide system property, so the swap is done under a lock on
        // System.class. Only callers that lock the same object are held off. If no trust store was
        // set before, the test one stays set afterwards.
        synchronized (System.class) {
	        String previousTrustStore = System.getProperty("javax.net.ssl.trustStore");
	        // This relative path resolves against the working directory, so the tests must run
	        // from the project root.
	        System.setProperty("javax.net.ssl.trustStore","test/testData/truststore_EU2014.jks");   
	        
	        URL endpointUrl = new URL(endpoint);
	        response = connection.call(sm, endpointUrl);
			printMessage(response, "RESPONSE", System.out);
	        //restore previous trustStore
	       if(previousTrustStore != null) System.setProperty("javax.net.ssl.trustStore", previousTrustStore);
        }
		
		f.delete();
		
		// Faults are checked before parsing, so a fault is reported as a fault and not as a
		// missing response element.
		if(response.getSOAPBody().hasFault())
			throw new IllegalStateException("Got soap fault");
		
		// Only elements in exactly this namespace URI match. An empty list ends in "Unable to get
		// response".
		NodeList detNl1 = response.getSOAPBody().getElementsByTagNameNS("http://ws.mb.validator.gazelle.ihe.net/", 
				"validateBase64DocumentResponse");
		// The labeled block scopes the counter, and every failure inside it leaves by throwing an
		// exception.
		validation:
		{
			// try to take this situation
			//
			//<ns2:validateBase64DocumentResponse xmlns:ns2="http://ws.mb.validator.gazelle.ihe.net/">
			//	<DetailedResult>
			//	&lt;?xml version="1.0" encoding="UTF-8"?>
			//	&lt;detailedResult>
			//	 &lt;...
			//	&lt;/detailedResult>
			//	</DetailedResult>
			//</ns2:validateBase64DocumentResponse>
			int validationCount = 0;
			if(detNl1 != null && detNl1.getLength()!=0){
				int size = detNl1.getLength();
				for (int i = 0; i < size; ++i){
					Node detRes = detNl1.item(i);
					if(detRes.getLocalName().equals("validateBase64DocumentResponse")){
						Element eldetRes = (Element) detRes;
						// getElementsByTagName matches the unprefixed name at any depth below the
						// response element.
						NodeList eldetRes1 = eldetRes.getElementsByTagName("DetailedResult");
						if(eldetRes1 != null && eldetRes1.getLength() != 0){
							int sizeeldetRes1 = eldetRes1.getLength();
							for(int j = 0; j < sizeeldetRes1; ++j){
								Node detReseldetRes1 = eldetRes1.item(j);
								if(detReseldetRes1 != null && detReseldetRes1.getNodeType() == Node.ELEMENT_NODE
										&& detReseldetRes1.getLocalName().equals("DetailedResult")){
									NodeList list = detReseldetRes1.getChildNodes();
									for(int t = 0;t < list.getLength(); ++t){
										// DetailedResult carries escaped XML as text. Each text or
										// CDATA child is parsed as a document of its own.
										if(list.item(t) instanceof CharacterData){
											CharacterData child = (CharacterData) list.item(t);
											DocumentBuilder docB = dbf.newDocumentBuilder();
											// getBytes uses the platform default charset, while
											// the embedded declaration says UTF-8. Non-ASCII
											// content parses as intended only when the default is
											// UTF-8.
											Document docContent = docB.parse(new ByteArrayInputStream(child.getData().getBytes()));
											new XmlSerializer().serialize(docContent, System.out);
											NodeList nlResu = docContent.getElementsByTagName("Result");
											// Exactly three Result elements are required, and each
											// one's text must be exactly "PASSED" with no
											// trimming.
											if(nlResu.getLength() != 3)
												throw new IllegalStateException("I don't have three results... bad");
											else{
												for(int y = 0; y < nlResu.getLength(); ++y){
													Element resultElement = (Element)nlResu.item(y);
													if(!resultElement.getTextContent().equals("PASSED")){
														throw new IllegalArgumentException("GAZELLE VALIDATION OF THE AUDIT FAILED");
													}
													else
														++validationCount;
												}
											}
										}
									}
								}
							}
						}
						else
							throw new IllegalStateException("Unable to get eldetRes1");	
					}
				}
			}
			else
				throw new IllegalStateException("Unable to get response");
			// One DetailedResult holding three PASSED results gives 3. Two such results, or none
			// at all, give 6 or 0 and fail here.
			if(validationCount != 3)
				throw new IllegalArgumentException("GAZELLE VALIDATION OF THE AUDIT FAILED");
			break validation;
		}
	}
	/**
	 * A little simple print to understand the various steps of SOAP
	 * communications
	 * @param message
	 * @param header_type
	 * @param out
	 * @throws IOException
	 * @throws SOAPException
	 */
	public static void printMessage(SOAPMessage message, String header_type, OutputStream out) 
			throws IOException, SOAPException {
		if (message != null) {
			// Labels are encoded with the platform default charset.
			out.write(new String( "\n\nHeader: " + header_type + "\n").getBytes());
			MimeHeaders headers = message.getMimeHeaders();
			printHeaders(headers, out);

			if (message.countAttachments() != 0) {
				out.write(new String( "\n\nAttachments: " + message.countAttachments()).getBytes());
				@SuppressWarnings("rawtypes")
				Iterator it = message.getAttachments();
				while (it.hasNext()) {
					AttachmentPart part = (AttachmentPart)it.next();
					out.write(new String("\tContent-Id: " + part.getContentId() + "\n").getBytes());
					out.write(new String("\tContent-Type: " + part.getContentType() + "\n").getBytes());
					// getMimeHeader returns null when the header is absent. When present, only its
					// first value is printed.
					if (part.getMimeHeader("Content-Transfer-Encoding") != null) {
						out.write(new String("\tContent-Transfer-Encoding: " + part.getMimeHeader("Content-Transfer-Encoding")[0] + "\n").getBytes());
					}
					out.write(new String("\tSize: " + part.getSize() + " bytes\n").getBytes());
				}
			}

			out.write(new String("\n\nMessage: " + header_type + "\n").getBytes());

			// Serialization errors are printed and swallowed, so printing never stops the request
			// or response flow.
			try {
				if (message.getSOAPBody().getOwnerDocument() != null) {
					new XmlSerializer().serialize(message.getSOAPBody().getOwnerDocument().getDocumentElement(), out);
					out.write(new String("\n\n").getBytes());
				} 
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		} 
		else {
			// A null message prints only this marker, with no trailing newline.
			out.write((header_type + " SOAPMessage is null!").getBytes());
		}
	}

	/**
	 * Print headers used in SOAP communications
	 * 
	 * @param headers
	 * @param out
	 * 
	 * @throws IOException
	 */
	@SuppressWarnings("rawtypes")
	private static void printHeaders(MimeHeaders headers, OutputStream out) throws IOException {
		// A header that repeats is printed once for each of its values.
		Iterator iter = headers.getAllHeaders();
		while (iter.hasNext()) {
			MimeHeader header = (MimeHeader)iter.next();
			out.write(new String("\t"+ header.getName() + ": " + header.getValue() + "\n").getBytes());		
		}
	}
}
