/*
 * Round-trips one EventTypeCodeType carrying a single CodedValueType. testMarshall fills all four
 * coded-value fields, marshals the object and hands the element with a control file path to
 * TestHelper.checkControlXML. testUnmarshall parses that same file and checks each field
 * separately, so a field written under the wrong name shows up as a specific failure.
 */
package com.lanbelor.audit.transition.test;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanbelor.audit.AuditLib;
import com.lanbelor.audit.actors.TestHelper;
import com.lanbelor.audit.transition.CodedValueType;
import com.lanbelor.audit.transition.EventTypeCodeType;
import com.lanbelor.audit.transition.builders.EventTypeCodeTypeBuilder;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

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

/**
 * 
 * Testing class for EventTypeCodeType
 * 
 */
public class EventTypeCodeTypeTest {

	@BeforeClass
	public static void initialize() throws ConfigurationException {
		BasicConfigurator.configure();
		// Must run before the tests because the builder, marshaller and unmarshaller lookups all
		// go through OpenSAML's global Configuration.
		AuditLib.init();
	}

	@Test
	public void testMarshall() throws MarshallingException, IOException, TransformerException, SAXException, ParserConfigurationException {

		//Gets the builder of EventTypeCodeType
		XMLObjectBuilderFactory bf = Configuration.getBuilderFactory();
		// getBuilder answers null for an unregistered element name; the cast keeps it null and
		// assertNotNull reports it.
		EventTypeCodeTypeBuilder amtb = (EventTypeCodeTypeBuilder) bf
				.getBuilder(EventTypeCodeType.DEFAULT_ELEMENT_NAME);

		assertNotNull(amtb);

		//Creates EventTypeCodeType Object
		EventTypeCodeType eventId = amtb.buildObject();

		assertNotNull(eventId);

		//Builds CodeType
		CodedValueType cvt = new CodedValueType();
		// The four values are distinct, so a mix-up between, say, the code and the code system
		// name fails the matching assertion in testUnmarshall.
		cvt.setCsd_code("ISO");
		cvt.setCodeSystemName("ISO Normative");
		cvt.setDisplayName("ISO Information for eHealth");
		cvt.setOriginalText("ISO characters");

		//Assign Value to EventTypeCodeType Object
		eventId.setValue(cvt);

		MarshallerFactory marshallerFactory = Configuration.getMarshallerFactory();
		Marshaller marshaller = marshallerFactory.getMarshaller(eventId);
		// The marshaller is chosen from the global factory for this object, and marshall returns
		// the root element printed below.
		Element eventIdMessageElement = marshaller.marshall(eventId);

		assertNotNull(eventIdMessageElement);
		TestHelper.printDocument(eventIdMessageElement.getOwnerDocument(), System.out);

		// This path is shared with testUnmarshall; the object built here and the file content must
		// change together.
		TestHelper.checkControlXML("test/testData/EventTypeCodeTypeTestXML.xml", eventIdMessageElement);

	}

	@Test
	public void testUnmarshall() throws SAXException, IOException, ParserConfigurationException, UnmarshallingException {
		Document document = TestHelper.readGenericFile("test/testData/EventTypeCodeTypeTestXML.xml");
		UnmarshallerFactory unmFactory = Configuration.getUnmarshallerFactory();
		Unmarshaller unm = unmFactory.getUnmarshaller(document.getDocumentElement());
		XMLObject obj = unm.unmarshall(document.getDocumentElement());
		assertNotNull(obj);
		assertTrue(obj instanceof EventTypeCodeType);
		EventTypeCodeType type = (EventTypeCodeType) obj;
		// The value is set with setValue in testMarshall but read through getValues here.
		assertNotNull(type.getValues());
		// Each field is compared exactly, one assertion per field, so the failing field is named
		// by the failing line.
		Assert.assertEquals(type.getValues().getCsd_code(), "ISO");
		Assert.assertEquals(type.getValues().getCodeSystemName(), "ISO Normative");
		Assert.assertEquals(type.getValues().getDisplayName(), "ISO Information for eHealth");
		Assert.assertEquals(type.getValues().getOriginalText(), "ISO characters");

	}

}
