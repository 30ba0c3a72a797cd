/*
 * Round-trips a participant object name on its own. testMarshall gets the builder from
 * Configuration, sets the text and hands the marshalled element to TestHelper with a control file.
 * testUnmarshall reads that file back and checks the same text. The text is set with
 * setDescription and read with getValue, so those two calls must agree for both tests to pass.
 * AuditLib.init runs once in the class setup, before any factory is used.
 */
package com.lanbelor.audit.transition.test;

import com.lanbelor.audit.AuditLib;
import com.lanbelor.audit.actors.TestHelper;
import com.lanbelor.audit.transition.ParticipantObjectNameType;
import com.lanbelor.audit.transition.builders.ParticipantObjectNameTypeBuilder;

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

public class ParticipantObjectNameTypeTest {
	/**
	 * Runs once before the tests. It sets up console logging and calls AuditLib.init before any
	 * factory lookup.
	 */
	@BeforeClass
	static public void initialize() throws ConfigurationException{
		BasicConfigurator.configure();
		/* initialize the library */
		AuditLib.init();
	}
	
	@Test
	public void testMarshall() throws MarshallingException, IOException, TransformerException, SAXException, ParserConfigurationException{
		
		XMLObjectBuilderFactory bf = Configuration.getBuilderFactory();
		// A null builder would pass the cast, so assertNotNull catches an element name that has no
		// builder.
		ParticipantObjectNameTypeBuilder amtb = (ParticipantObjectNameTypeBuilder) bf.getBuilder(ParticipantObjectNameType.DEFAULT_ELEMENT_NAME);
		Assert.assertNotNull(amtb);
		
		ParticipantObjectNameType desc = amtb.buildObject();
		Assert.assertNotNull(desc);
		
		desc.setDescription("This is very long description");
		
		// The marshaller is looked up for the name object itself.
		MarshallerFactory marshallerFactory = Configuration.getMarshallerFactory();
		Marshaller marshaller = marshallerFactory.getMarshaller(desc);
		Element eventIdMessageElement = marshaller
				.marshall(desc);
		Assert.assertNotNull(eventIdMessageElement);
		TestHelper.printDocument(eventIdMessageElement.getOwnerDocument(),
				System.out);
		
		// testUnmarshall reads the same control file, so this text and that file must stay in
		// step.
		TestHelper.checkControlXML("test/testData/ParticipantObjectNameTypeTestXML.xml", eventIdMessageElement);
		
	
	}
	
	@Test
	public void testUnmarshall() throws SAXException, IOException, ParserConfigurationException, UnmarshallingException{
		// Parses the control file written for testMarshall and unmarshals its root element.
		Document document = TestHelper.readGenericFile("test/testData/ParticipantObjectNameTypeTestXML.xml");
		 
		 UnmarshallerFactory unmFactory = Configuration.getUnmarshallerFactory();
		 Unmarshaller unm = unmFactory.getUnmarshaller(document.getDocumentElement());
		 
		 XMLObject obj = unm.unmarshall(document.getDocumentElement());
		 Assert.assertNotNull(obj);
		 Assert.assertTrue(obj instanceof ParticipantObjectNameType);
		 
		 ParticipantObjectNameType type = (ParticipantObjectNameType)obj;
		 
		 // The value must be the exact text that testMarshall passes to setDescription.
		 Assert.assertNotNull(type.getValue());
		 Assert.assertEquals(type.getValue(), "This is very long description");
		
	}
	
}
