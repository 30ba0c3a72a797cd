/*
 * Eight JUnit tests build patient update notification audit messages for the cross-reference
 * manager and consumer. The string-patient form is checked under ITI-46 profiles and the
 * ParticipantObject-patient (V2) form under ITI-10 profiles. Each class is built once through its
 * Builder and once through its positional constructor. Every test assembles a patient list,
 * creates the audit, asserts it is not null, takes the DOM Element from getXML, prints it, writes
 * its text under test/testData/auditGenerated and passes the Element to
 * TestHelper.checkAgainstGazelle under two profile names. Two pairs of tests write to the same
 * output file, so the later one to run leaves its result there.
 */
package com.lanbelor.audit.actors;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.AuditLib;
import com.lanbelor.audit.ParticipantObject;
import com.lanbelor.audit.dicomsupp95.pix.PatientIdentifierCrossReferenceConsumerPatientUpdateNotificationAudit;
import com.lanbelor.audit.dicomsupp95.pix.PatientIdentifierCrossReferenceConsumerPatientUpdateNotificationAuditV2;
import com.lanbelor.audit.dicomsupp95.pix.PatientIdentifierCrossReferenceManagerPatientUpdateNotificationAudit;
import com.lanbelor.audit.dicomsupp95.pix.PatientIdentifierCrossReferenceManagerPatientUpdateNotificationAuditV2;
import com.lanbelor.audit.transition.EventOutcomeIndicatorCodes;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.LinkedList;

import org.junit.Assert;
import org.junit.Test;
import org.w3c.dom.Element;

public class PUNTest {
        /**
         * The manager audit is built through its Builder with a human requestor set. build must
         * end the chain, because only build turns the chained setters into the audit object
         * assigned here.
         */
        @Test
        public void testPatientUpdateNotificationfManager() throws Exception {
                // A single patient in HL7 CX string form, the same identifier every string-based
                // test in this class uses.
                LinkedList<String> patients = new LinkedList<>();
                patients.add("15000^^^&1.3.6.1.4.1.21367.13.20.4000&ISO");

                PatientIdentifierCrossReferenceManagerPatientUpdateNotificationAudit audit = new PatientIdentifierCrossReferenceManagerPatientUpdateNotificationAudit.Builder
                        (EventOutcomeIndicatorCodes.NOMINAL_SUCCESS,  
                        	 new ActiveParticipant("HL7DestinationID|Destination", "HL7DestinationName", "DestAltId", "127.0.0.1","2"), 
		         new ActiveParticipant("HL7SourceID|Source", "HL7SourceName", "altId", "127.0.0.1","2")
		         )
                        .setAuditSourceID("TestAuditSourceID")
                        .setHumanRequestor(new ActiveParticipant ("jsmith","Jane Smith", null, "ws-ward7", "1"))
                        .setAuditSourceType("testAuditSourceType")       
                        .setMessageIdObject("123".getBytes())
                        .setPatients(patients)
                        .setSourceIdCode("sourceIDCode")
                        .build();
                Assert.assertNotNull(audit);
                Element el = audit.getXML();
                System.out.println(AuditLib.toString(el));
                // The requestor is looked up by its name "Jane Smith", not its id "jsmith". The
                // expected "1" matches the last argument given to that ActiveParticipant, while
                // the HL7 participants pass "2".
                Assert.assertEquals("1", TestHelper.accessPointTypeCode(el, "Jane Smith"));
                // The folder must already exist relative to the working directory, or
                // FileOutputStream fails before anything is written; an existing file is replaced.
                File f = new File("test/testData/auditGenerated/PatientIdentifierCrossReferenceManagerPatientUpdateNotificationTest.xml");
                ByteBuffer bb = ByteBuffer.wrap(AuditLib.toString(el).getBytes());
 // Serialize DOM
                FileOutputStream fos = new FileOutputStream(f);
                FileChannel chan = fos.getChannel();

                chan.write(bb);
                chan.close();
                fos.close();

                TestHelper.checkAgainstGazelle("IHE - DICOM - General Message Format Conventions [DICOM extension compatible]", el);
                // The general DICOM format profile and the ITI-46 manager profile are checked
                // against the same Element, so one generated message has to satisfy both.
                TestHelper.checkAgainstGazelle("IHE - ITI-46 Patient Identifier Cross-reference Manager audit message [DICOM extension compatible]", el);
        }

        /**
         * This test covers the positional constructor instead of the Builder, with the same single
         * CX patient.
         */
        @Test
        public void testPatientUpdateNotificationfManagerFullConstructor() throws Exception {
                LinkedList<String> patList = new LinkedList<>();

                patList.add("15000^^^&1.3.6.1.4.1.21367.13.20.4000&ISO");

                // Arguments go in this order: outcome; audit source ID, source ID code and audit
                // source type; destination, source and requestor participants; message ID bytes;
                // patient list. Only position links each value to its field, so swapping two of
                // the string arguments would still compile. The requestor here uses the
                // two-argument ActiveParticipant constructor, and no accessPointTypeCode assertion
                // is made for it.
                PatientIdentifierCrossReferenceManagerPatientUpdateNotificationAudit audit = new PatientIdentifierCrossReferenceManagerPatientUpdateNotificationAudit
                                (      EventOutcomeIndicatorCodes.NOMINAL_SUCCESS,  
                                       "auditSourceID"   ,
                                       "sourceIdCode"    ,
                                       "auditSourceType" ,
                                	new ActiveParticipant("HL7Des\tinationID|Destination", "HL7DestinationName", "DestAltId", "127.0.0.1","2"), 
					new ActiveParticipant("HL7SourceID|Source", "HL7SourceName", "altId", "127.0.0.1","2"),
				        new ActiveParticipant ("jsmith","Jane Smith"),
                                       "123".getBytes(),
                                       patList
                                       );
                Assert.assertNotNull(audit);
                Element el = audit.getXML();
                System.out.println(AuditLib.toString(el));
                // The suffix 2 keeps this output apart from the file written by the Builder-based
                // manager test.
                File f = new File("test/testData/auditGenerated/PatientIdentifierCrossReferenceManagerPatientUpdateNotificationTest2.xml");
                ByteBuffer bb = ByteBuffer.wrap(AuditLib.toString(el).getBytes());
 // Serialize DOM
                FileOutputStream fos = new FileOutputStream(f);
                FileChannel chan = fos.getChannel();

                chan.write(bb);
                chan.close();
                fos.close();

                TestHelper.checkAgainstGazelle("IHE - DICOM - General Message Format Conventions [DICOM extension compatible]", el);
                TestHelper.checkAgainstGazelle("IHE - ITI-46 Patient Identifier Cross-reference Manager audit message [DICOM extension compatible]", el);
        }

        /**
         * The consumer audit is built through its Builder. Unlike the manager test, it sets no
         * human requestor, so there is no access point assertion.
         */
        @Test
        public void testPatientUpdateNotificationfConsumer() throws Exception {
                LinkedList<String> patients = new LinkedList<>();
                patients.add("15000^^^&1.3.6.1.4.1.21367.13.20.4000&ISO");

		PatientIdentifierCrossReferenceConsumerPatientUpdateNotificationAudit audit = new PatientIdentifierCrossReferenceConsumerPatientUpdateNotificationAudit.Builder
                        (EventOutcomeIndicatorCodes.NOMINAL_SUCCESS, 
				 new ActiveParticipant("HL7DestinationID|Destination", "HL7DestinationName", "DestAltId", "127.0.0.1","2"), 
		                 new ActiveParticipant("HL7SourceID|Source", "HL7SourceName", "altId", "127.0.0.1","2"))
                        .setAuditSourceID("TestAuditSourceID")
			.setAuditSourceType("testAuditSourceType")
                        .setMessageIdObject("123".getBytes())
                        .setPatients(patients)
                        .setSourceIdCode("sourceIDCode")
                        .build();
			
                Assert.assertNotNull(audit);
                // The Element is only taken after the null check, and the same Element is printed,
                // written and validated.
                Element el = audit.getXML();
                System.out.println(AuditLib.toString(el));
                File f = new File("test/testData/auditGenerated/PatientIdentifierCrossReferenceConsumerPatientUpdateNotification.xml");
                ByteBuffer bb = ByteBuffer.wrap(AuditLib.toString(el).getBytes());
 // Serialize DOM
                FileOutputStream fos = new FileOutputStream(f);
                FileChannel chan = fos.getChannel();

                chan.write(bb);
                chan.close();
                fos.close();

                TestHelper.checkAgainstGazelle("IHE - DICOM - General Message Format Conventions [DICOM extension compatible]", el);
                // This is the same pair of profiles as the manager tests, except that the second
                // names the ITI-46 consumer message.
                TestHelper.checkAgainstGazelle("IHE - ITI-46 Patient Identifier Cross-reference Consumer audit message [DICOM extension compatible]", el);
        }
        /**
         * The positional consumer constructor follows the manager order but has no requestor
         * argument, so the message ID bytes come directly after the source participant.
         */
        @Test
        public void testPatIdCrossRefConsumerFullConstructor() throws Exception {
                LinkedList<String> patList = new LinkedList<>();

                patList.add("15000^^^&1.3.6.1.4.1.21367.13.20.4000&ISO");

                PatientIdentifierCrossReferenceConsumerPatientUpdateNotificationAudit audit = new PatientIdentifierCrossReferenceConsumerPatientUpdateNotificationAudit
                                (      EventOutcomeIndicatorCodes.NOMINAL_SUCCESS,  
                                       "auditSourceID"   ,
                                       "sourceIdCode"    ,
                                       "auditSourceType" ,
                                	new ActiveParticipant("HL7Des\tinationID|Destination", "HL7DestinationName", "DestAltId", "127.0.0.1","2"), 
					new ActiveParticipant("HL7SourceID|Source", "HL7SourceName", "altId", "127.0.0.1","2"),		       
                                       "123".getBytes(),
                                       patList
                                       );
                Assert.assertNotNull(audit);
                Element el = audit.getXML();
                System.out.println(AuditLib.toString(el));
                // The suffix 2 separates this output from the Builder-based consumer test's file.
                File f = new File("test/testData/auditGenerated/PatientIdentifierCrossReferenceConsumerPatientUpdateNotification2.xml");
                ByteBuffer bb = ByteBuffer.wrap(AuditLib.toString(el).getBytes());
 // Serialize DOM
                FileOutputStream fos = new FileOutputStream(f);
                FileChannel chan = fos.getChannel();

                chan.write(bb);
                chan.close();
                fos.close();

                TestHelper.checkAgainstGazelle("IHE - DICOM - General Message Format Conventions [DICOM extension compatible]", el);
                TestHelper.checkAgainstGazelle("IHE - ITI-46 Patient Identifier Cross-reference Consumer audit message [DICOM extension compatible]", el);
        }

	/**
	 * In the V2 form, patients are ParticipantObject entries instead of CX strings. Each is made
	 * from the CX identifier, two nulls, the string "MSH-10" and the bytes of a text value.
	 */
	@Test
        public void testPatientUpdateNotificationfManagerV2() throws Exception {
                LinkedList<ParticipantObject> patients = new LinkedList<>();
                patients.add(new ParticipantObject (
                      "15000^^^&1.3.6.1.4.1.21367.13.20.4000&ISO",
                      null,
                      null,
                      "MSH-10",
                      "The value of MSH-10 ahshdh".getBytes()
                         ));

                // The second patient differs from the first only in its identifier (15002 instead
                // of 15000), so the audit has two patient entries to render.
                patients.add(new ParticipantObject (
                      "15002^^^&1.3.6.1.4.1.21367.13.20.4000&ISO",
                      null,
                      null,
                      "MSH-10",
                      "The value of MSH-10 ahshdh".getBytes()
                                ));

                // The Builder sets the message ID to the bytes of "123", as the string-based tests
                // do, and adds no human requestor.
                PatientIdentifierCrossReferenceManagerPatientUpdateNotificationAuditV2 audit = new PatientIdentifierCrossReferenceManagerPatientUpdateNotificationAuditV2.Builder
                        (EventOutcomeIndicatorCodes.NOMINAL_SUCCESS,  
                        	 new ActiveParticipant("HL7DestinationID|Destination", "HL7DestinationName", "DestAltId", "127.0.0.1","2"), 
		         new ActiveParticipant("HL7SourceID|Source", "HL7SourceName", "altId", "127.0.0.1","2")
		         )
                        .setAuditSourceID("TestAuditSourceID").setAuditSourceType("testAuditSourceType")       
                        .setMessageIdObject("123".getBytes())
                        .setPatients(patients)
                        .setSourceIdCode("sourceIDCode")
                        .build();
                Assert.assertNotNull(audit);
                Element el = audit.getXML();
                System.out.println(AuditLib.toString(el));
                File f = new File("test/testData/auditGenerated/PatientIdentifierCrossReferenceManagerPatientUpdateNotificationTestV2.xml");
                ByteBuffer bb = ByteBuffer.wrap(AuditLib.toString(el).getBytes());
 // Serialize DOM
                FileOutputStream fos = new FileOutputStream(f);
                FileChannel chan = fos.getChannel();

                chan.write(bb);
                chan.close();
                fos.close();

                // The ITI-10 manager profile is checked here before the general DICOM format
                // profile, the reverse of the ITI-46 tests; both receive the same Element.
                TestHelper.checkAgainstGazelle("IHE - ITI-10 Patient Identifier Cross-reference Manager audit message [DICOM extension compatible]", el);
                TestHelper.checkAgainstGazelle("IHE - DICOM - General Message Format Conventions [DICOM extension compatible]", el);
        }

        /**
         * The same two patients are passed through the positional V2 manager constructor.
         */
        @Test
        public void testPatientUpdateNotificationfManagerV2Full() throws Exception {
                LinkedList<ParticipantObject> patients = new LinkedList<>();
                patients.add(new ParticipantObject (
                      "15000^^^&1.3.6.1.4.1.21367.13.20.4000&ISO",
                      null,
                      null,
                      "MSH-10",
                      "The value of MSH-10 ahshdh".getBytes()
                         ));

                patients.add(new ParticipantObject (
                      "15002^^^&1.3.6.1.4.1.21367.13.20.4000&ISO",
                      null,
                      null,
                      "MSH-10",
                      "The value of MSH-10 ahshdh".getBytes()
                                ));
                // There are eight arguments, one fewer than the string-based manager constructor,
                // and null is passed in the slot right after the source participant where the
                // Builder test supplied "123".
                PatientIdentifierCrossReferenceManagerPatientUpdateNotificationAuditV2 audit = new PatientIdentifierCrossReferenceManagerPatientUpdateNotificationAuditV2
                                (      EventOutcomeIndicatorCodes.NOMINAL_SUCCESS,  
                                       "auditSourceID"   ,
                                       "sourceIdCode"    ,
                                       "auditSourceType" ,
                                	new ActiveParticipant("HL7Des\tinationID|Destination", "HL7DestinationName", "DestAltId", "127.0.0.1","2"), 
					new ActiveParticipant("HL7SourceID|Source", "HL7SourceName", "altId", "127.0.0.1","2"),
                                        null,
                                        patients
                                       );
                Assert.assertNotNull(audit);
                Element el = audit.getXML();
                System.out.println(AuditLib.toString(el));
                // The file name is the same as in testPatientUpdateNotificationfManagerV2, so only
                // the output of whichever of the two runs later remains on disk.
                File f = new File("test/testData/auditGenerated/PatientIdentifierCrossReferenceManagerPatientUpdateNotificationTestV2.xml");
                ByteBuffer bb = ByteBuffer.wrap(AuditLib.toString(el).getBytes());
 // Serialize DOM
                FileOutputStream fos = new FileOutputStream(f);
                FileChannel chan = fos.getChannel();

                chan.write(bb);
                chan.close();
                fos.close();

                TestHelper.checkAgainstGazelle("IHE - ITI-10 Patient Identifier Cross-reference Manager audit message [DICOM extension compatible]", el);
                TestHelper.checkAgainstGazelle("IHE - DICOM - General Message Format Conventions [DICOM extension compatible]", el);
        }

        /**
         * The consumer V2 Builder is filled with the same two ParticipantObject patients and the
         * same builder calls as the manager V2 test.
         */
        @Test
        public void testPatientUpdateNotificationfConsumerV2() throws Exception {
                LinkedList<ParticipantObject> patients = new LinkedList<>();
                patients.add(new ParticipantObject (
                      "15000^^^&1.3.6.1.4.1.21367.13.20.4000&ISO",
                      null,
                      null,
                      "MSH-10",
                      "The value of MSH-10 ahshdh".getBytes()
                         ));

                patients.add(new ParticipantObject (
                      "15002^^^&1.3.6.1.4.1.21367.13.20.4000&ISO",
                      null,
                      null,
                      "MSH-10",
                      "The value of MSH-10 ahshdh".getBytes()
                                ));
                PatientIdentifierCrossReferenceConsumerPatientUpdateNotificationAuditV2 audit = new PatientIdentifierCrossReferenceConsumerPatientUpdateNotificationAuditV2.Builder
                        (EventOutcomeIndicatorCodes.NOMINAL_SUCCESS,  
                        	 new ActiveParticipant("HL7DestinationID|Destination", "HL7DestinationName", "DestAltId", "127.0.0.1","2"), 
		         new ActiveParticipant("HL7SourceID|Source", "HL7SourceName", "altId", "127.0.0.1","2")
		         )
                        .setAuditSourceID("TestAuditSourceID").setAuditSourceType("testAuditSourceType")       
                        .setMessageIdObject("123".getBytes())
                        .setPatients(patients)
                        .setSourceIdCode("sourceIDCode")
                        .build();
                Assert.assertNotNull(audit);
                Element el = audit.getXML();
                System.out.println(AuditLib.toString(el));
                // This file name is also used by testPatientUpdateNotificationfConsumer2Full, so
                // the two tests overwrite each other's output.
                File f = new File("test/testData/auditGenerated/PatientIdentifierCrossReferenceConsumerPatientUpdateNotificationAuditV2Test.xml");
                ByteBuffer bb = ByteBuffer.wrap(AuditLib.toString(el).getBytes());
 // Serialize DOM
                FileOutputStream fos = new FileOutputStream(f);
                FileChannel chan = fos.getChannel();

                chan.write(bb);
                chan.close();
                fos.close();

                // The ITI-10 consumer profile is checked first, then the general DICOM format
                // profile.
                TestHelper.checkAgainstGazelle("IHE - ITI-10 Patient Identifier Cross-reference Consumer audit message [DICOM extension compatible]", el);
                TestHelper.checkAgainstGazelle("IHE - DICOM - General Message Format Conventions [DICOM extension compatible]", el);
        }

	/**
	 * The consumer V2 positional constructor gets the same two patients and null in the argument
	 * after the source participant, as in the manager V2 full test.
	 */
	@Test
        public void testPatientUpdateNotificationfConsumer2Full() throws Exception {
                LinkedList<ParticipantObject> patients = new LinkedList<>();
                patients.add(new ParticipantObject (
                      "15000^^^&1.3.6.1.4.1.21367.13.20.4000&ISO",
                      null,
                      null,
                      "MSH-10",
                      "The value of MSH-10 ahshdh".getBytes()
                         ));

                patients.add(new ParticipantObject (
                      "15002^^^&1.3.6.1.4.1.21367.13.20.4000&ISO",
                      null,
                      null,
                      "MSH-10",
                      "The value of MSH-10 ahshdh".getBytes()
                                ));
		PatientIdentifierCrossReferenceConsumerPatientUpdateNotificationAuditV2 audit = new PatientIdentifierCrossReferenceConsumerPatientUpdateNotificationAuditV2
                                 (      EventOutcomeIndicatorCodes.NOMINAL_SUCCESS,  
                                        "auditSourceID"   ,
                                        "sourceIdCode"    ,
                                        "auditSourceType" ,
                                 	new ActiveParticipant("HL7Des\tinationID|Destination", "HL7DestinationName", "DestAltId", "127.0.0.1","2"), 
					new ActiveParticipant("HL7SourceID|Source", "HL7SourceName", "altId", "127.0.0.1","2"),
                                        null,
                                        patients
                               );
                Assert.assertNotNull(audit);
                Element el = audit.getXML();
                System.out.println(AuditLib.toString(el));
                // This is the same path as testPatientUpdateNotificationfConsumerV2, so whichever
                // test finishes last determines the file contents.
                File f = new File("test/testData/auditGenerated/PatientIdentifierCrossReferenceConsumerPatientUpdateNotificationAuditV2Test.xml");
                ByteBuffer bb = ByteBuffer.wrap(AuditLib.toString(el).getBytes());
 // Serialize DOM
                FileOutputStream fos = new FileOutputStream(f);
                FileChannel chan = fos.getChannel();

                chan.write(bb);
                chan.close();
                fos.close();
		
		// The closing checks repeat the ITI-10 consumer and general DICOM profiles against this
		// Element.
		TestHelper.checkAgainstGazelle("IHE - ITI-10 Patient Identifier Cross-reference Consumer audit message [DICOM extension compatible]", el);
                TestHelper.checkAgainstGazelle("IHE - DICOM - General Message Format Conventions [DICOM extension compatible]", el);
			
	}
}
