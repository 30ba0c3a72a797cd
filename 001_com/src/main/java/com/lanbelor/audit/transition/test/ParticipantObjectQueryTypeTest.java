/*
 * Round-trips a participant object query on its own. testMarshall gets the builder from
 * Configuration, sets a value and hands the marshalled element to TestHelper with a control file.
 * testUnmarshall reads that file back and checks that getValue returns the same string. The value
 * is compared as plain text in both directions. AuditLib.init runs once in the class setup, before
 * any factory is used.
 */
package com.lanbelor.audit.transition.test;

import com.lanbelor.audit.AuditLib;
import com.lanbelor.audit.actors.TestHelper;
import com.lanbelor.audit.transition.ParticipantObjectQueryType;
import com.lanbelor.audit.transition.builders.ParticipantObjectQueryTypeBuilder;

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

public class ParticipantObjectQueryTypeTest {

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
		ParticipantObjectQueryTypeBuilder amtb = (ParticipantObjectQueryTypeBuilder) bf.getBuilder(ParticipantObjectQueryType.DEFAULT_ELEMENT_NAME);
		Assert.assertNotNull(amtb);
		
		ParticipantObjectQueryType desc = amtb.buildObject();
		Assert.assertNotNull(desc);
		
		// testUnmarshall expects this exact string back, unchanged.
		desc.setValue("ZXNhcGk=");
		
		MarshallerFactory marshallerFactory = Configuration.getMarshallerFactory();
		Marshaller marshaller = marshallerFactory.getMarshaller(desc);
		Element eventIdMessageElement = marshaller
				.marshall(desc);
		Assert.assertNotNull(eventIdMessageElement);
		TestHelper.printDocument(eventIdMessageElement.getOwnerDocument(),
				System.out);
		
		// testUnmarshall reads the same control file, so this value and that file must stay in
		// step.
		TestHelper.checkControlXML("test/testData/ParticipantObjectQueryTypeTestXML.xml", eventIdMessageElement);
		
	
	}
	
	@Test
	public void testUnmarshall() throws SAXException, IOException, ParserConfigurationException, UnmarshallingException{
		// Parses the control file used by testMarshall and unmarshals its root element.
		Document document = TestHelper.readGenericFile("test/testData/ParticipantObjectQueryTypeTestXML.xml");
		 
		 UnmarshallerFactory unmFactory = Configuration.getUnmarshallerFactory();
		 Unmarshaller unm = unmFactory.getUnmarshaller(document.getDocumentElement());
		 
		 XMLObject obj = unm.unmarshall(document.getDocumentElement());
		 Assert.assertNotNull(obj);
		 // Confirms that the root element maps to ParticipantObjectQueryType before the cast
		 // below.
		 Assert.assertTrue(obj instanceof ParticipantObjectQueryType);
		 
		 ParticipantObjectQueryType type = (ParticipantObjectQueryType)obj;
		 
		 Assert.assertNotNull(type.getValue());
		 Assert.assertEquals(type.getValue(), "ZXNhcGk=");
		
	}
	
}
