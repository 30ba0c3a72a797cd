/*
 * A local stand-in for the public Gazelle ATNA audit message validator, for the tests.
 *
 * It answers the SOAP 1.1 request that com.lanbelor.audit.actors.TestHelper.checkAgainstGazelle
 * sends (validateBase64Document with base64Document and validator) in the form that method parses:
 * a validateBase64DocumentResponse holding a DetailedResult, whose text is an escaped XML document
 * with three Result elements, one per check, each PASSED or FAILED:
 *   1. the document parses as XML and its root is AuditMessage;
 *   2. the parts the DICOM audit message schema requires are there;
 *   3. the message fits the transaction the validator is named for.
 * It listens on localhost only. Run it with the JDK alone:
 *
 *     java stubs/AuditMessageValidatorStub.java <port>
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AuditMessageValidatorStub {

	private static final String WS = "http://ws.mb.validator.gazelle.ihe.net/";
	private static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final Pattern ITI = Pattern.compile("\\bITI-(\\d+)\\b");

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", AuditMessageValidatorStub::handle);
		server.start();
		System.out.println("Audit message validator stand-in listening on localhost:" + port);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String body;
		try {
			Document request = parse(exchange.getRequestBody().readAllBytes());
			String document = part(request, "base64Document");
			String validator = part(request, "validator");
			String detailedResult = validate(Base64.getMimeDecoder().decode(document), validator);
			body = "<ns2:validateBase64DocumentResponse xmlns:ns2=\"" + WS + "\"><DetailedResult>"
					+ escape(detailedResult) + "</DetailedResult></ns2:validateBase64DocumentResponse>";
		} catch (Exception e) {
			// A request that is not XML or lacks one of the two parts is answered with a SOAP fault.
			status = 500;
			body = "<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>"
					+ escape(String.valueOf(e)) + "</faultstring></soapenv:Fault>";
		}
		byte[] answer = ("<soapenv:Envelope xmlns:soapenv=\"" + SOAP + "\"><soapenv:Body>" + body
				+ "</soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, answer.length);
		exchange.getResponseBody().write(answer);
		exchange.close();
	}

	private static String part(Document request, String name) {
		Node part = request.getElementsByTagNameNS("*", name).item(0);
		if (part == null)
			throw new IllegalArgumentException("the request has no " + name);
		return part.getTextContent().trim();
	}

	/** Runs the three checks and gives the detailed result document, with no whitespace around it. */
	private static String validate(byte[] document, String validator) {
		Element root = null;
		List<String> wellFormed = new ArrayList<>();
		try {
			root = parse(document).getDocumentElement();
			if (!"AuditMessage".equals(root.getLocalName()))
				wellFormed.add("the root is " + root.getLocalName() + ", not AuditMessage");
		} catch (Exception e) {
			wellFormed.add("not XML: " + e.getMessage());
		}
		List<String> required = new ArrayList<>();
		List<String> transaction = new ArrayList<>();
		if (root == null) {
			required.add("no document to check");
			transaction.add("no document to check");
		} else {
			checkRequired(root, required);
			checkTransaction(root, validator, transaction);
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><detailedResult>"
				+ check("AuditMessage", wellFormed)
				+ check("RequiredParts", required)
				+ check("Transaction", transaction)
				+ "</detailedResult>";
	}

	/** Check 2: what the DICOM audit message schema requires. */
	private static void checkRequired(Element root, List<String> problems) {
		Element event = child(root, "EventIdentification");
		if (event == null) {
			problems.add("no EventIdentification");
		} else {
			need(event, "EventDateTime", problems);
			need(event, "EventOutcomeIndicator", problems);
			Element eventId = child(event, "EventID");
			if (eventId == null) {
				problems.add("no EventIdentification/EventID");
			} else {
				need(eventId, "csd-code", problems);
				need(eventId, "codeSystemName", problems);
			}
		}
		List<Element> participants = children(root, "ActiveParticipant");
		if (participants.isEmpty())
			problems.add("no ActiveParticipant");
		for (Element participant : participants)
			need(participant, "UserID", problems);
		Element source = child(root, "AuditSourceIdentification");
		if (source == null)
			problems.add("no AuditSourceIdentification");
		else
			need(source, "AuditSourceID", problems);
		for (Element object : children(root, "ParticipantObjectIdentification"))
			need(object, "ParticipantObjectID", problems);
	}

	/**
	 * Check 3: a validator named for an IHE transaction ITI-n wants an EventTypeCode ITI-n, except
	 * ITI-2, whose user authentication message DICOM codes; that one and the DICOM validators want
	 * an EventID in the DCM code system.
	 */
	private static void checkTransaction(Element root, String validator, List<String> problems) {
		Element event = child(root, "EventIdentification");
		Matcher iti = ITI.matcher(validator);
		String transaction = iti.find() ? iti.group() : null;
		if (transaction != null && !transaction.equals("ITI-2")) {
			for (Element code : children(event, "EventTypeCode"))
				if (transaction.equals(code.getAttribute("csd-code")))
					return;
			problems.add("no EventTypeCode with csd-code " + transaction);
		} else if (transaction != null || validator.contains("DICOM - ")) {
			Element eventId = child(event, "EventID");
			if (eventId == null || !"DCM".equals(eventId.getAttribute("codeSystemName")))
				problems.add("the EventID's codeSystemName is not DCM");
		} else {
			problems.add("unknown validator: " + validator);
		}
	}

	private static String check(String name, List<String> problems) {
		StringBuilder out = new StringBuilder("<Check name=\"" + name + "\"><Result>"
				+ (problems.isEmpty() ? "PASSED" : "FAILED") + "</Result>");
		for (String problem : problems)
			out.append("<Problem>").append(escape(problem)).append("</Problem>");
		return out.append("</Check>").toString();
	}

	private static void need(Element element, String attribute, List<String> problems) {
		if (element.getAttribute(attribute).isBlank())
			problems.add(element.getLocalName() + " without " + attribute);
	}

	private static Element child(Element parent, String name) {
		List<Element> found = children(parent, name);
		return found.isEmpty() ? null : found.get(0);
	}

	private static List<Element> children(Element parent, String name) {
		List<Element> found = new ArrayList<>();
		if (parent == null)
			return found;
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++)
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE && name.equals(nodes.item(i).getLocalName()))
				found.add((Element) nodes.item(i));
		return found;
	}

	private static Document parse(byte[] xml) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		return dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
