/*
 * Builds one audit message for transferred DICOM instances with an event action code and prints
 * it. It checks that a participant's access point type code survives into the XML, writes the XML
 * to a file, and validates it against the general-format profile only.
 */
package com.lanbelor.audit.actors;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.AuditLib;
import com.lanbelor.audit.dicomsupp95.DICOMInstanceTransferred;
import com.lanbelor.audit.transition.EventOutcomeIndicatorCodes;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.LinkedList;
import java.util.UUID;

import org.junit.Assert;
import org.junit.Test;

public class DICOMInstanceTransferredTest {

	@Test
	public void test() throws Exception {
		LinkedList<String> patients = new LinkedList<String>();
		patients.add("15000^^^&1.3.6.1.4.1.21367.13.20.4000&ISO");
		// Unlike the begin-transfer test, the studies here are plain strings, one random urn:uuid
		// per run, not ParticipantObject entries.
		LinkedList<String> studies = new LinkedList<String>();
		studies.add("urn:uuid:"+UUID.randomUUID().toString());
		LinkedList<ActiveParticipant> otherKnownAP = new LinkedList<ActiveParticipant>();
		otherKnownAP.add(new ActiveParticipant("jdoe", "johndoe"));
		otherKnownAP.add(new ActiveParticipant("jdoe1", "johndoe1"));
		otherKnownAP.add(new ActiveParticipant("jdoe2", "johndoe2", null, "10.1.1.1", "2"));
		// setEventActionCode("C") is the one setter the begin-transfer test does not call; the
		// other inputs are the same.
		DICOMInstanceTransferred ass = new DICOMInstanceTransferred.Builder(EventOutcomeIndicatorCodes.NOMINAL_SUCCESS, new ActiveParticipant("Remote Dicom", "Remote Dicom Process", null, "192.168.10.1", "2"), new ActiveParticipant("Example Vendor Archive", "Example Vendor Archive", null, "192.168.10.2", "2"))
				.setAuditSourceID("Example Vendor Corp").setAuditSourceType("2").setEventActionCode("C")
				.setPatients(patients).setSourceIdCode("Soruce ID Code")
				.setStudyInstanceUID(studies).setOtherKnownParticipants(otherKnownAP).build();
		System.out.println(AuditLib.toString(ass.getXML()));
		// Only the third known participant was given an access point type, so it is the one looked
		// up.
		Assert.assertEquals("2", TestHelper.accessPointTypeCode(ass.getXML(), "jdoe2"));

		// Relative to the working directory; the directory must already exist, and each run
		// overwrites the file.
		File f = new File("test/testData/auditGenerated/DICOMInstanceTransferred.xml");
		ByteBuffer bb = ByteBuffer.wrap(AuditLib.toString(ass.getXML()).getBytes());
		FileOutputStream fos  = new FileOutputStream(f);
		FileChannel chan = fos.getChannel();
		chan.write(bb);
		chan.close();
		fos.close();
		// Only the general message rules are checked; no event-specific profile is applied to this
		// message.
		TestHelper.checkAgainstGazelle("IHE - DICOM - General Message Format Conventions [DICOM extension compatible]", ass.getXML());
	}

}
