/*
 * Tests SyslogSender: its argument checks, XML validation, and how appended messages become the
 * AuditInfo list passed to a SyslogTransportInterface. getDocument runs once. It serialises the
 * test document to a string without an XML declaration, builds a BOM-prefixed UTF-8 copy, and
 * loads the key and trust stores that several tests place on a StandaloneConfiguration. Mocked
 * transports check how many send calls are made and, in one test, the exact list, where each
 * message is a syslog header plus BOM plus XML, prefixed by its byte length. The JUnitRuleMockery
 * rule checks every expectation when each test ends.
 */
package com.lanbelor.audit.client.test;

import com.lanbelor.audit.client.configuration.ConfigurationInterface;
import com.lanbelor.audit.client.configuration.StandaloneConfiguration;
import com.lanbelor.audit.client.sender.AuditInfo;
import com.lanbelor.audit.client.sender.SyslogSender;
import com.lanbelor.audit.client.sender.SyslogTransportInterface;
import com.lanbelor.audit.client.sender.TCPTransport;
import com.lanbelor.xml.reader.XmlReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.BasicConfigurator;
import org.jmock.Expectations;
import org.jmock.integration.junit4.JUnitRuleMockery;
import org.joda.time.DateTime;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.w3c.dom.Document;

/***
 * Testing SyslogSender.
 * 
 *
 */
public class TestSyslogSender {
    /**
     * Byte written between the length prefix and the framed message.
     */
    private static final int ASCIISPACE = 32;

    private static final int UDPPORT = 5555;
    private static final int TCPPORT = 6514;

    private static final int BOM3 = 0xBF;
    private static final int BOM2 = 0xBB;
    private static final int BOM1 = 0xEF;
    /**
     * BOM1, BOM2 and BOM3 are the three UTF-8 byte-order-mark bytes, written in that order ahead
     * of the body.
     */
    private static final int BOMSIZE = 3;
    /**
     * Loaded once in getDocument and set on each configuration that carries TLS settings.
     */
    private static KeyStore ks, ts;

    /**
     * documentString is the serialised XML; documentStringUTF8 is its UTF-8 bytes after the three
     * BOM bytes, the form expected inside a framed audit.
     */
    private static byte[] documentStringUTF8;
    private static String documentString;

    @Rule
    public JUnitRuleMockery context = new JUnitRuleMockery();

    @BeforeClass
    public static void getDocument() throws Exception {
	final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	dbf.setNamespaceAware(true);

	final DocumentBuilder db = dbf.newDocumentBuilder();
	final Document document = db.parse(new File("test/testData/iti-41-repo.xml"));

	final TransformerFactory tf = TransformerFactory.newInstance();
	final Transformer transformer = tf.newTransformer();
	// Without the declaration the string starts at the root element, so the same text can be
	// appended as a message.
	transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
	final StringWriter writer = new StringWriter();
	transformer.transform(new DOMSource(document), new StreamResult(writer));
	TestSyslogSender.documentString = writer.getBuffer().toString();

	// add BOM for UTF8.
	TestSyslogSender.documentStringUTF8 = new byte[TestSyslogSender.documentString.getBytes("UTF-8").length + BOMSIZE];
	TestSyslogSender.documentStringUTF8[0] = (byte) TestSyslogSender.BOM1;
	TestSyslogSender.documentStringUTF8[1] = (byte) TestSyslogSender.BOM2;
	TestSyslogSender.documentStringUTF8[2] = (byte) TestSyslogSender.BOM3;

	// copy body
	final byte[] temp = TestSyslogSender.documentString.getBytes("UTF-8");
	// Shifts the body by BOMSIZE: for a 100-byte body the array holds 103 bytes and i runs from 3
	// to 102, reading temp[0] to temp[99].
	for (int i = BOMSIZE; i < TestSyslogSender.documentStringUTF8.length; i++) {
	    TestSyslogSender.documentStringUTF8[i] = temp[i - BOMSIZE];
	}

	TestSyslogSender.ks = KeyStore.getInstance("JKS");
	TestSyslogSender.ks.load(new FileInputStream("test/testData/s1.keystore"), "spirit".toCharArray());
	TestSyslogSender.ts = KeyStore.getInstance("JKS");
	TestSyslogSender.ts.load(new FileInputStream("test/testData/truststore_ALL.jks"), "spirit".toCharArray());

	BasicConfigurator.configure();
    }

    /**
     * Constructor checking.
     * 
     * @throws Exception any error
     */
    @Test(expected = IllegalArgumentException.class)
    public final void testEmptyConstructor() throws Exception {
	// Null transport and configuration must raise IllegalArgumentException, either at construction
	// or at send; either one satisfies the annotation.
	final SyslogSender sender = new SyslogSender(null, null);
	sender.send();
    }

    /**
     * Invalid message test.
     * 
     * @throws Exception
     *             any failure
     */
    @Test(expected = IllegalArgumentException.class)
    public final void trySendInvalidXML() throws Exception {
	final TCPTransport t = new TCPTransport();
	final StandaloneConfiguration conf = new StandaloneConfiguration();
	// With validation on, the unclosed element is expected to be rejected with
	// IllegalArgumentException by appendMessage or send.
	conf.setValidate(true);
	final String message = "<ciao>";
	final SyslogSender sender = new SyslogSender(t, conf);
	sender.appendMessage(message);
	sender.send();
    }

    /**
     * Valid message test.
     * 
     * @throws Exception
     *             any failure
     */
    @Test
    public final void trySendValidXML() throws Exception {
	final TCPTransport t = new TCPTransport();

	final XmlReader reader = new XmlReader();
	final Document message = reader.read(TestSyslogSender.documentString);
	final StandaloneConfiguration conf = new StandaloneConfiguration();
	final SyslogSender sender = new SyslogSender(t, conf);

	// The same root element is appended twice and send is not called; the test passes if neither
	// append throws.
	sender.appendMessage(message.getDocumentElement());

	sender.appendMessage(message.getDocumentElement());
    }

    /**
     * Null message test.
     * 
     * @throws Exception
     *             any failure
     */
    @Test(expected = IllegalArgumentException.class)
    public final void trySendNullMessage() throws Exception {
	final TCPTransport t = new TCPTransport();
	final String message = null;
	final StandaloneConfiguration conf = new StandaloneConfiguration();
	final SyslogSender sender = new SyslogSender(t, conf);
	// A null message must lead to IllegalArgumentException from appendMessage or send.
	sender.appendMessage(message);
	sender.send();
    }

    /**
     * Unit testing of SyslogSender.
     * 
     * @throws Exception
     *             any failure
     */
    @Test
    public final void testSyslogSenderWithGenericArguments() throws Exception {
	final StandaloneConfiguration conf = new StandaloneConfiguration();
	conf.setHost("localhost");
	conf.setUdpport(UDPPORT);
	conf.setTcpsport(TCPPORT);
	conf.setMyKeystore(TestSyslogSender.ks);
	conf.setMyTruststore(TestSyslogSender.ts);
	conf.setMyKeystorePassword("spirit");
	conf.setTlsProtocol("TLSv1.2");
	conf.setCiphersuite("TLS_RSA_WITH_AES_128_CBC_SHA");

	final SyslogTransportInterface tcpTransport = context.mock(SyslogTransportInterface.class);

	context.checking(new Expectations() {
	    {
		// oneOf demands exactly one transport call, so the two appended messages must go out
		// together in one list.
		oneOf(tcpTransport).send(with(any(ArrayList.class)), with(any(ConfigurationInterface.class)));
	    }
	});

	final SyslogSender sender = new SyslogSender(tcpTransport, conf);
	sender.appendMessage(TestSyslogSender.documentString);
	sender.appendMessage(TestSyslogSender.documentString);
	sender.send();

    }

    /**
     * Test of SyslogSender with specific arguments.
     * 
     * @throws Exception failure
     */
    @Test
    public final void testSyslogSenderWithSpecificArguments() throws Exception {
	final StandaloneConfiguration conf = new StandaloneConfiguration();
	conf.setHost("localhost");
	conf.setUdpport(UDPPORT);
	conf.setTcpsport(TCPPORT);
	conf.setMyKeystore(TestSyslogSender.ks);
	conf.setMyTruststore(TestSyslogSender.ts);
	conf.setMyKeystorePassword("spirit");
	conf.setTlsProtocol("TLSv1.2");
	conf.setCiphersuite("TLS_RSA_WITH_AES_128_CBC_SHA");

	// A fixed timestamp makes the header text predictable instead of taking it from the clock.
	final DateTime dt = new DateTime("2015-07-21T08:13:07.958Z");

	// Creating expected message:
	final String payload = "<85>1 2015-07-21T08:13:07.958Z " + InetAddress.getLocalHost().getHostName() + " Sample_EHR - " + "IHE+RFC-3881 - ";
	// Decoding the BOM-prefixed bytes keeps the BOM as U+FEFF, so re-encoding yields the same
	// bytes after the header.
	final byte[] toSend = (payload + new String(TestSyslogSender.documentStringUTF8, "UTF-8")).getBytes("UTF-8");

	final ByteArrayOutputStream baosTls = new ByteArrayOutputStream();
	// Frame: the decimal byte count of toSend in ASCII, a space, then toSend; a 1500-byte message
	// gives "1500 " followed by the message.
	baosTls.write(String.valueOf(toSend.length).getBytes("ASCII"));
	baosTls.write(ASCIISPACE);
	baosTls.write(toSend);

	final AuditInfo ai1 = new AuditInfo();
	// The three details mirror what SyslogSender is expected to build: the framed bytes, the BOM
	// plus XML, and the unframed message.
	ai1.setAuditDetails(baosTls.toByteArray(), TestSyslogSender.documentStringUTF8, toSend);
	final AuditInfo ai2 = new AuditInfo();
	ai2.setAuditDetails(baosTls.toByteArray(), TestSyslogSender.documentStringUTF8, toSend);
	final ArrayList<AuditInfo> list = new ArrayList<AuditInfo>(2);
	list.add(ai1);
	list.add(ai2);

	final SyslogTransportInterface tcpTransport = context.mock(SyslogTransportInterface.class);
	context.checking(new Expectations() {
	    {
		// Matches by equality, so the sent list must equal this one element by element and the
		// configuration must equal conf.
		oneOf(tcpTransport).send(list, conf);
	    }
	});

	final SyslogSender sender = new SyslogSender(tcpTransport, conf);
	sender.setHeaderDateTime(dt);
	sender.setApplicationName("Sample_EHR");
	sender.setMessageID("IHE+RFC-3881");
	sender.appendMessage(TestSyslogSender.documentString);
	sender.appendMessage(TestSyslogSender.documentString);
	sender.send();
    }

    /**
     * Trying calling send before append.
     * 
     * @throws Exception
     *             any failure
     */
    @Test
    public final void tryCallingSendBeforeAppend() throws Exception {
	final SyslogTransportInterface tcpTransport = context.mock(SyslogTransportInterface.class);
	final StandaloneConfiguration conf = new StandaloneConfiguration();
	conf.setHost("localhost");
	conf.setUdpport(UDPPORT);
	conf.setTcpsport(TCPPORT);
	conf.setMyKeystore(TestSyslogSender.ks);
	conf.setMyTruststore(TestSyslogSender.ts);
	conf.setMyKeystorePassword("spirit");
	conf.setTlsProtocol("TLSv1.2");
	conf.setCiphersuite("TLS_RSA_WITH_AES_128_CBC_SHA");

	final ArrayList<AuditInfo> audits = new ArrayList<AuditInfo>();
	context.checking(new Expectations() {
	    {
		oneOf(tcpTransport).send(audits, conf);
		// Even with nothing appended, send is expected to call the transport exactly once with an
		// empty list; the mock returns null.
		will(returnValue(null));
	    }
	});
	final SyslogSender sender = new SyslogSender(tcpTransport, conf);
	sender.send();
    }
}
