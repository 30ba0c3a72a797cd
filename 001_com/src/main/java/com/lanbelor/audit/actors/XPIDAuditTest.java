/*
 * Builds the cross reference manager and document registry audits from the pix package with the
 * same source, destination and patient values. Each is written to test/testData/auditGenerated and
 * validated against the general message format profile only. A third test rebuilds the registry
 * audit ten thousand times and prints the mean cost of building it and calling getXML, in
 * milliseconds.
 */
package com.lanbelor.audit.actors;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.AuditLib;
import com.lanbelor.audit.dicomsupp95.pix.XPIDDocumentRegistryAudit;
import com.lanbelor.audit.dicomsupp95.pix.XPIDPatientIdentityCrossReferenceManagerAudit;
import com.lanbelor.audit.transition.EventOutcomeIndicatorCodes;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import org.junit.Assert;
import org.junit.Test;
import org.w3c.dom.Element;

public class XPIDAuditTest {
	
	@Test
	public void testPIXReferenceManagerAudit() throws Exception{
		XPIDPatientIdentityCrossReferenceManagerAudit audit;
		
		// The same identifier is set as new, previous and source patient; apart from the builder
		// class, the only input that differs from testRegistryDocumentAudit is the human
		// requestor.
		audit = new XPIDPatientIdentityCrossReferenceManagerAudit.Builder(
				EventOutcomeIndicatorCodes.NOMINAL_SUCCESS,
				new ActiveParticipant("HL7DestinationID|Destination", 
						"HL7DestinationName", "DestAltId", "127.0.0.1",
					"2"), 
				new ActiveParticipant("HL7SourceID|Source", 
						"HL7SourceName", "altId", "127.0.0.1", 
						"2")).
				setAuditSourceID("TestAuditSourceID").
				setAuditSourceType("testAuditSourceType").
				setMessageIdObject("123".getBytes()).
				setNewPatient("15000^^^&1.3.6.1.4.1.21367.13.20.4000&ISO").
				setPreviousPatient("15000^^^&1.3.6.1.4.1.21367.13.20.4000&ISO").
				setHumanRequestor(new ActiveParticipant("jdoe", "Samuel", null, "ws-ward7", "1")).
				setSourcePatient("15000^^^&1.3.6.1.4.1.21367.13.20.4000&ISO").
				setSourceIdCode("sourceIDCode").
				build();
		
		Assert.assertNotNull(audit);
		Element el = audit.getXML();
		System.out.println(AuditLib.toString(el));
		// Looks up the human requestor by UserID; a missing participant gives null from the
		// helper, which fails the assertion.
		Assert.assertEquals("1", TestHelper.accessPointTypeCode(el, "Samuel"));
		// Overwritten on each run with the default-charset bytes of the serialized audit; the
		// directory must already exist.
		File f = new File("test/testData/auditGenerated/XPIDPatientIdentityCrossReference.xml");
		ByteBuffer bb = ByteBuffer.wrap((AuditLib.toString(el)).getBytes());
		FileOutputStream fos = new FileOutputStream(f);
		FileChannel chan = fos.getChannel();
		chan.write(bb);
		chan.close();
		fos.close();
		// Only the general format profile is checked; no transaction-specific validator is called
		// for this audit.
		TestHelper.checkAgainstGazelle("IHE - DICOM - General Message Format Conventions"
				+" [DICOM extension compatible]", el);
	}
	
	@Test
	public void testRegistryDocumentAudit() throws Exception{
		XPIDDocumentRegistryAudit audit;
		
		audit = new XPIDDocumentRegistryAudit.Builder(
				EventOutcomeIndicatorCodes.NOMINAL_SUCCESS,
				new ActiveParticipant("HL7DestinationID|Destination", 
						"HL7DestinationName", "DestAltId", "127.0.0.1",
					"2"), 
				new ActiveParticipant("HL7SourceID|Source", 
						"HL7SourceName", "altId", "127.0.0.1", 
						"2")).
				setAuditSourceID("TestAuditSourceID").
				setAuditSourceType("testAuditSourceType").
				setMessageIdObject("123".getBytes()).
				setNewPatient("15000^^^&1.3.6.1.4.1.21367.13.20.4000&ISO").
				setPreviousPatient("15000^^^&1.3.6.1.4.1.21367.13.20.4000&ISO").
				setSourcePatient("15000^^^&1.3.6.1.4.1.21367.13.20.4000&ISO").
				setSourceIdCode("sourceIDCode").
				build();
		
		Assert.assertNotNull(audit);
		Element el = audit.getXML();
		System.out.println(AuditLib.toString(el));
		File f = new File("test/testData/auditGenerated/XPIDDocumentRegistry.xml");
		ByteBuffer bb = ByteBuffer.wrap((AuditLib.toString(el)).getBytes());
		FileOutputStream fos = new FileOutputStream(f);
		FileChannel chan = fos.getChannel();
		chan.write(bb);
		chan.close();
		fos.close();
		// As in the first test, the file write above happens first, so a validator rejection still
		// leaves the generated XML on disk.
		TestHelper.checkAgainstGazelle("IHE - DICOM - General Message Format Conventions"
				+" [DICOM extension compatible]", el);
	}
	
	@Test
	public void testIssueTwice() throws Exception{
		// Only times is initialised; start, end and total are assigned in each iteration before
		// they are read.
		long start, end, total, times = 0;
		int MAX = 10000;
		for(int i = 0; i < MAX; ++i){
			// The measured span covers builder construction, build and getXML only, with no
			// printing, file writes or validator calls.
			start = System.nanoTime();
			XPIDDocumentRegistryAudit audit;
			audit = new XPIDDocumentRegistryAudit.Builder(
					EventOutcomeIndicatorCodes.NOMINAL_SUCCESS,
					new ActiveParticipant("HL7DestinationID|Destination", 
							"HL7DestinationName", "DestAltId", "127.0.0.1",
						"2"), 
					new ActiveParticipant("HL7SourceID|Source", 
							"HL7SourceName", "altId", "127.0.0.1", 
							"2")).
					setAuditSourceID("TestAuditSourceID").
					setAuditSourceType("testAuditSourceType").
					setMessageIdObject("123".getBytes()).
					setNewPatient("15000^^^&1.3.6.1.4.1.21367.13.20.4000&ISO").
					setPreviousPatient("15000^^^&1.3.6.1.4.1.21367.13.20.4000&ISO").
					setSourcePatient("15000^^^&1.3.6.1.4.1.21367.13.20.4000&ISO").
					setSourceIdCode("sourceIDCode").
					build();
			
			Assert.assertNotNull(audit);
			Element el = audit.getXML();
			// A null element fails here, inside the timed span, so a failing run stops before any
			// mean is printed.
			Assert.assertNotNull(el);
			end = System.nanoTime();
			total = end - start;
			times += total;
		}
		// times/MAX is integer division in nanoseconds, truncated before scaling to milliseconds;
		// for example 25,000,000,000 ns over 10000 runs gives 2,500,000 ns, printed as about 2.5.
		System.out.println("Total mean of audit creation (msec): " + (times/MAX) * Math.pow(10, -6));
	}
}
