/*
 * Builds audit-message XML strings, some with non-ASCII characters decoded from fixed byte pairs,
 * and hands them to a SyslogSender that wraps a TCPTransport and a StandaloneConfiguration. Each
 * test follows the same order: build the text, build or load a configuration, create the sender,
 * call appendMessage, set header fields such as priority, then call send. prepareConf loads two
 * JKS stores from fixed file paths and fills a configuration that two of the tests reuse and
 * partly override. The static and private helpers only print the byte values of strings to
 * standard output. No test asserts anything, so each passes unless an exception escapes.
 */
package com.lanbelor.log.util.rfc5424;

import com.lanbelor.audit.client.AuditTrailException;
import com.lanbelor.audit.client.configuration.ConfigurationInterface;
import com.lanbelor.audit.client.configuration.StandaloneConfiguration;
import com.lanbelor.audit.client.sender.SyslogSender;
import com.lanbelor.audit.client.sender.TCPTransport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.UUID;

import org.apache.log4j.BasicConfigurator;
import org.junit.Test;
import org.slf4j.LoggerFactory;

public class SyslogClientrfc5424Test {
	/**
	 * Encodes each char on its own with the platform default charset and prints every resulting
	 * byte with its index inside that char. A char that encodes to several bytes prints several
	 * lines. The two halves of a surrogate pair are encoded separately rather than as one code
	 * point.
	 */
	private void showBytesOfFilterValueString(String ss,String what){
		System.out.println("### showBytesOfFilterValueString #### what :"+what+", string :"+ss);
		char[] chars=ss.toCharArray();
		for(int i=0;i< chars.length;i++){
			// getBytes() with no argument uses the JVM default charset, so this output changes
			// with that setting, unlike showBytes, which takes the charset name.
			byte[] bytes=(new Character(chars[i]).toString()).getBytes();
			for(int j=0;j < bytes.length;j++){
				System.out.println("---> char '"+chars[i]+"', byte '"+j+"' bValue '"+bytes[j]+"'");
			}
		}
	}
	/**
	 * Returns the interface type, so callers that need the StandaloneConfiguration setters must
	 * cast. Both stores are opened with the same password, and a missing file ends the call with
	 * FileNotFoundException before any configuration is built.
	 */
	public static ConfigurationInterface prepareConf() throws KeyStoreException, NoSuchAlgorithmException, CertificateException, FileNotFoundException, IOException{
		KeyStore ks = KeyStore.getInstance("JKS");
		ks.load(new FileInputStream(new File("/opt/jboss.4.0/server/spirit_2013/conf/861.jks")), "KEYSTORE_PASSWORD".toCharArray());
		KeyStore ts = KeyStore.getInstance("JKS");
		ts.load(new FileInputStream(new File("/opt/jboss.4.0/server/spirit_2013/conf/truststore_EU2013.jks")), "KEYSTORE_PASSWORD".toCharArray());
		StandaloneConfiguration conf=new StandaloneConfiguration();
		conf.setAppname("Robin");
		conf.setClientprotocol("UDP");
		conf.setHost("audit-server.example");
		conf.setMyKeystore(ks);
		conf.setMyKeystorePassword("KEYSTORE_PASSWORD");
		// Both the TCP port and the UDP port are filled in, whichever client protocol is chosen
		// above.
		conf.setTcpsport(6514);
		conf.setUdpport(5555);
		conf.setValidate(false);		
		// The truststore is set last, but nothing in this method depends on the order of the
		// setters.
		conf.setMyTruststore(ts);
		return conf;
		
	}
	@Test
    public void testNoLdap() throws Exception{
        // Each call adds a console appender to the log4j root logger, so the sender's logging is
        // printed during the test.
        BasicConfigurator.configure();
        String auditTrail1 = "<AuditMessage>";
        auditTrail1 += "<EventIdentification EventActionCode=\"E\"";
        auditTrail1 += "    EventDateTime=\"2009-10-14T11:49:22.573+03:00\" EventOutcomeIndicator=\"0\">\n";
        // This decode uses the platform default charset because no charset is given, so the
        // displayName text built here depends on the JVM setting. The decodes below name UTF-8
        // explicitly and do not.
        auditTrail1 += "    <EventID code=\"110100\" codeSystem=\"\" codeSystemName=\"DCM\" displayName=\"Application"+
        new String(new byte[]{-35,116})
        +" Activity\"/>\n";
        auditTrail1 += "    <EventTypeCode code=\"110120\" codeSystem=\"\" codeSystemName=\"DCM\" displayName=\"Application Start\"/>\n";
        auditTrail1 += "</EventIdentification>\n";
        auditTrail1 += "<ActiveParticipant NetworkAccessPointID=\"203.0.113.10\"";
        auditTrail1 += "    NetworkAccessPointTypeCode=\"2\" UserID=\"root\"";
        auditTrail1 += "    UserIsRequestor=\"false\" UserName=\"\">\n";
        // The same two bytes decoded as UTF-8 give the same character on any platform, so this
        // attribute value is fixed.
        auditTrail1 += "     <RoleIDCode code=\"110150\" codeSystem=\"\" codeSystemName=\"DCM\" displayName=\"Application"+
        		new String(new byte[]{-61,-97},"UTF-8")
        +"\"/>\n";
        auditTrail1 += "  </ActiveParticipant>\n";
        auditTrail1 += " <AuditSourceIdentification AuditEnterpriseSiteID=\"Example Site"+
        new String(new byte[]{-61,-97},"UTF-8")
        +"\" AuditSourceID=\"SpiritPIXV3UpdateListener\">\n";
        auditTrail1 += "     <AuditSourceTypeCode code=\"PAT_IDENTITY_X_REF_MGR\" codeSystem=\"\"";
        auditTrail1 += "         codeSystemName=\"IHE Actors\" displayName=\"IHE PIX Manager\"/>\n";
        auditTrail1 += "    </AuditSourceIdentification>";
        auditTrail1 += "</AuditMessage>";
        // The cast holds because prepareConf always constructs a StandaloneConfiguration. Host and
        // port repeat values prepareConf already set, and queueing is switched on with a queue
        // file path.
        StandaloneConfiguration conf=(StandaloneConfiguration)prepareConf();
        conf.setHost("audit-server.example");
        conf.setTcpsport(6514);
        conf.setQueueAudits(true);
        conf.setQueueFile("/Users/someuser/queue");
        TCPTransport t=new TCPTransport();
    	// The sender receives both the transport and the configuration, so the host, port and
    	// queue settings above reach it only through conf.
    	SyslogSender sender=new SyslogSender(t,conf);
    	sender.setApplicationName("ROBIN");
    	// The message is appended before the priority and process ID are set, so those setters are
    	// not required to come before appendMessage.
    	sender.appendMessage(auditTrail1);
    	sender.setPriority(3);
    	sender.setProcessID("1234");
        // A first send, and then the loop below, both use this one sender.
        sender.send();
        // The loop calls send 100000 times on the same sender without appending again or changing
        // any header field.
        for(int i=0;i < 100000;i++){
        	sender.send();
        }
    }
    
    @Test
    public void newTest() throws AuditTrailException, KeyStoreException, NoSuchAlgorithmException, CertificateException, FileNotFoundException, IOException{
    	BasicConfigurator.configure();
    	 String auditTrail1 = "<AuditMessage>";
         auditTrail1 += "<EventIdentification EventActionCode=\"E\"";
         auditTrail1 += "    EventDateTime=\"2009-10-14T11:49:22.573+02:00\" EventOutcomeIndicator=\"0\">\n";
         auditTrail1 += "    <EventID code=\"110100\" codeSystem=\"\" codeSystemName=\"DCM\" displayName=\"Application"+
                 new String(new byte[]{-35,116})
         +" Activity\"/>\n";
         auditTrail1 += "    <EventTypeCode code=\"110120\" codeSystem=\"\" codeSystemName=\"DCM\" displayName=\"Application Start\"/>\n";
         auditTrail1 += "</EventIdentification>\n";
         auditTrail1 += "<ActiveParticipant NetworkAccessPointID=\"203.0.113.10\"";
         auditTrail1 += "    NetworkAccessPointTypeCode=\"2\" UserID=\"root\"";
         auditTrail1 += "    UserIsRequestor=\"false\" UserName=\"\">\n";
         auditTrail1 += "     <RoleIDCode code=\"110150\" codeSystem=\"\" codeSystemName=\"DCM\" displayName=\"Application"+
         		new String(new byte[]{-61,-97},"UTF-8")
         +"\"/>\n";
         auditTrail1 += "  </ActiveParticipant>\n";
         auditTrail1 += " <AuditSourceIdentification AuditEnterpriseSiteID=\"Example Site"+
         new String(new byte[]{-61,-97},"UTF-8")
         +"\" AuditSourceID=\"SpiritPIXV3UpdateListener\">\n";
         auditTrail1 += "     <AuditSourceTypeCode code=\"PAT_IDENTITY_X_REF_MGR\" codeSystem=\"\"";
         auditTrail1 += "         codeSystemName=\"IHE Actors\" displayName=\"IHE PIX Manager\"/>\n";
         auditTrail1 += "    </AuditSourceIdentification>";
         auditTrail1 += "</AuditMessage>";
    	 // A second configure call adds another console appender.
    	 BasicConfigurator.configure();
         TCPTransport t = new TCPTransport();
         StandaloneConfiguration conf=new StandaloneConfiguration();
         SyslogSender c=new SyslogSender(t, conf);
         c.setApplicationName("JunitTEST");
         // A random UUID makes the message ID different on every run.
         c.setMessageID(UUID.randomUUID().toString());
         c.setPriority(50);
         c.setProcessID("35");
         c.appendMessage(auditTrail1);
         c.send();
    }
    
    @Test
    public void brokenPipeTest() throws NumberFormatException, AuditTrailException, IOException, KeyStoreException, NoSuchAlgorithmException,
            CertificateException{
        // This message is like the one in the first two tests, but the non-ASCII character appears
        // only in AuditEnterpriseSiteID, after a space.
        String auditTrail1 = "<AuditMessage>";
        auditTrail1 += "<EventIdentification EventActionCode=\"E\"";
        auditTrail1 += "    EventDateTime=\"2009-10-14T11:49:22.573+02:00\" EventOutcomeIndicator=\"0\">\n";
        auditTrail1 += "    <EventID code=\"110100\" codeSystem=\"\" codeSystemName=\"DCM\" displayName=\"Application Activity\"/>\n";
        auditTrail1 += "    <EventTypeCode code=\"110120\" codeSystem=\"\" codeSystemName=\"DCM\" displayName=\"Application Start\"/>\n";
        auditTrail1 += "</EventIdentification>\n";
        auditTrail1 += "<ActiveParticipant NetworkAccessPointID=\"203.0.113.10\"";
        auditTrail1 += "    NetworkAccessPointTypeCode=\"2\" UserID=\"root\"";
        auditTrail1 += "    UserIsRequestor=\"false\" UserName=\"\">\n";
        auditTrail1 += "     <RoleIDCode code=\"110150\" codeSystem=\"\" codeSystemName=\"DCM\" displayName=\"Application\"/>\n";
        auditTrail1 += "  </ActiveParticipant>\n";
        auditTrail1 += " <AuditSourceIdentification AuditEnterpriseSiteID=\"Example Site "+
        new String(new byte[]{-61,-97},"UTF-8")
        +"\" AuditSourceID=\"SpiritPIXV3UpdateListener\">\n";
        auditTrail1 += "     <AuditSourceTypeCode code=\"PAT_IDENTITY_X_REF_MGR\" codeSystem=\"\"";
        auditTrail1 += "         codeSystemName=\"IHE Actors\" displayName=\"IHE PIX Manager\"/>\n";
        auditTrail1 += "    </AuditSourceIdentification>";
        auditTrail1 += "</AuditMessage>";
        String auditTrail2 = "<?xml version=\"1.0\" encoding=\"ASCII\"?>" +
                "<AuditMessage xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"healthcare-security-audit.xsd\">" +
                "<EventIdentification EventActionCode=\"E\" EventDateTime=\"2010-02-03T23:23:53.734+05:30\" EventOutcomeIndicator=\"0\">" +
                "<EventID code=\"110112\" displayName=\"Query\" codeSystemName=\"DCM\"/>" +
                "<EventTypeCode code=\"ITI-21\" displayName=\"Patient Demographics Query\" codeSystemName=\"IHE Transactions\"/>" +
                "</EventIdentification>" +
                "<ActiveParticipant UserID=\"Patient_Identity_X_REF_MGR_INITIATE |Patient_Identity_X_REF_MGR_INITIATE \" AlternativeUserID=\"4588\" UserIsRequestor=\"true\" NetworkAccessPointID=\"203.0.113.11\" NetworkAccessPointTypeCode=\"2\">" +
                "<RoleIDCode code=\"110153\" displayName=\"Source\" codeSystemName=\"DCM\"/>" +
                "</ActiveParticipant>" +
                "<ActiveParticipant UserID=\"bexample\" UserIsRequestor=\"true\"/>" +
                "<ActiveParticipant UserID=\"CIS_GE_EMR|CIS_GE_EMR\" UserIsRequestor=\"false\" NetworkAccessPointID=\"203.0.113.12\" NetworkAccessPointTypeCode=\"2\">" +
                "<RoleIDCode code=\"110152\" displayName=\"Destination\" codeSystemName=\"DCM\"/>" +
                "</ActiveParticipant>" +
                "<AuditSourceIdentification AuditSourceID=\"CIS_GE_EMR\"/>" +
                "<ParticipantObjectIdentification ParticipantObjectID=\"171678300\" ParticipantObjectTypeCode=\"1\" ParticipantObjectTypeCodeRole=\"1\">" +
                "<ParticipantObjectIDTypeCode code=\"2\" displayName=\"Patient Number\" codeSystemName=\"RFC-3881\"/>" +
                "</ParticipantObjectIdentification>" +
                "<ParticipantObjectIdentification ParticipantObjectID=\"\" ParticipantObjectTypeCode=\"2\" ParticipantObjectTypeCodeRole=\"24\">" +
                "<ParticipantObjectIDTypeCode code=\"ITI-21\" displayName=\"Patient Demographics Query\" codeSystemName=\"IHE Transactions\"/>" +
                "<ParticipantObjectDetail type=\"MSH-10\" value=\"NDE=\"/>" +
                "</ParticipantObjectIdentification>" +
                "</AuditMessage>";
        
        // audit31 deliberately stops inside the AuditEnterpriseSiteID value. The character b and
        // then lastpart close that attribute and the document.
        String audit31= "";
        audit31+="<AuditMessage xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"; 
        audit31+="<EventIdentification EventActionCode=\"E\" EventDateTime=\"2010-01-12T20:25:43.734375Z\" EventOutcomeIndicator=\"0\">";
        audit31+="<EventID code=\"110100\" codeSystemName=\"DCM\" displayName=\"Application Activity\" />";
        audit31+="    <EventTypeCode code=\"110121\" codeSystemName=\"DCM\" displayName=\"Application Stop\" /> </EventIdentification>";
        audit31+="  <ActiveParticipant UserID=\"\" AlternativeUserID=\"AETITLES=LAPTOP-WA \" UserName=\"\" UserIsRequestor=\"false\">";
        audit31+="    <RoleIDCode code=\"110150\" codeSystemName=\"DCM\" displayName=\"Application\" />";
        audit31+="</ActiveParticipant><AuditSourceIdentification AuditEnterpriseSiteID=\"InDex Web";
              
                
        BasicConfigurator.configure();
        String lastpart = "\" AuditSourceID=\"InDex Web\"><AuditSourceTypeCode code=\"1\" /></AuditSourceIdentification></AuditMessage>";
        // Encoding to UTF-8 and decoding back returns the same text for well-formed strings, so a
        // and c equal audit31 and lastpart.
        String a = new String(audit31.getBytes("UTF-8"),"UTF-8");
        String b = new String(new byte[]{-61,-97},"UTF-8");
        String c = new String(lastpart.getBytes("UTF-8"),"UTF-8");
        // The three pieces are joined as bytes, not as strings. Because each piece is complete
        // UTF-8, decoding the whole buffer gives the same text as a + b + c.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(a.getBytes("UTF-8"));
        baos.write(b.getBytes("UTF-8"));
        baos.write(c.getBytes("UTF-8"));
        String audit312 = new String(baos.toByteArray(),"UTF-8");
        // Prints the UTF-8 bytes of the single inserted character alone, for comparison with its
        // bytes inside the full message printed next.
        showBytes(new String(new byte[]{-61,-97},"UTF-8"),"UTF-8");
        showBytes(audit312,"UTF-8");
        StandaloneConfiguration conf=new StandaloneConfiguration();
         // Dumps the same message char by char in the default charset, next to the UTF-8 dump
         // above, so the two encodings can be compared.
         showBytesOfFilterValueString(audit312, "Robin");
        // The loop body runs once, and each pass would build its own transport and sender around
        // the shared conf.
        for(int i = 0; i < 1; i++) {
        	TCPTransport t=new TCPTransport();
        	SyslogSender c1=new SyslogSender(t,conf);
            c1.appendMessage(audit312);
            c1.setPriority(50);
            c1.send();
        }
    }
    
    /**
     * Encodes the whole string at once with the named charset and prints each byte's index and
     * signed value. Values from -128 to -1 are bytes at 0x80 or above. An unknown charset name
     * throws UnsupportedEncodingException before anything after the headers is printed.
     */
    public static void showBytes(String s, String charSet) throws UnsupportedEncodingException {
        System.out.println("");
        System.out.println("");
        System.out.println("################################ showBytes ###############################");
        System.out.println("showBytes of :"+s+", charSet :"+charSet);
        byte[] bb = s.getBytes(charSet);
        for (int i = 0; i < bb.length; i++) {
            System.out.println("byte "+i+":"+bb[i]);
        }
    }
    
    @Test
    public void test1() throws AuditTrailException, KeyStoreException, NoSuchAlgorithmException, CertificateException, FileNotFoundException, IOException {
        // Starts the test by routing log4j output to the console.
        BasicConfigurator.configure();
        
        String auditTrail2 = "<AuditMessage>";
        auditTrail2 += "<EventIdentification EventActionCode=\"E\" EventDateTime=\"2009-11-19T13:52:41\" EventOutcomeIndicator=\"0\">";
        // The Unicode replacement character is placed between elements, outside any attribute
        // value, so it tests how a non-ASCII character is carried in element content.
        auditTrail2 += "\ufffd";
        auditTrail2 += "<EventID code=\"110100\" codeSystemName=\"DCM\" displayName=\"Application Activity\" />";
        auditTrail2 += "\ufffd";
        auditTrail2 += "<EventTypeCode code=\"110120\" codeSystemName=\"DCM\" displayName=\"Application Start\" />";
        auditTrail2 += "</EventIdentification>";
        auditTrail2 += " <ActiveParticipant UserID=\"MESA Application\" AlternativeUserID=\"MESA AE Title\" UserIsRequestor=\"false\">";
        auditTrail2 += "\ufffd";
        auditTrail2 += "<RoleIDCode code=\"110150\" codeSystemName=\"DCM\" displayName=\"Application\"/>";
        auditTrail2 += "</ActiveParticipant>";
        auditTrail2 += "<ActiveParticipant UserID=\"asample\" UserName=\"Alex Sample\" UserIsRequestor=\"true\">";
        auditTrail2 += "\ufffd";
        auditTrail2 += "<RoleIDCode code=\"110151\" codeSystemName=\"DCM\" displayName=\"Application Launcher\"/>";
        auditTrail2 += " </ActiveParticipant>";
        auditTrail2 += "<AuditSourceIdentification AuditEnterpriseSiteID=\"Hospital\" AuditSourceID=\"ReadingRoom\">";
        auditTrail2 += "\ufffd";
        auditTrail2 += "<AuditSourceTypeCode code=\"1\"/>";
        auditTrail2 += " </AuditSourceIdentification>";
        auditTrail2 += "</AuditMessage>";
                
       // Starts from the key-store configuration and turns on queueing with a different queue file
       // from testNoLdap. The port is set again to the value prepareConf already gives.
       StandaloneConfiguration conf=(StandaloneConfiguration)prepareConf();
       conf.setQueueAudits(true);
       conf.setTcpsport(6514);
       conf.setQueueFile("/tmp/prova");
       TCPTransport t=new TCPTransport();
       SyslogSender c = new SyslogSender(t,conf);
       // Unlike testNoLdap, this test sets no application name or process ID, only the priority.
       c.appendMessage(auditTrail2);
       c.setPriority(50);
       c.send();
    }
    
    @Test
    public void test2() throws AuditTrailException, KeyStoreException, NoSuchAlgorithmException, CertificateException, FileNotFoundException, IOException {
        // Sets up log4j console output before any sender is created.
        BasicConfigurator.configure();
        LoggerFactory.getLogger(SyslogClientrfc5424Test.class);

        String audit31= "";
        // Here the UTF-8-decoded character is placed inside the xmlns:xsi namespace value as well
        // as in the site ID further down.
        audit31+="<AuditMessage xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance"+
        new String(new byte[]{-61,-97},"UTF-8")
        +"\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"; 
        audit31+="<EventIdentification EventActionCode=\"E\" EventDateTime=\"2010-01-12T20:25:43.734375Z\" EventOutcomeIndicator=\"0\">";
        audit31+="<EventID code=\"110100\" codeSystemName=\"DCM\" displayName=\"Application Activity\" />";
        audit31+="    <EventTypeCode code=\"110121\" codeSystemName=\"DCM\" displayName=\"Application Stop\" /> </EventIdentification>";
        audit31+="  <ActiveParticipant UserID=\"\" AlternativeUserID=\"AETITLES=LAPTOP-WA \" UserName=\"\" UserIsRequestor=\"false\">";
        audit31+="    <RoleIDCode code=\"110150\" codeSystemName=\"DCM\" displayName=\"Application\" />";
        audit31+="</ActiveParticipant><AuditSourceIdentification AuditEnterpriseSiteID=\"InDex Web"+
        new String(new byte[]{-61,-97},"UTF-8")
        +"\" AuditSourceID=\"InDex Web\">";
        audit31+="<AuditSourceTypeCode code=\"1\" /></AuditSourceIdentification></AuditMessage>";
        
        
        // The text handed to the sender is only this one decoded character, not an XML message, so
        // the test sends a minimal non-ASCII payload.
        final String audit3 = new String(new byte[]{-61,-97},"UTF-8");
        TCPTransport t=new TCPTransport();
        StandaloneConfiguration conf=new StandaloneConfiguration();
       // As in newTest, the configuration has no setters called before the sender is built.
       SyslogSender c = new SyslogSender(t,conf);
       c.appendMessage(audit3);
       c.setPriority(50);
       c.send();
    }
    
    /**
     * Round-trips the string through UTF-8 bytes. For well-formed text the result equals the
     * input. An unpaired surrogate is replaced during encoding, so it comes back changed. Null is
     * returned only when UTF-8 is reported unsupported, which the Java platform rules out, and a
     * null argument throws NullPointerException from getBytes.
     */
    public static String convertToUTF8(String s) {
        String out = null;
        try {
            out = new String(s.getBytes("UTF-8"), "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return null;
        }
        return out;
    }
    
    
}
