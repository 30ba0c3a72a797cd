/*
 * Each test builds one XCPD gateway audit through its Builder, turns it into a DOM element with
 * getXML, prints it and submits it to the validator under the ITI-55 gateway profile and the
 * general message format profile. The first pair of tests uses the pix builders. The second pair
 * uses the builders of the same simple names from the dicomsupp95 package, written with full names
 * because the imports bind those simple names to the pix classes. Assertions on
 * NetworkAccessPointTypeCode run before validation, so a wrong participant fails without a
 * validator round trip.
 */
package com.lanbelor.audit.actors;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.AuditLib;
import com.lanbelor.audit.ParticipantObject;
import com.lanbelor.audit.dicomsupp95.pix.XCPDInitiatingGatewayAudit;
import com.lanbelor.audit.dicomsupp95.pix.XCPDRespondingGatewayAudit;
import com.lanbelor.audit.transition.EventOutcomeIndicatorCodes;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.LinkedList;

import org.junit.Assert;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Builds the XCPD initiating and responding gateway audits of the pix and dicomsupp95 packages and
 * checks each against the validator; the pix ones are also written under test/testData/auditGenerated.
 */
public class XCPDGatewayAuditTest {
	@Test
	public void testInitGW() throws Exception{
		XCPDInitiatingGatewayAudit audit;
		// The query ParticipantObject takes its message id and query text as byte arrays from
		// getBytes, which uses the platform default charset.
		audit = new XCPDInitiatingGatewayAudit.Builder(EventOutcomeIndicatorCodes.NOMINAL_SUCCESS, 
				new ActiveParticipant("sourceUserID", 
						"Sending Application|Sending Facility", "remoteHost", "127.0.0.1",
						"2"), 
				new ActiveParticipant("destinationUserId", 
						"Receiving Application|Receiving Facility", "HOST_NAME", "127.0.0.1",
						"2")).
				setAuditSourceID("auditSourceID").
				setSourceIDCode("1").
				setAuditSourceTypeCode("auditSourceTypeCode").
				setHomeCommunityID("urn:oid:1.2.3.4").
				setHumanRequestor(new ActiveParticipant("jdoe","sam", "HOST_NAME", "ws-ward7",
						"1")).
				setQuery(new ParticipantObject(null, null, null, "MSH-10", "messageId".getBytes(),
				null, "queryString".getBytes())).
				build();
		
		Assert.assertNotNull(audit);
		Element el = audit.getXML();
		System.out.println(AuditLib.toString(el));
		// accessPointTypeCode scans ActiveParticipant elements for this UserID; if none has it,
		// the helper returns null and assertEquals fails rather than throwing.
		Assert.assertEquals("1", TestHelper.accessPointTypeCode(el, "sam"));
		// Written before validation, so the file exists for inspection even when the validator
		// rejects the audit; the target directory must already exist or FileOutputStream throws.
		File f = new File("test/testData/auditGenerated/XCPDInitGW.xml");
		ByteBuffer bb = ByteBuffer.wrap((AuditLib.toString(el)).getBytes());
		FileOutputStream fos = new FileOutputStream(f);
		FileChannel chan = fos.getChannel();
		chan.write(bb);
		chan.close();
		fos.close();
		TestHelper.checkAgainstGazelle("IHE - ITI-55 XCPD Initiating Gateway "
				+ "audit message [DICOM extension compatible]", el);
		TestHelper.checkAgainstGazelle("IHE - DICOM - General Message Format Conventions"
				+" [DICOM extension compatible]", el);
	}
	
	@Test
	public void testRespGW() throws Exception{
		// The builder is held in its own variable and built on a separate line; unlike testInitGW,
		// no human requestor is set.
		XCPDRespondingGatewayAudit.Builder build = null;
		LinkedList<String> li = new LinkedList<String>(); 
		// The list holds one patient identifier, in the same caret- and ampersand-delimited form
		// used across these tests, so one patient is passed to setPatients.
		li.add("15000^^^&1.3.6.1.4.1.21367.13.20.4000&ISO");
		build = new XCPDRespondingGatewayAudit.Builder(EventOutcomeIndicatorCodes.NOMINAL_SUCCESS, 
				new ActiveParticipant("sourceUserID",
						"Sending Application|Sending Facility", "remoteHost", "127.0.0.1",
						"2"), 
				new ActiveParticipant("destinationUserId", 
						"Receiving Application|Receiving Facility", "HOST_NAME", "127.0.0.1",
						"2")).
				setAuditSourceID("auditSourceID"). 
				setSourceIdCode("1")
				.setAuditSourceTypeCode("auditSourceTypeCode"). 
				setHomeCommunityID("urn:oid:1.2.3.4").
				setPatients(li).
				setQuery(new ParticipantObject(null, null, null, "MSH-10", "messageId".getBytes(),
				null, "queryString".getBytes()));
		
		XCPDRespondingGatewayAudit audit = build.build();
		
		Assert.assertNotNull(audit);
		Element el = audit.getXML();
		System.out.println(AuditLib.toString(el));
		File f = new File("test/testData/auditGenerated/XCPDRespGW.xml");
		ByteBuffer bb = ByteBuffer.wrap((AuditLib.toString(el)).getBytes());
		FileOutputStream fos = new FileOutputStream(f);
		FileChannel chan = fos.getChannel();
		chan.write(bb);
		chan.close();
		fos.close();
		TestHelper.checkAgainstGazelle("IHE - ITI-55 XCPD Responding Gateway "
				+ "audit message [DICOM extension compatible]", el);
		TestHelper.checkAgainstGazelle("IHE - DICOM - General Message Format Conventions"
				+" [DICOM extension compatible]", el);
	}

	@Test
	public void testInitGWDicomsupp95() throws Exception {
		// Written with its full name because the simple name XCPDInitiatingGatewayAudit is
		// imported from the pix package; the whole chain ends in getXML, so only the element is
		// kept.
		Element el = new com.lanbelor.audit.dicomsupp95.XCPDInitiatingGatewayAudit.Builder(EventOutcomeIndicatorCodes.NOMINAL_SUCCESS,
				new ActiveParticipant("https://rgw.example.org/XCPD", null, null, "rgw.example.org", "1"),
				new ActiveParticipant("IGW|HOSPITAL", "Initiating Gateway", "4711", "192.168.1.10", "2"))
				.setAuditSourceID("HOSPITAL").setSourceIDCode("1").setAuditSourceTypeCode("4")
				.setHomeCommunityID("urn:oid:1.2.3.4").setHumanRequestor(new ActiveParticipant("jdoe", "jdoe", null, "192.168.1.30", "2"))
				.setQuery(new ParticipantObject("1.2.840.114350.1.13.28.1.18.5.999^1840997084", null, null, "MSH-10",
						"messageId".getBytes(), null, "<PRPA_IN201305UV02/>".getBytes()))
				.build().getXML();
		System.out.println(AuditLib.toString(el));
		// Both ActiveParticipant items are read in document order, so these two assertions pin the
		// order in which this builder writes the gateway participants; the human requestor is then
		// checked by UserID, independent of position.
		NodeList ap = el.getElementsByTagName("ActiveParticipant");
		Assert.assertEquals("2", ((Element) ap.item(0)).getAttribute("NetworkAccessPointTypeCode"));
		Assert.assertEquals("1", ((Element) ap.item(1)).getAttribute("NetworkAccessPointTypeCode"));
		Assert.assertEquals("2", TestHelper.accessPointTypeCode(el, "jdoe"));
		TestHelper.checkAgainstGazelle("IHE - ITI-55 XCPD Initiating Gateway audit message [DICOM extension compatible]", el);
		TestHelper.checkAgainstGazelle("IHE - DICOM - General Message Format Conventions [DICOM extension compatible]", el);
	}

	@Test
	public void testRespGWDicomsupp95() throws Exception {
		LinkedList<String> li = new LinkedList<String>();
		li.add("15000^^^&1.3.6.1.4.1.21367.13.20.4000&ISO");
		// Written with its full name for the same reason as in testInitGWDicomsupp95; no assertion
		// precedes validation here, so only the validator checks this audit.
		Element el = new com.lanbelor.audit.dicomsupp95.XCPDRespondingGatewayAudit.Builder(EventOutcomeIndicatorCodes.NOMINAL_SUCCESS,
				new ActiveParticipant("https://rgw.example.org/XCPD", null, null, "192.168.1.20", "2"),
				new ActiveParticipant("IGW|CLINIC", "Initiating Gateway", "4711", "192.168.1.10", "2"))
				.setAuditSourceID("HOSPITAL").setSourceIdCode("1").setAuditSourceTypeCode("4")
				.setHomeCommunityID("urn:oid:1.2.3.4").setPatients(li)
				.setQuery(new ParticipantObject("1.2.840.114350.1.13.28.1.18.5.999^1840997084", null, null, "MSH-10",
						"messageId".getBytes(), null, "<PRPA_IN201305UV02/>".getBytes()))
				.build().getXML();
		System.out.println(AuditLib.toString(el));
		TestHelper.checkAgainstGazelle("IHE - ITI-55 XCPD Responding Gateway audit message [DICOM extension compatible]", el);
		TestHelper.checkAgainstGazelle("IHE - DICOM - General Message Format Conventions [DICOM extension compatible]", el);
	}
}
