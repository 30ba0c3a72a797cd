/*
 * Builds audit messages for a DICOM instance transfer and for the query that comes before it, then
 * checks them. Each test fills lists of known participants, and the transfer test also fills
 * patients and study objects, and passes them to the event's Builder. It then prints the XML,
 * asserts the access point type code of the one participant given one, and passes the XML to
 * TestHelper.checkAgainstGazelle with the event profile and the general-format profile. Only the
 * transfer test also writes its XML to a file.
 */
package com.lanbelor.audit.actors;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.AuditLib;
import com.lanbelor.audit.ParticipantObject;
import com.lanbelor.audit.dicomsupp95.BeginTransferringDICOMInstancesAudit;
import com.lanbelor.audit.dicomsupp95.QueryAudit;
import com.lanbelor.audit.transition.EventOutcomeIndicatorCodes;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.LinkedList;
import java.util.UUID;

import org.junit.Assert;
import org.junit.Test;
import org.w3c.dom.Element;

public class BeginTransferringDICOMInstancesTest {

	@Test
	public void test() throws Exception {
		LinkedList<String> patients = new LinkedList<String>();
		// An HL7 CX-style identifier: the id, empty components, then an assigning authority given
		// as an OID with type ISO.
		patients.add("15000^^^&1.3.6.1.4.1.21367.13.20.4000&ISO");
		// Only the third participant uses the five-argument constructor with an address and access
		// point type "2". The first two carry only two names, so the assertion below looks up the
		// third.
		LinkedList<ActiveParticipant> otherKnownAP = new LinkedList<ActiveParticipant>();
		otherKnownAP.add(new ActiveParticipant("jdoe", "johndoe"));
		otherKnownAP.add(new ActiveParticipant("jdoe1", "johndoe1"));
		otherKnownAP.add(new ActiveParticipant("jdoe2", "johndoe2", null, "10.1.1.1", "2"));
		LinkedList<ParticipantObject> studies = new LinkedList<>();
		// Each study gets a fresh random urn:uuid id, so ids differ on every run. Its first detail
		// pairs the type ContainsSOPClass with the bytes of a UID string.
		studies.add(new ParticipantObject("urn:uuid:"+UUID.randomUUID().toString(), null, null, "ContainsSOPClass", "urn:uuid:1.2.3.4.5".getBytes()));
		studies.add(new ParticipantObject("urn:uuid:"+UUID.randomUUID().toString(), null, null, "ContainsSOPClass", "urn:uuid:1.2.3.4.6".getBytes()));
		studies.add(new ParticipantObject("urn:uuid:"+UUID.randomUUID().toString(), null, null, "ContainsSOPClass", "urn:uuid:1.2.3.4.7".getBytes()));
		BeginTransferringDICOMInstancesAudit ass = new BeginTransferringDICOMInstancesAudit.Builder(EventOutcomeIndicatorCodes.NOMINAL_SUCCESS, new ActiveParticipant("Remote Dicom", "Remote Dicom Process", null, "192.168.10.1", "2"), new ActiveParticipant("Example Vendor Archive", "Example Vendor Archive", null, "192.168.10.2", "2"))
				.setAuditSourceID("Example Vendor Corp").setAuditSourceType("2")
				.setPatients(patients).setSourceIdCode("Soruce ID Code")
				.setStudyInstanceUID(studies).setOtherKnownParticipants(otherKnownAP).build();
		System.out.println(AuditLib.toString(ass.getXML()));
		// TestHelper.accessPointTypeCode finds a participant by user id in the XML, and "2"
		// confirms that the fifth constructor argument reaches the output.
		Assert.assertEquals("2", TestHelper.accessPointTypeCode(ass.getXML(), "jdoe2"));

		File f = new File("test/testData/auditGenerated/BeginTransferringDICOMInstances.xml");
		ByteBuffer bb = ByteBuffer.wrap(AuditLib.toString(ass.getXML()).getBytes());
		FileOutputStream fos  = new FileOutputStream(f);
		FileChannel chan = fos.getChannel();
		chan.write(bb);
		chan.close();
		fos.close();
		TestHelper.checkAgainstGazelle("IHE - DICOM - Begin Transferring DICOM Instances [DICOM extension compatible]", ass.getXML());
		TestHelper.checkAgainstGazelle("IHE - DICOM - General Message Format Conventions [DICOM extension compatible]", ass.getXML());
	}

	/** The C-FIND query that comes before the transfer above. */
	@Test
	public void testQuery() throws Exception {
		LinkedList<ActiveParticipant> otherKnownAP = new LinkedList<ActiveParticipant>();
		otherKnownAP.add(new ActiveParticipant("jdoe", "johndoe", null, "10.1.1.1", "2"));
		// The SOP class goes in as the object id, the query text as the third argument, and a
		// TransferSyntax detail after it. build() is followed at once by getXML, so neither the
		// builder nor the message is kept.
		Element el = new QueryAudit.Builder(EventOutcomeIndicatorCodes.NOMINAL_SUCCESS, new ActiveParticipant("Example Vendor Archive", "Example Vendor Archive", null, "192.168.10.2", "2"), new ActiveParticipant("Remote Dicom", "Remote Dicom Process", null, "192.168.10.1", "2"))
				.setAuditSourceID("Example Vendor Corp").setAuditSourceType("2").setSourceIdCode("2")
				.setOtherKnownParticipants(otherKnownAP)
				.setSOPQueried(new ParticipantObject("1.2.840.10008.5.1.4.1.2.2.1", null, "(0008,0052) STUDY (0010,0020) 15000", "TransferSyntax", "1.2.840.10008.1.2".getBytes())).build().getXML();
		System.out.println(AuditLib.toString(el));
		Assert.assertEquals("2", TestHelper.accessPointTypeCode(el, "jdoe"));
		// No file is written here, unlike test(); only the two profile checks run.
		TestHelper.checkAgainstGazelle("IHE - DICOM - Query [DICOM extension compatible]", el);
		TestHelper.checkAgainstGazelle("IHE - DICOM - General Message Format Conventions [DICOM extension compatible]", el);
	}

}
