/*
 * Two JUnit tests build ITI-45 cross-reference consumer audit messages from the same destination,
 * source, patient and query inputs. One goes through
 * PatientIdentifierCrossReferenceConsumerV3Audit and the other through
 * PIXQueryPatientIdentifierCrossReferenceConsumerV3Audit. Each test fills a Builder, calls build,
 * takes the DOM Element from getXML, prints it and writes its text under
 * test/testData/auditGenerated. It then passes the same Element to TestHelper.checkAgainstGazelle
 * under two profile names. The tests share no state, and each builds its own list and audit
 * object.
 */
package com.lanbelor.audit.actors;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.AuditLib;
import com.lanbelor.audit.ParticipantObject;
import com.lanbelor.audit.dicomsupp95.pix.PIXQueryPatientIdentifierCrossReferenceConsumerV3Audit;
import com.lanbelor.audit.dicomsupp95.pix.PatientIdentifierCrossReferenceConsumerV3Audit;
import com.lanbelor.audit.transition.EventOutcomeIndicatorCodes;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.LinkedList;

import org.junit.Assert;
import org.junit.Test;
import org.w3c.dom.Element;

public class PIXV3QueryTest {

        /**
         * The Builder gets a human requestor on top of the two positional participants, the first
         * holding the destination values and the second the source values, so the output carries
         * three ActiveParticipants.
         */
        @Test
        public void testPatientIdentifierCrossRefConsumerV3() throws Exception {
                LinkedList<String> li = new LinkedList<>();
                // One patient in HL7 CX string form; setPatients takes the whole list, so further
                // identifiers would be added to it before build.
                li.add("15000^^^&1.3.6.1.4.1.21367.13.20.4000&ISO");

		PatientIdentifierCrossReferenceConsumerV3Audit audit = new PatientIdentifierCrossReferenceConsumerV3Audit.Builder
                        (EventOutcomeIndicatorCodes.NOMINAL_SUCCESS,  
                        	 new ActiveParticipant("HL7DestinationID|Destination", "HL7DestinationName", "DestAltId", "127.0.0.1","2"), 
		         new ActiveParticipant("HL7SourceID|Source", "HL7SourceName", "altId", "127.0.0.1","2")
		         )
                        .setAuditSourceID("TestAuditSourceID").setAuditSourceType("testAuditSourceType")       
                        .setMessageIdObject("123".getBytes())
                        .setPatients(li)
                        .setSourceIdCode("sourceIDCode")
                        .setHumanRequestor(new ActiveParticipant("jdoe", "jdoe", null, "ws-ward7", "1"))
			.setQuery(new ParticipantObject("TransactionID","PDQUERY",null,"Timestamp","11,1".getBytes()))
                        .build();
                // getXML is only reached after build has returned a non-null audit.
                Assert.assertNotNull(audit);
                Element el = audit.getXML();
                System.out.println(AuditLib.toString(el));
                // The lookup finds the requestor by "jdoe" and expects "1", the last argument
                // given to that ActiveParticipant, while both HL7 participants pass "2".
                Assert.assertEquals("1", TestHelper.accessPointTypeCode(el, "jdoe"));
                // The path is relative to the working directory, so the auditGenerated folder must
                // exist or FileOutputStream throws FileNotFoundException; an existing file of that
                // name is overwritten.
                File f = new File("test/testData/auditGenerated/PatientIdentifierCrossReferenceConsumerV3.xml");
                // getBytes uses the platform default charset, so the file bytes can differ between
                // platforms even when the printed text matches.
                ByteBuffer bb = ByteBuffer.wrap(AuditLib.toString(el).getBytes());
 // Serialize DOM
                FileOutputStream fos = new FileOutputStream(f);
                FileChannel chan = fos.getChannel();

                chan.write(bb);
                chan.close();
                fos.close();

                // Both checks receive the same Element, first the general DICOM format profile and
                // then the transaction profile. Any exception from either fails the test, since
                // the method declares throws Exception.
                TestHelper.checkAgainstGazelle("IHE - DICOM - General Message Format Conventions [DICOM extension compatible]", el);
                TestHelper.checkAgainstGazelle("IHE - ITI-45 Patient Identifier Cross-reference Consumer audit message [DICOM extension compatible]", el);
        }

	/**
	 * The inputs match the test above except that no human requestor is set, the PIX query audit
	 * class is used and the output goes to its own file.
	 */
	@Test
        public void testPatientIdentifierCrossReferenceConsumerV3() throws Exception {
                LinkedList<String> li = new LinkedList<>();
                li.add("15000^^^&1.3.6.1.4.1.21367.13.20.4000&ISO");

		PIXQueryPatientIdentifierCrossReferenceConsumerV3Audit audit = new PIXQueryPatientIdentifierCrossReferenceConsumerV3Audit.Builder
                        (EventOutcomeIndicatorCodes.NOMINAL_SUCCESS,  
                        	 new ActiveParticipant("HL7DestinationID|Destination", "HL7DestinationName", "DestAltId", "127.0.0.1","2"), 
		         new ActiveParticipant("HL7SourceID|Source", "HL7SourceName", "altId", "127.0.0.1","2")
		         )
                        .setAuditSourceID("TestAuditSourceID").setAuditSourceType("testAuditSourceType")       
                        .setMessageIdObject("123".getBytes())
                        .setPatients(li)
                        .setSourceIdCode("sourceIDCode")
			.setQuery(new ParticipantObject("TransactionID","PDQUERY",null,"Timestamp","11,1".getBytes()))
                        .build();
                Assert.assertNotNull(audit);
                Element el = audit.getXML();
                System.out.println(AuditLib.toString(el));
                File f = new File("test/testData/auditGenerated/PIXQueryPatientIdentifierCrossReferenceConsumerV3.xml");
                ByteBuffer bb = ByteBuffer.wrap(AuditLib.toString(el).getBytes());
 // Serialize DOM
                FileOutputStream fos = new FileOutputStream(f);
                FileChannel chan = fos.getChannel();

                chan.write(bb);
                chan.close();
                fos.close();

                TestHelper.checkAgainstGazelle("IHE - DICOM - General Message Format Conventions [DICOM extension compatible]", el);
                TestHelper.checkAgainstGazelle("IHE - ITI-45 Patient Identifier Cross-reference Manager audit message [DICOM extension compatible]", el);
        }
}
