/*
 * Builds one audit message for each XDS-family actor and transaction, then checks the result.
 * Every test except the last fills a Builder with an outcome code and two network participants. It
 * then adds audit source, patient, message-ID, query, submission-set, document and XUA values as
 * the case needs, calls build() and renders the message with getXML(). The DOM element is printed
 * through AuditLib.toString, written under test/testData/auditGenerated, and in most tests passed
 * to TestHelper.checkAgainstGazelle. The final test calls StoredQueryAudit.build directly with
 * positional arguments. Tests share no state, and random UUIDs make each run's output differ.
 */
package com.lanbelor.audit.actors;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.AuditLib;
import com.lanbelor.audit.ParticipantObject;
import com.lanbelor.audit.dicomsupp95.StoredQueryAudit;
import com.lanbelor.audit.transition.CodedValueType;
import com.lanbelor.audit.dicomsupp95.xds.DocumentConsumerMultiPatientQueryAudit;
import com.lanbelor.audit.dicomsupp95.xds.DocumentConsumerQueryAudit;
import com.lanbelor.audit.dicomsupp95.xds.DocumentConsumerRetrieveAudit;
import com.lanbelor.audit.dicomsupp95.xds.DocumentRegistryAudit;
import com.lanbelor.audit.dicomsupp95.xds.DocumentRegistryAuditXDSMetadataUpdate;
import com.lanbelor.audit.dicomsupp95.xds.DocumentRegistryMultiPatientQueryAudit;
import com.lanbelor.audit.dicomsupp95.xds.DocumentRegistryRegisterAudit;
import com.lanbelor.audit.dicomsupp95.xds.DocumentRepositoryIntegratedDocumentSource;
import com.lanbelor.audit.dicomsupp95.xds.DocumentRepositoryOrDocumentRecipientAudit;
import com.lanbelor.audit.dicomsupp95.xds.DocumentRepositoryRetrieveAudit;
import com.lanbelor.audit.dicomsupp95.xds.DocumentSourceAudit;
import com.lanbelor.audit.dicomsupp95.xds.DocumentSourceAuditXDSMetadataUpdate;
import com.lanbelor.audit.dicomsupp95.xds.InitiatingGateway_CrossGatewayQueryAudit;
import com.lanbelor.audit.dicomsupp95.xds.InitiatingGateway_CrossGatewayRetrieveAudit;
import com.lanbelor.audit.dicomsupp95.xds.OnDemandDocumentRegistryAudit;
import com.lanbelor.audit.dicomsupp95.xds.OnDemandDocumentSourceAudit;
import com.lanbelor.audit.dicomsupp95.xds.RespondingGateway_CrossGatewayQueryAudit;
import com.lanbelor.audit.dicomsupp95.xds.RespondingGateway_CrossGatewayRetrieveAudit;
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

/**
 * Every builder test opens its output through a relative path, so the working directory must
 * already contain test/testData/auditGenerated. Otherwise the FileOutputStream constructor throws
 * FileNotFoundException, and the test errors before its Gazelle checks run.
 */
public class XDSTests {
	
	/**
	 * Baseline Document Consumer query case: a human requestor and a five-argument query object,
	 * with no XUA setters. Beyond validation, it asserts on how the query's detail pair appears in
	 * the XML.
	 */
	@Test
	public void testDocumentConsumerITI18WithoutXUA() throws Exception{
				
		LinkedList<String> patients=new LinkedList<>();
		// The patient ID is an HL7 v2 CX value: the ID 15000, three '^' component separators, then
		// an assigning authority whose OID and the type ISO are split by '&' subcomponent
		// separators. The same string is reused wherever a patient is supplied.
		patients.add("15000^^^&1.3.6.1.4.1.21367.13.20.4000&ISO");
		
		// The five-argument form takes an ID, two strings and one name followed by a byte-array
		// value. The ID is "urn:uuid:" plus a fresh random UUID, so the generated file never
		// matches a previous run byte for byte.
		ParticipantObject query=new ParticipantObject(
				"urn:uuid:"+UUID.randomUUID().toString(), "Stored Query ID", 
				"<soapenv:Body><AdHocQueryRequest/></soapenv:Body>", "QueryEncoding", "UTF-8".getBytes());
		
		// The Builder constructor is positional: outcome code, then the destination-labelled
		// participant, then the source-labelled one. Each five-argument ActiveParticipant carries
		// an ID, a name, an alternative ID, an IP address and a final string. The same pair is
		// reused unchanged in every builder test.
		DocumentConsumerQueryAudit audit=
				new DocumentConsumerQueryAudit.Builder(
						EventOutcomeIndicatorCodes.NOMINAL_SUCCESS,
						new ActiveParticipant("HL7DestinationID|Destination", "HL7DestinationName", "DestAltId", "127.0.0.1", "2"),
						new ActiveParticipant("HL7SourceID|Source", "HL7SourceName", "altId", "127.0.0.1", "2"))
						.setAuditSourceID("TestAuditSourceID")
						.setHumanRequestor(new ActiveParticipant("jdoe", "John Doe"))
                        .setAuditSourceType("testAuditSourceType")
                        .setMessageIdObject("123".getBytes())
                        .setPatients(patients)
                        .setSourceIdCode("sourceIDCode")
						.setQuery(query)
                        .build();
		
		Assert.assertNotNull(audit);
		
		// getXML produces a single Element, and that one element feeds the printout, the file and
		// both validations, so the message is never rebuilt between them.
		Element el=audit.getXML();
		// Printing the serialized form keeps the exact message visible in the test log when a
		// later Gazelle check rejects it.
		System.out.println(AuditLib.toString(el));
		// A query object with one detail pair and no sensitivity writes neither as "null".
		Assert.assertEquals(1, el.getElementsByTagName("ParticipantObjectDetail").getLength());
		// The search covers the whole serialized message for the quoted text "null". Any attribute
		// whose value became the literal string null therefore fails the test, not only the detail
		// and sensitivity fields.
		Assert.assertFalse(AuditLib.toString(el).contains("\"null\""));
		
		// The file is written before validation, so the generated XML stays on disk even when a
		// Gazelle check then fails. FileOutputStream opens without append, so a previous run's
		// file is replaced.
		File f=new File("test/testData/auditGenerated/DocumentConsumerAuditITI18.xml");
		// getBytes() without a charset uses the platform default encoding. All inputs here are
		// ASCII, which encodes to the same bytes under UTF-8 and ISO-8859-1.
		ByteBuffer bb=ByteBuffer.wrap(AuditLib.toString(el).getBytes());
		FileOutputStream fos=new FileOutputStream(f);
		FileChannel chan=fos.getChannel();
		// ByteBuffer.wrap starts at position 0 with the limit at the array length, so the write
		// covers the whole serialized message from its first byte.
		chan.write(bb);
		chan.close();
		fos.close();
		
		// checkAgainstGazelle receives a validator name and the element. The first call names the
		// transaction-specific profile; the second names the general DICOM message format profile,
		// and both examine the same element.
		TestHelper.checkAgainstGazelle("IHE - ITI-18 Document Consumer audit message [DICOM extension compatible]",el);
		TestHelper.checkAgainstGazelle("IHE - DICOM - General Message Format Conventions [DICOM extension compatible]",el);		
	}
	
	
	/**
	 * The consumer query again, now with both XUA setters and a query object that carries a second
	 * detail pair.
	 */
	@Test
	public void testDocumentConsumerITI18WithXUA() throws Exception{
		
		LinkedList<String> patients=new LinkedList<>();
		patients.add("15000^^^&1.3.6.1.4.1.21367.13.20.4000&ISO");
		
		// The seven-argument form appends a second name and byte value, here a homeCommunityId
		// name with an urn:oid value, after the QueryEncoding pair. Every later query or
		// submission object built this way uses the same extra pair.
		ParticipantObject query=new ParticipantObject(
				"urn:uuid:"+UUID.randomUUID().toString(), "Stored Query ID", 
				"<soapenv:Body><AdHocQueryRequest/></soapenv:Body>", "QueryEncoding", "UTF-8".getBytes(), 
				"urn:ihe:iti:xca:2010:homeCommunityId", "urn:oid:1.2.3".getBytes());
		
		// Each XUA setter takes three strings. The purpose-of-use values match the first, second
		// and fourth CodedValueType arguments in the final test, so the two paths can be compared.
		DocumentConsumerQueryAudit audit=
				new DocumentConsumerQueryAudit.Builder(
						EventOutcomeIndicatorCodes.NOMINAL_SUCCESS,
						new ActiveParticipant("HL7DestinationID|Destination", "HL7DestinationName", "DestAltId", "127.0.0.1", "2"),
						new ActiveParticipant("HL7SourceID|Source", "HL7SourceName", "altId", "127.0.0.1", "2"))
						.setAuditSourceID("TestAuditSourceID")
						.setHumanRequestor(new ActiveParticipant("jdoe", "John Doe"))
                        .setAuditSourceType("testAuditSourceType")
                        .setMessageIdObject("123".getBytes())
                        .setPatients(patients)
                        .setSourceIdCode("sourceIDCode")
						.setQuery(query)
						.setXuaPurposeOfUse("99-01","DCM","TREATMENT")
						.setXuaRole("1122334455", "DCM", "Medical Doctor")                        
                        .build();
		
		Assert.assertNotNull(audit);
		
		Element el=audit.getXML();
		System.out.println(AuditLib.toString(el));
		
		// Each builder test writes to a file name of its own, so a full run leaves one generated
		// XML per case, and no test overwrites another's output.
		File f=new File("test/testData/auditGenerated/DocumentConsumerAuditITI18WithXUA.xml");
		ByteBuffer bb=ByteBuffer.wrap(AuditLib.toString(el).getBytes());
		FileOutputStream fos=new FileOutputStream(f);
		FileChannel chan=fos.getChannel();
		chan.write(bb);
		chan.close();
		fos.close();
		
		TestHelper.checkAgainstGazelle("IHE - ITI-18 Document Consumer audit message [DICOM extension compatible]",el);
		TestHelper.checkAgainstGazelle("IHE - DICOM - General Message Format Conventions [DICOM extension compatible]",el);
	}
	
	
	/**
	 * Registry side of ITI-18: no human requestor and no XUA setters, while the query object still
	 * carries the homeCommunityId pair.
	 */
	@Test
	public void testDocumentRegistryITI18WithoutXUA() throws Exception{
		
		LinkedList<String> patients=new LinkedList<>();
		patients.add("15000^^^&1.3.6.1.4.1.21367.13.20.4000&ISO");
		
		ParticipantObject query=new ParticipantObject(
				"urn:uuid:"+UUID.randomUUID().toString(), "Stored Query ID", 
				"<soapenv:Body><AdHocQueryRequest/></soapenv:Body>", "QueryEncoding", "UTF-8".getBytes(), 
				"urn:ihe:iti:xca:2010:homeCommunityId", "urn:oid:1.2.3".getBytes());
		
		// The builder receives the same positional participants as the consumer case; only the
		// Builder type and the validator profile name distinguish this message.
		DocumentRegistryAudit audit=
				new DocumentRegistryAudit.Builder(
						EventOutcomeIndicatorCodes.NOMINAL_SUCCESS,
						new ActiveParticipant("HL7DestinationID|Destination", "HL7DestinationName", "DestAltId", "127.0.0.1", "2"),
						new ActiveParticipant("HL7SourceID|Source", "HL7SourceName", "altId", "127.0.0.1", "2"))
						.setAuditSourceID("TestAuditSourceID")
                        .setAuditSourceType("testAuditSourceType")
                        .setMessageIdObject("123".getBytes())
                        .setPatients(patients)
                        .setSourceIdCode("sourceIDCode")
						.setQuery(query)
                        .build();
		
		Assert.assertNotNull(audit);
		
		Element el=audit.getXML();
		System.out.println(AuditLib.toString(el));
		
		File f=new File("test/testData/auditGenerated/DocumentRegistryAuditITI18.xml");
		ByteBuffer bb=ByteBuffer.wrap(AuditLib.toString(el).getBytes());
		FileOutputStream fos=new FileOutputStream(f);
		FileChannel chan=fos.getChannel();
		chan.write(bb);
		chan.close();
		fos.close();
		
		TestHelper.checkAgainstGazelle("IHE - ITI-18 Document Registry audit message [DICOM extension compatible]",el);
		TestHelper.checkAgainstGazelle("IHE - DICOM - General Message Format Conventions [DICOM extension compatible]",el);		
	}

	/**
	 * The registry case with purpose of use added but no role, unlike the consumer XUA test, which
	 * sets both.
	 */
	@Test
	public void testDocumentRegistryITI18WithXUA() throws Exception{
		
		LinkedList<String> patients=new LinkedList<>();
		patients.add("15000^^^&1.3.6.1.4.1.21367.13.20.4000&ISO");
		
		ParticipantObject query=new ParticipantObject(
				"urn:uuid:"+UUID.randomUUID().toString(), "Stored Query ID", 
				"<soapenv:Body><AdHocQueryRequest/></soapenv:Body>", "QueryEncoding", "UTF-8".getBytes(), 
				"urn:ihe:iti:xca:2010:homeCommunityId", "urn:oid:1.2.3".getBytes());
		
		DocumentRegistryAudit audit=
				new DocumentRegistryAudit.Builder(
						EventOutcomeIndicatorCodes.NOMINAL_SUCCESS,
						new ActiveParticipant("HL7DestinationID|Destination", "HL7DestinationName", "DestAltId", "127.0.0.1", "2"),
						new ActiveParticipant("HL7SourceID|Source", "HL7SourceName", "altId", "127.0.0.1", "2"))
						.setAuditSourceID("TestAuditSourceID")
                        .setAuditSourceType("testAuditSourceType")
                        .setMessageIdObject("123".getBytes())
                        .setPatients(patients)
                        .setSourceIdCode("sourceIDCode")
						.setQuery(query)
						.setXuaPurposeOfUse("99-01","DCM","TREATMENT")
                        .build();
		
		Assert.assertNotNull(audit);
		
		Element el=audit.getXML();
		System.out.println(AuditLib.toString(el));
		
		File f=new File("test/testData/auditGenerated/DocumentRegistryAuditITI18WithXUA.xml");
		ByteBuffer bb=ByteBuffer.wrap(AuditLib.toString(el).getBytes());
		FileOutputStream fos=new FileOutputStream(f);
		FileChannel chan=fos.getChannel();
		chan.write(bb);
		chan.close();
		fos.close();
		
		TestHelper.checkAgainstGazelle("IHE - ITI-18 Document Registry audit message [DICOM extension compatible]",el);
		TestHelper.checkAgainstGazelle("IHE - DICOM - General Message Format Conventions [DICOM extension compatible]",el);		
	}	

	/**
	 * Initiating gateway query built with the same setters as the first consumer test, including
	 * the human requestor. It is checked against the ITI-38 initiating gateway profile.
	 */
	@Test
	public void testInitiatingGW_XCAQuery() throws Exception{
						
		LinkedList<String> patients=new LinkedList<>();
		patients.add("15000^^^&1.3.6.1.4.1.21367.13.20.4000&ISO");
		
		ParticipantObject query=new ParticipantObject(
				"urn:uuid:"+UUID.randomUUID().toString(), "Stored Query ID", 
				"<soapenv:Body><AdHocQueryRequest/></soapenv:Body>", "QueryEncoding", "UTF-8".getBytes(), 
				"urn:ihe:iti:xca:2010:homeCommunityId", "urn:oid:1.2.3".getBytes());
		
		// No XUA setters are called here, so this case covers the gateway query without purpose of
		// use or role.
		InitiatingGateway_CrossGatewayQueryAudit audit=
				new InitiatingGateway_CrossGatewayQueryAudit.Builder(
						EventOutcomeIndicatorCodes.NOMINAL_SUCCESS,
						new ActiveParticipant("HL7DestinationID|Destination", "HL7DestinationName", "DestAltId", "127.0.0.1", "2"),
						new ActiveParticipant("HL7SourceID|Source", "HL7SourceName", "altId", "127.0.0.1", "2"))
						.setAuditSourceID("TestAuditSourceID")
						.setHumanRequestor(new ActiveParticipant("jdoe", "John Doe"))
                        .setAuditSourceType("testAuditSourceType")
                        .setMessageIdObject("123".getBytes())
                        .setPatients(patients)
                        .setSourceIdCode("sourceIDCode")
						.setQuery(query)
                        .build();
		
		Assert.assertNotNull(audit);
		
		Element el=audit.getXML();
		System.out.println(AuditLib.toString(el));
		
		File f=new File("test/testData/auditGenerated/InitiatingGateway_XCAQuery.xml");
		ByteBuffer bb=ByteBuffer.wrap(AuditLib.toString(el).getBytes());
		FileOutputStream fos=new FileOutputStream(f);
		FileChannel chan=fos.getChannel();
		chan.write(bb);
		chan.close();
		fos.close();
		
		TestHelper.checkAgainstGazelle("IHE - ITI-38 Initiating Gateway audit message [DICOM extension compatible]",el);
		TestHelper.checkAgainstGazelle("IHE - DICOM - General Message Format Conventions [DICOM extension compatible]",el);				
	}	
	
	/**
	 * Builds a responding gateway cross-gateway query audit, despite the ITI18 in the method name.
	 * It is validated against the ITI-38 responding gateway profile, with purpose of use but
	 * neither a human requestor nor a role.
	 */
	@Test
	public void testRespondingGatewayITI18WithXUA() throws Exception{
				
		LinkedList<String> patients=new LinkedList<>();
		patients.add("15000^^^&1.3.6.1.4.1.21367.13.20.4000&ISO");
		
		ParticipantObject query=new ParticipantObject(
				"urn:uuid:"+UUID.randomUUID().toString(), "Stored Query ID", 
				"<soapenv:Body><AdHocQueryRequest/></soapenv:Body>", "QueryEncoding", "UTF-8".getBytes(), 
				"urn:ihe:iti:xca:2010:homeCommunityId", "urn:oid:1.2.3".getBytes());
		
		RespondingGateway_CrossGatewayQueryAudit audit=
				new RespondingGateway_CrossGatewayQueryAudit.Builder(
						EventOutcomeIndicatorCodes.NOMINAL_SUCCESS,
						new ActiveParticipant("HL7DestinationID|Destination", "HL7DestinationName", "DestAltId", "127.0.0.1", "2"),
						new ActiveParticipant("HL7SourceID|Source", "HL7SourceName", "altId", "127.0.0.1", "2"))
						.setAuditSourceID("TestAuditSourceID")
                        .setAuditSourceType("testAuditSourceType")
                        .setMessageIdObject("123".getBytes())
                        .setPatients(patients)
                        .setSourceIdCode("sourceIDCode")
						.setQuery(query)
						.setXuaPurposeOfUse("99-01","DCM","TREATMENT")
                        .build();
		
		Assert.assertNotNull(audit);
		
		Element el=audit.getXML();
		System.out.println(AuditLib.toString(el));
		
		File f=new File("test/testData/auditGenerated/RespondingGateway_CrossGatewayQueryAuditTest.xml");
		ByteBuffer bb=ByteBuffer.wrap(AuditLib.toString(el).getBytes());
		FileOutputStream fos=new FileOutputStream(f);
		FileChannel chan=fos.getChannel();
		chan.write(bb);
		chan.close();
		fos.close();
		
		TestHelper.checkAgainstGazelle("IHE - ITI-38 Responding Gateway audit message [DICOM extension compatible]",el);
		TestHelper.checkAgainstGazelle("IHE - DICOM - General Message Format Conventions [DICOM extension compatible]",el);	
		
	}
	
	
	/**
	 * First retrieve-style case: instead of a query, the builder gets a list of document objects,
	 * and the message is checked against the ITI-39 responding gateway profile.
	 */
	@Test
	public void testRespondingGatewayITI39WithXUA() throws Exception{
		
		LinkedList<String> patients=new LinkedList<>();
		patients.add("15000^^^&1.3.6.1.4.1.21367.13.20.4000&ISO");
		
		// A document object has a null third argument, so no query text. Its two name/value pairs
		// hold a repository unique ID and a home community ID, each as bytes of a urn:oid string.
		ParticipantObject doc1=new ParticipantObject(
				"urn:uuid:"+UUID.randomUUID().toString(), "<ihe:DocumentUniqueId/>", 
				null, "Repository Unique Id", "urn:oid:1.2.3.4".getBytes(), 
				"ihe:homeCommunityId", "urn:oid:1.2.3".getBytes());
		// setDocuments takes a list, so the single document is wrapped in a LinkedList before
		// being handed to the builder.
		LinkedList<ParticipantObject> docList=new LinkedList<>();
		docList.add(doc1);
		
		// Only the document list, the source fields and purpose of use are supplied. No human
		// requestor, patients or role reach this builder.
		RespondingGateway_CrossGatewayRetrieveAudit audit=
				new RespondingGateway_CrossGatewayRetrieveAudit.Builder(
						EventOutcomeIndicatorCodes.NOMINAL_SUCCESS,
						new ActiveParticipant("HL7DestinationID|Destination", "HL7DestinationName", "DestAltId", "127.0.0.1", "2"),
						new ActiveParticipant("HL7SourceID|Source", "HL7SourceName", "altId", "127.0.0.1", "2"))
						.setAuditSourceID("TestAuditSourceID")
                        .setAuditSourceType("testAuditSourceType")
                        .setMessageIdObject("123".getBytes())
                        .setSourceIdCode("sourceIDCode")
						.setDocuments(docList)
						.setXuaPurposeOfUse("99-01","DCM","TREATMENT")
                        .build();
		
		Assert.assertNotNull(audit);
		
		Element el=audit.getXML();
		System.out.println(AuditLib.toString(el));
		
		File f=new File("test/testData/auditGenerated/RespondingGateway_CrossGatewayRetrieveAuditTest.xml");
		ByteBuffer bb=ByteBuffer.wrap(AuditLib.toString(el).getBytes());
		FileOutputStream fos=new FileOutputStream(f);
		FileChannel chan=fos.getChannel();
		chan.write(bb);
		chan.close();
		fos.close();
		
		TestHelper.checkAgainstGazelle("IHE - ITI-39 Responding Gateway audit message [DICOM extension compatible]",el);
		TestHelper.checkAgainstGazelle("IHE - DICOM - General Message Format Conventions [DICOM extension compatible]",el);	
		
	}
	

	/**
	 * The fullest retrieve case: human requestor, patients, documents and both XUA setters,
	 * checked against the ITI-39 initiating gateway profile.
	 */
	@Test
	public void testInitiatingGatewayITI39XCARetrieveWithXUA() throws Exception{
		
		LinkedList<String> patients=new LinkedList<>();
		patients.add("15000^^^&1.3.6.1.4.1.21367.13.20.4000&ISO");
		
		ParticipantObject doc1=new ParticipantObject(
				"urn:uuid:"+UUID.randomUUID().toString(), "<ihe:DocumentUniqueId/>", 
				null, "Repository Unique Id", "urn:oid:1.2.3.4".getBytes(), 
				"ihe:homeCommunityId", "urn:oid:1.2.3".getBytes());
		LinkedList<ParticipantObject> docList=new LinkedList<>();
		docList.add(doc1);
		
		// Documents are set before patients here, the reverse of the query tests. The builder gets
		// each value through its own setter, so the chained order is only how the calls are
		// written.
		InitiatingGateway_CrossGatewayRetrieveAudit audit=
				new InitiatingGateway_CrossGatewayRetrieveAudit.Builder(
						EventOutcomeIndicatorCodes.NOMINAL_SUCCESS,
						new ActiveParticipant("HL7DestinationID|Destination", "HL7DestinationName", "DestAltId", "127.0.0.1", "2"),
						new ActiveParticipant("HL7SourceID|Source", "HL7SourceName", "altId", "127.0.0.1", "2"))
						.setAuditSourceID("TestAuditSourceID")
						.setHumanRequestor(new ActiveParticipant("jdoe", "John Doe"))
                        .setAuditSourceType("testAuditSourceType")
                        .setMessageIdObject("123".getBytes())
                        .setSourceIdCode("sourceIDCode")						
						.setDocuments(docList)
						.setPatients(patients)
						.setXuaPurposeOfUse("99-01","DCM","TREATMENT")
						.setXuaRole("1122334455", "DCM", "Medical Doctor")
                        .build();
		
		Assert.assertNotNull(audit);
		
		Element el=audit.getXML();
		System.out.println(AuditLib.toString(el));
		
		File f=new File("test/testData/auditGenerated/XCARetrieve.xml");
		ByteBuffer bb=ByteBuffer.wrap(AuditLib.toString(el).getBytes());
		FileOutputStream fos=new FileOutputStream(f);
		FileChannel chan=fos.getChannel();
		chan.write(bb);
		chan.close();
		fos.close();
		
		TestHelper.checkAgainstGazelle("IHE - ITI-39 Initiating Gateway audit message [DICOM extension compatible]",el);
		TestHelper.checkAgainstGazelle("IHE - DICOM - General Message Format Conventions [DICOM extension compatible]",el);	
		
	}
	
	
	/**
	 * Provide-and-register from the source side: setSubmissionSet receives an object built exactly
	 * like the ITI-18 query objects, including the SOAP body text. The message is checked against
	 * the ITI-41 Document Source profile.
	 */
	@Test
	public void testDocumentSourceAuditMessageForProvideAndRegister() throws Exception{
		
		LinkedList<String> patients=new LinkedList<>();
		patients.add("15000^^^&1.3.6.1.4.1.21367.13.20.4000&ISO");
		
		ParticipantObject query=new ParticipantObject(
				"urn:uuid:"+UUID.randomUUID().toString(), "Stored Query ID", 
				"<soapenv:Body><AdHocQueryRequest/></soapenv:Body>", "QueryEncoding", "UTF-8".getBytes(), 
				"urn:ihe:iti:xca:2010:homeCommunityId", "urn:oid:1.2.3".getBytes());
		
		DocumentSourceAudit audit=
				new DocumentSourceAudit.Builder(
						EventOutcomeIndicatorCodes.NOMINAL_SUCCESS,
						new ActiveParticipant("HL7DestinationID|Destination", "HL7DestinationName", "DestAltId", "127.0.0.1", "2"),
						new ActiveParticipant("HL7SourceID|Source", "HL7SourceName", "altId", "127.0.0.1", "2"))
						.setAuditSourceID("TestAuditSourceID")
                        .setAuditSourceType("testAuditSourceType")
                        .setMessageIdObject("123".getBytes())
                        .setPatients(patients)
                        .setSourceIdCode("sourceIDCode")
						.setSubmissionSet(query)
						.setXuaPurposeOfUse("99-01","DCM","TREATMENT")
                        .build();
		
		Assert.assertNotNull(audit);
		
		Element el=audit.getXML();
		System.out.println(AuditLib.toString(el));
		
		File f=new File("test/testData/auditGenerated/DocumentSourceAuditTest.xml");
		ByteBuffer bb=ByteBuffer.wrap(AuditLib.toString(el).getBytes());
		FileOutputStream fos=new FileOutputStream(f);
		FileChannel chan=fos.getChannel();
		chan.write(bb);
		chan.close();
		fos.close();
		
		TestHelper.checkAgainstGazelle("IHE - ITI-41 Document Source audit message [DICOM extension compatible]",el);
		TestHelper.checkAgainstGazelle("IHE - DICOM - General Message Format Conventions [DICOM extension compatible]",el);		
	}

	/**
	 * Metadata-update source case. No Gazelle check runs at all; the only content check is the
	 * event action code asserted after rendering.
	 */
	@Test
	public void testDocumentSourceAuditMessageForUpdateDocumentSetNO_CHECKED_WITH_GAZELLE() throws Exception{
		
		LinkedList<String> patients=new LinkedList<>();
		patients.add("15000^^^&1.3.6.1.4.1.21367.13.20.4000&ISO");
		
		// The submission set object has a random ID and null for all four remaining arguments, so
		// no text, name or detail value is supplied for it.
		ParticipantObject query=new ParticipantObject(
				"urn:uuid:"+UUID.randomUUID().toString(), null, 
				null, null, null);
		
		// Unlike the ITI-41 source test, no setMessageIdObject call is made, so this builder is
		// exercised without a message ID.
		DocumentSourceAuditXDSMetadataUpdate audit=
				new DocumentSourceAuditXDSMetadataUpdate.Builder(
						EventOutcomeIndicatorCodes.NOMINAL_SUCCESS,
						new ActiveParticipant("HL7DestinationID|Destination", "HL7DestinationName", "DestAltId", "127.0.0.1", "2"),
						new ActiveParticipant("HL7SourceID|Source", "HL7SourceName", "altId", "127.0.0.1", "2"))
						.setAuditSourceID("TestAuditSourceID")
                        .setAuditSourceType("testAuditSourceType")
                        .setPatients(patients)
                        .setSourceIdCode("sourceIDCode")
						.setSubmissionSet(query)
						.setXuaPurposeOfUse("99-01","DCM","TREATMENT")
                        .build();
		
		Assert.assertNotNull(audit);
		
		Element el=audit.getXML();
		System.out.println(AuditLib.toString(el));
		// item(0) is null when no EventIdentification element exists, so that case errors with a
		// NullPointerException instead of failing the assertion. getAttribute returns an empty
		// string for a missing attribute, which fails the comparison with U.
		Assert.assertEquals("U", ((Element) el.getElementsByTagName("EventIdentification").item(0)).getAttribute("EventActionCode"));
		
		File f=new File("test/testData/auditGenerated/DocumentSourceAuditUpdateDocumentSet.xml");
		ByteBuffer bb=ByteBuffer.wrap(AuditLib.toString(el).getBytes());
		FileOutputStream fos=new FileOutputStream(f);
		FileChannel chan=fos.getChannel();
		chan.write(bb);
		chan.close();
		fos.close();
		
				
	}	
	
	
	/**
	 * Provide-and-register from the receiving side. The submission object's text is the plain
	 * string Query rather than a SOAP body, and the profile is ITI-41 Document Repository or
	 * Recipient.
	 */
	@Test
	public void testDocumentRepositoryOrDocumentRecipientAuditMessageForProvideAndRegister() throws Exception{
		
		LinkedList<String> patients=new LinkedList<>();
		patients.add("15000^^^&1.3.6.1.4.1.21367.13.20.4000&ISO");
		
		ParticipantObject query=new ParticipantObject(
				"urn:uuid:"+UUID.randomUUID().toString(), "Stored Query ID", 
				"Query", "QueryEncoding", "UTF-8".getBytes(), 
				"urn:ihe:iti:xca:2010:homeCommunityId", "urn:oid:1.2.3".getBytes());
		
		DocumentRepositoryOrDocumentRecipientAudit audit=
				new DocumentRepositoryOrDocumentRecipientAudit.Builder(
						EventOutcomeIndicatorCodes.NOMINAL_SUCCESS,
						new ActiveParticipant("HL7DestinationID|Destination", "HL7DestinationName", "DestAltId", "127.0.0.1", "2"),
						new ActiveParticipant("HL7SourceID|Source", "HL7SourceName", "altId", "127.0.0.1", "2"))
						.setAuditSourceID("TestAuditSourceID")
                        .setAuditSourceType("testAuditSourceType")
                        .setMessageIdObject("123".getBytes())
                        .setPatients(patients)
                        .setSourceIdCode("sourceIDCode")
						.setSubmissionSet(query)
						.setXuaPurposeOfUse("99-01","DCM","TREATMENT")
                        .build();
		
		Assert.assertNotNull(audit);
		
		Element el=audit.getXML();
		System.out.println(AuditLib.toString(el));
		
		File f=new File("test/testData/auditGenerated/DocumentRepositoryOrDocumentRecipientTest.xml");
		ByteBuffer bb=ByteBuffer.wrap(AuditLib.toString(el).getBytes());
		FileOutputStream fos=new FileOutputStream(f);
		FileChannel chan=fos.getChannel();
		chan.write(bb);
		chan.close();
		fos.close();
		
		TestHelper.checkAgainstGazelle("IHE - ITI-41 Document Repository or Document Recipient audit message [DICOM extension compatible]",el);
		TestHelper.checkAgainstGazelle("IHE - DICOM - General Message Format Conventions [DICOM extension compatible]",el);		
	}
	
	/**
	 * Register transaction sent by a repository, checked against the ITI-42 repository profile.
	 * This case adds a human requestor to a submission-set audit, which the other submission-set
	 * tests do not.
	 */
	@Test
	public void testDocumentRepositoryOrIntegratedDocumentSourceForRegister() throws Exception{
		
		LinkedList<String> patients=new LinkedList<>();
		patients.add("15000^^^&1.3.6.1.4.1.21367.13.20.4000&ISO");
		
		ParticipantObject query=new ParticipantObject(
				"urn:uuid:"+UUID.randomUUID().toString(), "Stored Query ID", 
				"Query", "QueryEncoding", "UTF-8".getBytes(), 
				"urn:ihe:iti:xca:2010:homeCommunityId", "urn:oid:1.2.3".getBytes());
		
		DocumentRepositoryIntegratedDocumentSource audit=
				new DocumentRepositoryIntegratedDocumentSource.Builder(
						EventOutcomeIndicatorCodes.NOMINAL_SUCCESS,
						new ActiveParticipant("HL7DestinationID|Destination", "HL7DestinationName", "DestAltId", "127.0.0.1", "2"),
						new ActiveParticipant("HL7SourceID|Source", "HL7SourceName", "altId", "127.0.0.1", "2"))
						.setAuditSourceID("TestAuditSourceID")
                        .setAuditSourceType("testAuditSourceType")
                        .setMessageIdObject("123".getBytes())
                        .setPatients(patients)
                        .setSourceIdCode("sourceIDCode")
						.setHumanRequestor(new ActiveParticipant("JDOE", "roe"))
						.setSubmissionSet(query)
						.setXuaPurposeOfUse("99-01","DCM","TREATMENT")
                        .build();
		
		Assert.assertNotNull(audit);
		
		Element el=audit.getXML();
		System.out.println(AuditLib.toString(el));
		
		File f=new File("test/testData/auditGenerated/DocumentRepositoryIntegratedDocumentSourceTest.xml");
		ByteBuffer bb=ByteBuffer.wrap(AuditLib.toString(el).getBytes());
		FileOutputStream fos=new FileOutputStream(f);
		FileChannel chan=fos.getChannel();
		chan.write(bb);
		chan.close();
		fos.close();
		
		TestHelper.checkAgainstGazelle("IHE - ITI-42 Document Repository or Integrated Document Source/Repository audit message [DICOM extension compatible]",el);
		TestHelper.checkAgainstGazelle("IHE - DICOM - General Message Format Conventions [DICOM extension compatible]",el);		
	}
	
	/**
	 * Registry side of the ITI-42 register, with purpose of use only and the same seven-argument
	 * submission object as the repository case.
	 */
	@Test
	public void testDocumentRegistryITI42WithXUA() throws Exception{

		
		LinkedList<String> patients=new LinkedList<>();
		patients.add("15000^^^&1.3.6.1.4.1.21367.13.20.4000&ISO");
		
		ParticipantObject query=new ParticipantObject(
				"urn:uuid:"+UUID.randomUUID().toString(), "Stored Query ID", 
				"Query", "QueryEncoding", "UTF-8".getBytes(), 
				"urn:ihe:iti:xca:2010:homeCommunityId", "urn:oid:1.2.3".getBytes());
		
		DocumentRegistryRegisterAudit audit=
				new DocumentRegistryRegisterAudit.Builder(
						EventOutcomeIndicatorCodes.NOMINAL_SUCCESS,
						new ActiveParticipant("HL7DestinationID|Destination", "HL7DestinationName", "DestAltId", "127.0.0.1", "2"),
						new ActiveParticipant("HL7SourceID|Source", "HL7SourceName", "altId", "127.0.0.1", "2"))
						.setAuditSourceID("TestAuditSourceID")
                        .setAuditSourceType("testAuditSourceType")
                        .setMessageIdObject("123".getBytes())
                        .setPatients(patients)
                        .setSourceIdCode("sourceIDCode")
						.setSubmissionSet(query)
						.setXuaPurposeOfUse("99-01","DCM","TREATMENT")
                        .build();
		
		Assert.assertNotNull(audit);
		
		Element el=audit.getXML();
		System.out.println(AuditLib.toString(el));
		
		File f=new File("test/testData/auditGenerated/DocumentRegistryRegisterAuditITI42WithXUA.xml");
		ByteBuffer bb=ByteBuffer.wrap(AuditLib.toString(el).getBytes());
		FileOutputStream fos=new FileOutputStream(f);
		FileChannel chan=fos.getChannel();
		chan.write(bb);
		chan.close();
		fos.close();
		
		TestHelper.checkAgainstGazelle("IHE - ITI-42 Document Registry audit message [DICOM extension compatible]",el);
		TestHelper.checkAgainstGazelle("IHE - DICOM - General Message Format Conventions [DICOM extension compatible]",el);		
	}	
	
	/**
	 * Metadata update recorded by the registry. Like the source-side update test, it omits the
	 * message ID and uses a submission object with only a random ID.
	 */
	@Test
	public void testDocumentRegistryITI57WithXUA_NO_GAZELLE_CHECK() throws Exception{
		
		LinkedList<String> patients=new LinkedList<>();
		patients.add("15000^^^&1.3.6.1.4.1.21367.13.20.4000&ISO");
		
		ParticipantObject query=new ParticipantObject(
				"urn:uuid:"+UUID.randomUUID().toString(), null, 
				null, null, null);
		
		DocumentRegistryAuditXDSMetadataUpdate audit=
				new DocumentRegistryAuditXDSMetadataUpdate.Builder(
						EventOutcomeIndicatorCodes.NOMINAL_SUCCESS,
						new ActiveParticipant("HL7DestinationID|Destination", "HL7DestinationName", "DestAltId", "127.0.0.1", "2"),
						new ActiveParticipant("HL7SourceID|Source", "HL7SourceName", "altId", "127.0.0.1", "2"))
						.setAuditSourceID("TestAuditSourceID")
                        .setAuditSourceType("testAuditSourceType")
                        .setPatients(patients)
                        .setSourceIdCode("sourceIDCode")
						.setSubmissionSet(query)
						.setXuaPurposeOfUse("99-01","DCM","TREATMENT")
                        .build();
		
		Assert.assertNotNull(audit);
		
		Element el=audit.getXML();
		System.out.println(AuditLib.toString(el));
		// The registry records the update as an import.
		Assert.assertEquals("110107", ((Element) el.getElementsByTagName("EventID").item(0)).getAttribute("csd-code"));
		
		File f=new File("test/testData/auditGenerated/DocumentRegistryRegisterAuditITI57WithXUA.xml");
		ByteBuffer bb=ByteBuffer.wrap(AuditLib.toString(el).getBytes());
		FileOutputStream fos=new FileOutputStream(f);
		FileChannel chan=fos.getChannel();
		chan.write(bb);
		chan.close();
		fos.close();
		
		// Only the general DICOM format profile runs for this message; no transaction-specific
		// Gazelle profile is called.
		TestHelper.checkAgainstGazelle("IHE - DICOM - General Message Format Conventions [DICOM extension compatible]",el);	
		
	}
	
	/**
	 * Consumer retrieve with every optional input: human requestor, patients, one document and
	 * both XUA setters, checked against the ITI-43 consumer profile.
	 */
	@Test
	public void testDocumentConsumerITI43WithXUA() throws Exception{
						
		LinkedList<String> patients=new LinkedList<>();
		patients.add("15000^^^&1.3.6.1.4.1.21367.13.20.4000&ISO");
		
		ParticipantObject doc1=new ParticipantObject(
				"urn:uuid:"+UUID.randomUUID().toString(), "<ihe:DocumentUniqueId/>", 
				null, "Repository Unique Id", "urn:oid:1.2.3.4".getBytes(), 
				"ihe:homeCommunityId", "urn:oid:1.2.3".getBytes());
		LinkedList<ParticipantObject> docList=new LinkedList<>();
		docList.add(doc1);
		
		DocumentConsumerRetrieveAudit audit=
				new DocumentConsumerRetrieveAudit.Builder(
						EventOutcomeIndicatorCodes.NOMINAL_SUCCESS,
						new ActiveParticipant("HL7DestinationID|Destination", "HL7DestinationName", "DestAltId", "127.0.0.1", "2"),
						new ActiveParticipant("HL7SourceID|Source", "HL7SourceName", "altId", "127.0.0.1", "2"))
						.setAuditSourceID("TestAuditSourceID")
						.setHumanRequestor(new ActiveParticipant("jdoe", "John Doe"))
                        .setAuditSourceType("testAuditSourceType")
                        .setMessageIdObject("123".getBytes())
                        .setSourceIdCode("sourceIDCode")			
						.setDocuments(docList)
						.setPatients(patients)
						.setXuaPurposeOfUse("99-01","DCM","TREATMENT")
						.setXuaRole("1122334455", "DCM", "Medical Doctor")
                        .build();
		
		Assert.assertNotNull(audit);
		
		Element el=audit.getXML();
		System.out.println(AuditLib.toString(el));
		
		File f=new File("test/testData/auditGenerated/DocumentConsumerRetrieveAuditITI43WithXUA.xml");
		ByteBuffer bb=ByteBuffer.wrap(AuditLib.toString(el).getBytes());
		FileOutputStream fos=new FileOutputStream(f);
		FileChannel chan=fos.getChannel();
		chan.write(bb);
		chan.close();
		fos.close();
		
		TestHelper.checkAgainstGazelle("IHE - ITI-43 Document Consumer audit message [DICOM extension compatible]",el);
		TestHelper.checkAgainstGazelle("IHE - DICOM - General Message Format Conventions [DICOM extension compatible]",el);					
		
	}
	
	/**
	 * Repository side of ITI-43. No patient list or human requestor is supplied, but both XUA
	 * setters are, so the role is set without a requestor.
	 */
	@Test
	public void testDocumentRepositoryITI43WithXUA() throws Exception{
		
		ParticipantObject doc1=new ParticipantObject(
				"urn:uuid:"+UUID.randomUUID().toString(), "<ihe:DocumentUniqueId/>", 
				null, "Repository Unique Id", "urn:oid:1.2.3.4".getBytes(), 
				"ihe:homeCommunityId", "urn:oid:1.2.3".getBytes());
		LinkedList<ParticipantObject> docList=new LinkedList<>();
		docList.add(doc1);
		
		DocumentRepositoryRetrieveAudit audit=
				new DocumentRepositoryRetrieveAudit.Builder(
						EventOutcomeIndicatorCodes.NOMINAL_SUCCESS,
						new ActiveParticipant("HL7DestinationID|Destination", "HL7DestinationName", "DestAltId", "127.0.0.1", "2"),
						new ActiveParticipant("HL7SourceID|Source", "HL7SourceName", "altId", "127.0.0.1", "2"))
						.setAuditSourceID("TestAuditSourceID")
                        .setAuditSourceType("testAuditSourceType")
                        .setMessageIdObject("123".getBytes())
                        .setSourceIdCode("sourceIDCode")			
						.setDocuments(docList)
						.setXuaPurposeOfUse("99-01","DCM","TREATMENT")
						.setXuaRole("1122334455", "DCM", "Medical Doctor")
                        .build();
		
		Assert.assertNotNull(audit);
		
		Element el=audit.getXML();
		System.out.println(AuditLib.toString(el));
		
		File f=new File("test/testData/auditGenerated/DocumentRepositoryRetrieveTest.xml");
		ByteBuffer bb=ByteBuffer.wrap(AuditLib.toString(el).getBytes());
		FileOutputStream fos=new FileOutputStream(f);
		FileChannel chan=fos.getChannel();
		chan.write(bb);
		chan.close();
		fos.close();
		
		TestHelper.checkAgainstGazelle("IHE - ITI-43 Document Repository audit message [DICOM extension compatible]",el);
		TestHelper.checkAgainstGazelle("IHE - DICOM - General Message Format Conventions [DICOM extension compatible]",el);											
	}	
	

	/**
	 * Multi-patient query from the consumer, with human requestor and both XUA setters, checked
	 * against the ITI-51 consumer profile.
	 */
	@Test
	public void testDocumentConsumerITI51WithXUA() throws Exception{
						
		LinkedList<String> patients=new LinkedList<>();
		patients.add("15000^^^&1.3.6.1.4.1.21367.13.20.4000&ISO");
		
		// A five-argument query object with a readable text and an AdHocQueryRequest name whose
		// value is plain text bytes. It has no homeCommunityId pair, unlike the ITI-18 query
		// objects.
		ParticipantObject doc1=new ParticipantObject(
				"urn:uuid:"+UUID.randomUUID().toString(), "Stored Query ID (UUID)", 
				"This is the query ID", "AdHocQueryRequest", "This is the query request".getBytes());

		LinkedList<ParticipantObject> docList=new LinkedList<>();
		docList.add(doc1);
		
		DocumentConsumerMultiPatientQueryAudit audit=
				new DocumentConsumerMultiPatientQueryAudit.Builder(
						EventOutcomeIndicatorCodes.NOMINAL_SUCCESS,
						new ActiveParticipant("HL7DestinationID|Destination", "HL7DestinationName", "DestAltId", "127.0.0.1", "2"),
						new ActiveParticipant("HL7SourceID|Source", "HL7SourceName", "altId", "127.0.0.1", "2"))
						.setAuditSourceID("TestAuditSourceID")
						.setHumanRequestor(new ActiveParticipant("jdoe", "John Doe"))
                        .setAuditSourceType("testAuditSourceType")
                        .setMessageIdObject("123".getBytes())
                        .setSourceIdCode("sourceIDCode")			
						.setPatients(patients)
						.setQuery(doc1)
						.setXuaPurposeOfUse("99-01","DCM","TREATMENT")
						.setXuaRole("1122334455", "DCM", "Medical Doctor")
                        .build();
		
		Assert.assertNotNull(audit);
		
		Element el=audit.getXML();
		System.out.println(AuditLib.toString(el));
		
		File f=new File("test/testData/auditGenerated/DocumentConsumerRetrieveAuditITI51WithXUA.xml");
		ByteBuffer bb=ByteBuffer.wrap(AuditLib.toString(el).getBytes());
		FileOutputStream fos=new FileOutputStream(f);
		FileChannel chan=fos.getChannel();
		chan.write(bb);
		chan.close();
		fos.close();
		
		TestHelper.checkAgainstGazelle("IHE - ITI-51 Document Consumer audit message [DICOM extension compatible]",el);
		TestHelper.checkAgainstGazelle("IHE - DICOM - General Message Format Conventions [DICOM extension compatible]",el);					

	}
	
	/**
	 * Registry side of the multi-patient query, with purpose of use but no role or requestor,
	 * checked against the ITI-51 registry profile.
	 */
	@Test
	public void testDocumentRegistryITI51WithXUA() throws Exception{
				
		LinkedList<String> patients=new LinkedList<>();
		patients.add("15000^^^&1.3.6.1.4.1.21367.13.20.4000&ISO");
		
		ParticipantObject doc1=new ParticipantObject(
				"urn:uuid:"+UUID.randomUUID().toString(), "Stored Query ID (UUID)", 
				"This is the query ID", "AdHocQueryRequest", "This is the query request".getBytes());
		
		LinkedList<ParticipantObject> docList=new LinkedList<>();
		docList.add(doc1);
		
		DocumentRegistryMultiPatientQueryAudit audit=
				new DocumentRegistryMultiPatientQueryAudit.Builder(
						EventOutcomeIndicatorCodes.NOMINAL_SUCCESS,
						new ActiveParticipant("HL7DestinationID|Destination", "HL7DestinationName", "DestAltId", "127.0.0.1", "2"),
						new ActiveParticipant("HL7SourceID|Source", "HL7SourceName", "altId", "127.0.0.1", "2"))
						.setAuditSourceID("TestAuditSourceID")
                        .setAuditSourceType("testAuditSourceType")
                        .setMessageIdObject("123".getBytes())
                        .setSourceIdCode("sourceIDCode")			
						.setPatients(patients)
						.setQuery(doc1)
						.setXuaPurposeOfUse("99-01","DCM","TREATMENT")
                        .build();
		
		Assert.assertNotNull(audit);
		
		Element el=audit.getXML();
		System.out.println(AuditLib.toString(el));
		
		File f=new File("test/testData/auditGenerated/DocumentRegistryAuditITI51WithXUA.xml");
		ByteBuffer bb=ByteBuffer.wrap(AuditLib.toString(el).getBytes());
		FileOutputStream fos=new FileOutputStream(f);
		FileChannel chan=fos.getChannel();
		chan.write(bb);
		chan.close();
		fos.close();
		
		TestHelper.checkAgainstGazelle("IHE - ITI-51 Document Registry audit message [DICOM extension compatible]",el);
		TestHelper.checkAgainstGazelle("IHE - DICOM - General Message Format Conventions [DICOM extension compatible]",el);						
	}
	
	/**
	 * On-demand source registration, checked against the ITI-61 source profile. The submission
	 * object keeps a second string but passes null for text, name and value.
	 */
	@Test
	public void testODDDocumentSourceAuditMessagedRegister() throws Exception{
		
		LinkedList<String> patients=new LinkedList<>();
		patients.add("15000^^^&1.3.6.1.4.1.21367.13.20.4000&ISO");
		
		ParticipantObject query=new ParticipantObject(
				"urn:uuid:"+UUID.randomUUID().toString(), "The submissionSet unique ID", 
				null, null, null);
		
		OnDemandDocumentSourceAudit audit=
				new OnDemandDocumentSourceAudit.Builder(
						EventOutcomeIndicatorCodes.NOMINAL_SUCCESS,
						new ActiveParticipant("HL7DestinationID|Destination", "HL7DestinationName", "DestAltId", "127.0.0.1", "2"),
						new ActiveParticipant("HL7SourceID|Source", "HL7SourceName", "altId", "127.0.0.1", "2"))
						.setAuditSourceID("TestAuditSourceID")
                        .setAuditSourceType("testAuditSourceType")
                        .setMessageIdObject("123".getBytes())
                        .setPatients(patients)
                        .setSourceIdCode("sourceIDCode")
						.setSubmissionSet(query)
						.setXuaPurposeOfUse("99-01","DCM","TREATMENT")
                        .build();
		
		Assert.assertNotNull(audit);
		
		Element el=audit.getXML();
		System.out.println(AuditLib.toString(el));
		
		File f=new File("test/testData/auditGenerated/DocumentSourceODDAuditTest.xml");
		ByteBuffer bb=ByteBuffer.wrap(AuditLib.toString(el).getBytes());
		FileOutputStream fos=new FileOutputStream(f);
		FileChannel chan=fos.getChannel();
		chan.write(bb);
		chan.close();
		fos.close();
		
		TestHelper.checkAgainstGazelle("IHE - ITI-61 On-Demand Document Source audit message [DICOM extension compatible]",el);
		TestHelper.checkAgainstGazelle("IHE - DICOM - General Message Format Conventions [DICOM extension compatible]",el);		
	}
	

	/**
	 * Registry side of the on-demand registration, built with the same setters and
	 * submission-object shape as the source case and checked against the ITI-61 registry profile.
	 */
	@Test
	public void testODDDocumentRegistryAuditMessagedRegister() throws Exception{
		
		LinkedList<String> patients=new LinkedList<>();
		patients.add("15000^^^&1.3.6.1.4.1.21367.13.20.4000&ISO");
		
		ParticipantObject query=new ParticipantObject(
				"urn:uuid:"+UUID.randomUUID().toString(), "The submissionSet unique ID", 
				null, null, null);
		
		OnDemandDocumentRegistryAudit audit=
				new OnDemandDocumentRegistryAudit.Builder(
						EventOutcomeIndicatorCodes.NOMINAL_SUCCESS,
						new ActiveParticipant("HL7DestinationID|Destination", "HL7DestinationName", "DestAltId", "127.0.0.1", "2"),
						new ActiveParticipant("HL7SourceID|Source", "HL7SourceName", "altId", "127.0.0.1", "2"))
						.setAuditSourceID("TestAuditSourceID")
                        .setAuditSourceType("testAuditSourceType")
                        .setMessageIdObject("123".getBytes())
                        .setPatients(patients)
                        .setSourceIdCode("sourceIDCode")
						.setSubmissionSet(query)
						.setXuaPurposeOfUse("99-01","DCM","TREATMENT")
                        .build();
		
		Assert.assertNotNull(audit);
		
		Element el=audit.getXML();
		System.out.println(AuditLib.toString(el));
		
		File f=new File("test/testData/auditGenerated/DocumentRegistryODDAuditTest.xml");
		ByteBuffer bb=ByteBuffer.wrap(AuditLib.toString(el).getBytes());
		FileOutputStream fos=new FileOutputStream(f);
		FileChannel chan=fos.getChannel();
		chan.write(bb);
		chan.close();
		fos.close();
		
		TestHelper.checkAgainstGazelle("IHE - ITI-61 Document Registry audit message [DICOM extension compatible]",el);
		TestHelper.checkAgainstGazelle("IHE - DICOM - General Message Format Conventions [DICOM extension compatible]",el);		
	}	

	/**
	 * Exercises StoredQueryAudit without a builder and asserts on the element's structure before
	 * validating against the ITI-18 consumer profile. No file is written.
	 */
	@Test
	public void testStoredQueryITI18() throws Exception{
		// Every argument is positional: a first string "0", the audit source ID, a second source
		// string and a null. Then come the source-labelled participant and the
		// destination-labelled one, whose address is a URL rather than an IP. After those follow
		// the human requestor, a patient object, a query object, two nulls and a purpose-of-use
		// CodedValueType. The two participants come in the reverse order of the builder
		// constructors.
		Element el=new StoredQueryAudit().build("0", "TestAuditSourceID", "Example Hospital", null,
				new ActiveParticipant("HL7SourceID|Source", "HL7SourceName", "altId", "127.0.0.1", "2"),
				new ActiveParticipant("HL7DestinationID|Destination", "HL7DestinationName", "DestAltId", "http://registry.example.org:8080/xds/registry", "1"),
				new ActiveParticipant("jdoe", "John Doe"),
				new ParticipantObject("15000^^^&1.3.6.1.4.1.21367.13.20.4000&ISO", "Patient", null, null, null),
				new ParticipantObject("urn:uuid:14d4debf-8f97-4251-9a74-a90016b0af0d", "FindDocuments", null, null,
						"<query:AdhocQueryRequest/>".getBytes()), null, null, new CodedValueType("99-01", "DCM", null, "TREATMENT"));
		System.out.println(AuditLib.toString(el));
		// This takes the first PurposeOfUse anywhere under el. If build writes none, item(0) is
		// null and the next line throws a NullPointerException.
		Element purposeOfUse=(Element) el.getElementsByTagName("PurposeOfUse").item(0);
		// Placement check: the first child of PurposeOfUse's parent must be an element whose local
		// name is EventID. getLocalName is null for text nodes and for elements created without a
		// namespace, so a leading whitespace node also fails here.
		Assert.assertEquals("EventID", purposeOfUse.getParentNode().getFirstChild().getLocalName());
		// Stepping up from the first ParticipantObjectQuery to its enclosing element limits the
		// next lookup to the object that holds the query. A type code on any other participant
		// object in el is not searched.
		Element query=(Element) el.getElementsByTagName("ParticipantObjectQuery").item(0).getParentNode();
		// The expected csd-code ITI-18 appears in none of the arguments given to build, so the
		// test requires build to supply that code itself. The string FindDocuments must not end up
		// in this attribute.
		Assert.assertEquals("ITI-18", ((Element) query.getElementsByTagName("ParticipantObjectIDTypeCode").item(0)).getAttribute("csd-code"));
		TestHelper.checkAgainstGazelle("IHE - ITI-18 Document Consumer audit message [DICOM extension compatible]",el);
		TestHelper.checkAgainstGazelle("IHE - DICOM - General Message Format Conventions [DICOM extension compatible]",el);
	}
}
