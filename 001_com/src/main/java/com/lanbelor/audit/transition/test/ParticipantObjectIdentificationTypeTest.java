/*
 * Builds a participant object identification with an ID, three numeric codes, a sensitivity, a
 * coded ID type, a name or a query, two details and two descriptions. It marshals the object
 * through the factories held in the OpenSAML Configuration and hands the element to TestHelper
 * with a control file. The unmarshall tests read the same control files back and assert every
 * value the marshall tests set. The first control file carries a participant object name, and the
 * second carries a participant object query in its place; all other values are equal. Every
 * factory is read only after the class setup has run AuditLib.init.
 */
package com.lanbelor.audit.transition.test;

import com.lanbelor.audit.AuditLib;
import com.lanbelor.audit.actors.TestHelper;
import com.lanbelor.audit.transition.CodedValueType;
import com.lanbelor.audit.transition.ParticipantObjectDescriptionList;
import com.lanbelor.audit.transition.ParticipantObjectDescriptionType;
import com.lanbelor.audit.transition.ParticipantObjectDetailList;
import com.lanbelor.audit.transition.ParticipantObjectDetailType;
import com.lanbelor.audit.transition.ParticipantObjectIDTypeCodeType;
import com.lanbelor.audit.transition.ParticipantObjectIdentificationType;
import com.lanbelor.audit.transition.ParticipantObjectNameType;
import com.lanbelor.audit.transition.ParticipantObjectQueryType;
import com.lanbelor.audit.transition.builders.ParticipantObjectDescriptionTypeBuilder;
import com.lanbelor.audit.transition.builders.ParticipantObjectDetailTypeBuilder;
import com.lanbelor.audit.transition.builders.ParticipantObjectIDTypeCodeTypeBuilder;
import com.lanbelor.audit.transition.builders.ParticipantObjectIdentificationTypeBuilder;
import com.lanbelor.audit.transition.builders.ParticipantObjectNameTypeBuilder;
import com.lanbelor.audit.transition.builders.ParticipantObjectQueryTypeBuilder;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.apache.log4j.BasicConfigurator;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;
import org.opensaml.xml.Configuration;
import org.opensaml.xml.ConfigurationException;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.XMLObjectBuilderFactory;
import org.opensaml.xml.io.Marshaller;
import org.opensaml.xml.io.MarshallerFactory;
import org.opensaml.xml.io.MarshallingException;
import org.opensaml.xml.io.Unmarshaller;
import org.opensaml.xml.io.UnmarshallerFactory;
import org.opensaml.xml.io.UnmarshallingException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class ParticipantObjectIdentificationTypeTest {

	/**
	 * Runs once before any test of the class. BasicConfigurator gives log4j a console appender,
	 * and AuditLib.init is called before any test asks Configuration for a builder, marshaller or
	 * unmarshaller.
	 */
	@BeforeClass
	static public void initialize() throws ConfigurationException{
		BasicConfigurator.configure();
		/* initialize the library */
		AuditLib.init();
	}
	
	/**
	 * Each value set here must match what testUnmarshall asserts when it reads the same control
	 * file, so changing one value means changing the file and both tests.
	 */
	@Test
	public void testMarshall() throws TransformerFactoryConfigurationError, TransformerException, MarshallingException, IOException, SAXException, ParserConfigurationException{
		
		
		XMLObjectBuilderFactory bf = Configuration.getBuilderFactory();
		// getBuilder looks the builder up by element name. A null result still passes the cast,
		// which is why assertNotNull follows; a builder of another class would fail the cast with
		// ClassCastException.
		ParticipantObjectIdentificationTypeBuilder amtb = (ParticipantObjectIdentificationTypeBuilder) bf.getBuilder(ParticipantObjectIdentificationType.DEFAULT_ELEMENT_NAME);
		Assert.assertNotNull(amtb);
		
		// buildObject returns an empty object, and the setters below fill it before it is
		// marshalled.
		ParticipantObjectIdentificationType poit = amtb.buildObject();
		Assert.assertNotNull(poit);
		
		poit.setParticipantObjectID("myid");
		// testUnmarshall expects these three codes back as 4, 12 and 3, so the control file has to
		// carry them exactly as written here.
		poit.setParticipantObjectTypeCode(4);
		poit.setParticipantObjectTypeCodeRole(12);
		poit.setParticipantObjectDataLifeCycle(3);
		poit.setParticipantObjectSensitivity("VIP");
		
		ParticipantObjectIDTypeCodeTypeBuilder amtbaa = (ParticipantObjectIDTypeCodeTypeBuilder) bf.getBuilder(ParticipantObjectIDTypeCodeType.DEFAULT_ELEMENT_NAME);
		Assert.assertNotNull(amtbaa);
		
		ParticipantObjectIDTypeCodeType eventId = amtbaa.buildObject();
		Assert.assertNotNull(eventId);
		
		// The coded value is created with new rather than through the builder factory and is
		// handed to the ID type code as its value. testUnmarshall reads the same four strings back
		// through getValues.
		CodedValueType cvt = new CodedValueType();
		cvt.setCsd_code("ISO");
		cvt.setCodeSystemName("ISO Normative");
		cvt.setDisplayName("ISO Information for eHealth");
		cvt.setOriginalText("ISO characters");
		eventId.setValue(cvt);
		
		poit.setParticipantObjectIDTypeCode(eventId);
		
	
		
		// Only this test sets a participant object name. testMarshallAlternate puts a query in the
		// same place, and each test checks against its own control file.
		ParticipantObjectNameTypeBuilder amtbbb = (ParticipantObjectNameTypeBuilder) bf.getBuilder(ParticipantObjectNameType.DEFAULT_ELEMENT_NAME);
		Assert.assertNotNull(amtbbb);
		
		ParticipantObjectNameType desc = amtbbb.buildObject();
		Assert.assertNotNull(desc);
		
		// The text is set with setDescription but read back in testUnmarshall with getValue, so
		// both calls must carry the same string.
		desc.setDescription("This is very long description");
		
		poit.setParticipantObjectName(desc);
		
		
		// One builder serves both detail objects, and each call to buildObject returns a separate
		// instance.
		ParticipantObjectDetailTypeBuilder amtbgg = (ParticipantObjectDetailTypeBuilder) bf.getBuilder(ParticipantObjectDetailType.DEFAULT_ELEMENT_NAME);
		Assert.assertNotNull(amtbgg);
		
		ParticipantObjectDetailType att = amtbgg.buildObject();
		Assert.assertNotNull(att);
		
		// testUnmarshall compares these type and value strings as plain text, so they must appear
		// unchanged in the control file.
		att.setValue("ZXNhcGk=");
		att.setType("MASSI");
		
		ParticipantObjectDetailType attgg = amtbgg.buildObject();
		Assert.assertNotNull(attgg);
		
		attgg.setValue("Y29uYWQ=");
		attgg.setType("MASSI1");
		
		
		// Details are added as MASSI and then MASSI1. testUnmarshall checks that get(0) and get(1)
		// keep that order.
		ParticipantObjectDetailList podList = new ParticipantObjectDetailList();
		podList.add(att);
		podList.add(attgg);
		
		poit.setParticipantObjectDetailList(podList);
		
		
		ParticipantObjectDescriptionTypeBuilder amtbrr = (ParticipantObjectDescriptionTypeBuilder) bf.getBuilder(ParticipantObjectDescriptionType.DEFAULT_ELEMENT_NAME);
		Assert.assertNotNull(amtbrr);
		
		ParticipantObjectDescriptionType descrr = amtbrr.buildObject();
		Assert.assertNotNull(descrr);
		
		descrr.setDescription("This is very long description1");
		
		// The second description comes from the same builder as the first. The list below holds
		// them in the order description1, description2.
		ParticipantObjectDescriptionType descrr2 = amtbrr.buildObject();
		Assert.assertNotNull(descrr2);
		
		descrr2.setDescription("This is very long description2");
		
		// testUnmarshall expects a size of 2 and this same order.
		ParticipantObjectDescriptionList li4 = new ParticipantObjectDescriptionList();
		li4.add(descrr);
		li4.add(descrr2);
		
		poit.setParticipantObjectDescriptionList(li4);
		
		
		
		
		
		MarshallerFactory marshallerFactory = Configuration.getMarshallerFactory();
		Marshaller marshaller = marshallerFactory.getMarshaller(poit);
		// The marshaller is chosen for poit itself, and marshall turns poit into a DOM element.
		Element auditMessageElement = marshaller.marshall(poit);
		Assert.assertNotNull(auditMessageElement);
		// Prints the element's owner document to standard output. Only the call after it checks
		// the result.
		TestHelper.printDocument(auditMessageElement.getOwnerDocument(),
				System.out);
		
		// testUnmarshall and testRemarshall read the same control file.
		TestHelper.checkControlXML("test/testData/ParticipantObjectIdentificationTestXML.xml", auditMessageElement);
	}
	
	/**
	 * Builds the same object as testMarshall, except that a participant object query with the
	 * value Query replaces the name. The result is checked against the second control file.
	 */
	@Test
	public void testMarshallAlternate() throws TransformerFactoryConfigurationError, TransformerException, MarshallingException, IOException, SAXException, ParserConfigurationException{
		
		
		XMLObjectBuilderFactory bf = Configuration.getBuilderFactory();
		ParticipantObjectIdentificationTypeBuilder amtb = (ParticipantObjectIdentificationTypeBuilder) bf.getBuilder(ParticipantObjectIdentificationType.DEFAULT_ELEMENT_NAME);
		Assert.assertNotNull(amtb);
		
		ParticipantObjectIdentificationType poit = amtb.buildObject();
		Assert.assertNotNull(poit);
		
		poit.setParticipantObjectID("myid");
		poit.setParticipantObjectTypeCode(4);
		poit.setParticipantObjectTypeCodeRole(12);
		poit.setParticipantObjectDataLifeCycle(3);
		poit.setParticipantObjectSensitivity("VIP");
		
		ParticipantObjectIDTypeCodeTypeBuilder amtbaa = (ParticipantObjectIDTypeCodeTypeBuilder) bf.getBuilder(ParticipantObjectIDTypeCodeType.DEFAULT_ELEMENT_NAME);
		Assert.assertNotNull(amtbaa);
		
		ParticipantObjectIDTypeCodeType eventId = amtbaa.buildObject();
		Assert.assertNotNull(eventId);
		
		CodedValueType cvt = new CodedValueType();
		cvt.setCsd_code("ISO");
		cvt.setCodeSystemName("ISO Normative");
		cvt.setDisplayName("ISO Information for eHealth");
		cvt.setOriginalText("ISO characters");
		eventId.setValue(cvt);
		
		poit.setParticipantObjectIDTypeCode(eventId);
		
	
		
		ParticipantObjectQueryTypeBuilder amtbbb = (ParticipantObjectQueryTypeBuilder) bf.getBuilder(ParticipantObjectQueryType.DEFAULT_ELEMENT_NAME);
		Assert.assertNotNull(amtbbb);
		
		ParticipantObjectQueryType desc = amtbbb.buildObject();
		Assert.assertNotNull(desc);
		
		// testUnmarshallAlternate expects this value back as Query.
		desc.setValue("Query");
		
		poit.setParticipantObjectQuery(desc);
		
		
		ParticipantObjectDetailTypeBuilder amtbgg = (ParticipantObjectDetailTypeBuilder) bf.getBuilder(ParticipantObjectDetailType.DEFAULT_ELEMENT_NAME);
		Assert.assertNotNull(amtbgg);
		
		ParticipantObjectDetailType att = amtbgg.buildObject();
		Assert.assertNotNull(att);
		
		att.setValue("ZXNhcGk=");
		att.setType("MASSI");
		
		ParticipantObjectDetailType attgg = amtbgg.buildObject();
		Assert.assertNotNull(attgg);
		
		attgg.setValue("Y29uYWQ=");
		attgg.setType("MASSI1");
		
		
		ParticipantObjectDetailList podList = new ParticipantObjectDetailList();
		podList.add(att);
		podList.add(attgg);
		
		poit.setParticipantObjectDetailList(podList);
		
		
		ParticipantObjectDescriptionTypeBuilder amtbrr = (ParticipantObjectDescriptionTypeBuilder) bf.getBuilder(ParticipantObjectDescriptionType.DEFAULT_ELEMENT_NAME);
		Assert.assertNotNull(amtbrr);
		
		ParticipantObjectDescriptionType descrr = amtbrr.buildObject();
		Assert.assertNotNull(descrr);
		
		descrr.setDescription("This is very long description1");
		
		ParticipantObjectDescriptionType descrr2 = amtbrr.buildObject();
		Assert.assertNotNull(descrr2);
		
		descrr2.setDescription("This is very long description2");
		
		ParticipantObjectDescriptionList li4 = new ParticipantObjectDescriptionList();
		li4.add(descrr);
		li4.add(descrr2);
		
		poit.setParticipantObjectDescriptionList(li4);
		
		
		
		
		
		MarshallerFactory marshallerFactory = Configuration.getMarshallerFactory();
		Marshaller marshaller = marshallerFactory.getMarshaller(poit);
		Element auditMessageElement = marshaller.marshall(poit);
		Assert.assertNotNull(auditMessageElement);
		TestHelper.printDocument(auditMessageElement.getOwnerDocument(),
				System.out);
		
		// testUnmarshallAlternate reads this second control file back.
		TestHelper.checkControlXML("test/testData/ParticipantObjectIdentificationTestXML1.xml", auditMessageElement);
	}
	
	
	/**
	 * Parses the first control file, unmarshals its root element and checks each value that
	 * testMarshall set.
	 */
	@Test
	public void testUnmarshall() throws SAXException, IOException, ParserConfigurationException, UnmarshallingException{
		 Document document = TestHelper.readGenericFile("test/testData/ParticipantObjectIdentificationTestXML.xml");
		 
		 UnmarshallerFactory unmFactory = Configuration.getUnmarshallerFactory();
		 // The unmarshaller is chosen by the root element. The instanceof check below confirms
		 // that this root maps to ParticipantObjectIdentificationType.
		 Unmarshaller unm = unmFactory.getUnmarshaller(document.getDocumentElement());
		 
		 XMLObject obj = unm.unmarshall(document.getDocumentElement());
		 Assert.assertNotNull(obj);
		 Assert.assertTrue(obj instanceof ParticipantObjectIdentificationType);
		 
		 ParticipantObjectIdentificationType eii = (ParticipantObjectIdentificationType)obj;
		 Assert.assertNotNull(eii);
		 
		 // These are the values 3, myid, VIP, 4 and 12 that testMarshall sets.
		 Assert.assertEquals(3, eii.getParticipantObjectDataLifeCycle());
		 Assert.assertEquals("myid", eii.getParticipantObjectID());
		 Assert.assertEquals("VIP", eii.getParticipantObjectSensistity());
		 Assert.assertEquals(4, eii.getParticipantObjectTypeCode());
		 Assert.assertEquals(12, eii.getParticipantObjectTypeCodeRole());
		 
		 // getValues on the ID type code returns the coded value. Its four fields must match the
		 // strings that testMarshall set on it.
		 Assert.assertEquals("ISO Normative", eii.getParticipantObjectIDTypeCode().getValues().getCodeSystemName());
		 Assert.assertEquals("ISO", eii.getParticipantObjectIDTypeCode().getValues().getCsd_code());
		 Assert.assertEquals("ISO Information for eHealth", eii.getParticipantObjectIDTypeCode().getValues().getDisplayName());
		 Assert.assertEquals("ISO characters", eii.getParticipantObjectIDTypeCode().getValues().getOriginalText());
		 
		 Assert.assertEquals("This is very long description", eii.getParticipantObjectName().getValue());
		 
		 // A size of 2 shows that no detail was lost or doubled. Indexes 0 and 1 then pin the
		 // order MASSI, MASSI1.
		 Assert.assertEquals(2, eii.getParticipantObjectDetailList().getSize());
		 Assert.assertEquals("MASSI", eii.getParticipantObjectDetailList().get(0).getType());
		 Assert.assertEquals("ZXNhcGk=", eii.getParticipantObjectDetailList().get(0).getValue());
		 Assert.assertEquals("MASSI1", eii.getParticipantObjectDetailList().get(1).getType());
		 Assert.assertEquals("Y29uYWQ=", eii.getParticipantObjectDetailList().get(1).getValue());
		 
		 
		 Assert.assertEquals(2, eii.getParticipantObjectDescriptionList().getSize());
		 Assert.assertEquals("This is very long description1", eii.getParticipantObjectDescriptionList().get(0).getValue());
		 Assert.assertEquals("This is very long description2", eii.getParticipantObjectDescriptionList().get(1).getValue());
		 
		
		
	}
	
	/**
	 * Reads the second control file. The checks match testUnmarshall, except that a query value of
	 * Query replaces the name.
	 */
	@Test
	public void testUnmarshallAlternate() throws SAXException, IOException, ParserConfigurationException, UnmarshallingException{
		 Document document = TestHelper.readGenericFile("test/testData/ParticipantObjectIdentificationTestXML1.xml");
		 
		 UnmarshallerFactory unmFactory = Configuration.getUnmarshallerFactory();
		 Unmarshaller unm = unmFactory.getUnmarshaller(document.getDocumentElement());
		 
		 XMLObject obj = unm.unmarshall(document.getDocumentElement());
		 Assert.assertNotNull(obj);
		 Assert.assertTrue(obj instanceof ParticipantObjectIdentificationType);
		 
		 ParticipantObjectIdentificationType eii = (ParticipantObjectIdentificationType)obj;
		 Assert.assertNotNull(eii);
		 
		 Assert.assertEquals(3, eii.getParticipantObjectDataLifeCycle());
		 Assert.assertEquals("myid", eii.getParticipantObjectID());
		 Assert.assertEquals("VIP", eii.getParticipantObjectSensistity());
		 Assert.assertEquals(4, eii.getParticipantObjectTypeCode());
		 Assert.assertEquals(12, eii.getParticipantObjectTypeCodeRole());
		 
		 Assert.assertEquals("ISO Normative", eii.getParticipantObjectIDTypeCode().getValues().getCodeSystemName());
		 Assert.assertEquals("ISO", eii.getParticipantObjectIDTypeCode().getValues().getCsd_code());
		 Assert.assertEquals("ISO Information for eHealth", eii.getParticipantObjectIDTypeCode().getValues().getDisplayName());
		 Assert.assertEquals("ISO characters", eii.getParticipantObjectIDTypeCode().getValues().getOriginalText());
		 
		 Assert.assertEquals("Query", eii.getParticipantObjectQuery().getValue());
		 
		 Assert.assertEquals(2, eii.getParticipantObjectDetailList().getSize());
		 Assert.assertEquals("MASSI", eii.getParticipantObjectDetailList().get(0).getType());
		 Assert.assertEquals("ZXNhcGk=", eii.getParticipantObjectDetailList().get(0).getValue());
		 Assert.assertEquals("MASSI1", eii.getParticipantObjectDetailList().get(1).getType());
		 Assert.assertEquals("Y29uYWQ=", eii.getParticipantObjectDetailList().get(1).getValue());
		 
		 Assert.assertEquals(2, eii.getParticipantObjectDescriptionList().getSize());
		 Assert.assertEquals("This is very long description1", eii.getParticipantObjectDescriptionList().get(0).getValue());
		 Assert.assertEquals("This is very long description2", eii.getParticipantObjectDescriptionList().get(1).getValue());
		 
		
		
	}

	/**
	 * A participant object read from the control file and marshalled again from its objects gives
	 * the same XML: the details and descriptions read one by one are children too.
	 */
	@Test
	public void testRemarshall() throws Exception {
		// Uses the first control file, the same one that testMarshall and testUnmarshall use.
		TestHelper.checkRemarshalled("test/testData/ParticipantObjectIdentificationTestXML.xml");
	}

	/**
	 * The type code, its role and the data life cycle are optional; unset, each reads as 0.
	 */
	@Test
	public void testUnsetCodes() {
		// The object is built fresh and no setter is called, so each getter below returns the
		// default of its int code.
		ParticipantObjectIdentificationType poit = ((ParticipantObjectIdentificationTypeBuilder) Configuration.getBuilderFactory()
				.getBuilder(ParticipantObjectIdentificationType.DEFAULT_ELEMENT_NAME)).buildObject();
		Assert.assertEquals(0, poit.getParticipantObjectTypeCode());
		Assert.assertEquals(0, poit.getParticipantObjectTypeCodeRole());
		Assert.assertEquals(0, poit.getParticipantObjectDataLifeCycle());
	}
}
