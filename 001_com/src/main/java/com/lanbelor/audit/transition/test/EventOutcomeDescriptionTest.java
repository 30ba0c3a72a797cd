/*
 * Round-trips an EventOutcomeDescriptionType holding only a description string. testMarshall
 * builds it through the registered builder, marshals it and hands the element with a control file
 * path to TestHelper.checkControlXML; testUnmarshall parses the same file and expects the same
 * string back.
 */
package com.lanbelor.audit.transition.test;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanbelor.audit.AuditLib;
import com.lanbelor.audit.actors.TestHelper;
import com.lanbelor.audit.transition.EventOutcomeDescriptionType;
import com.lanbelor.audit.transition.builders.EventOutcomeDescriptionTypeBuilder;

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
 * Testing class for EventOutcomeDescriptionType
 */
public class EventOutcomeDescriptionTest {

    @BeforeClass
    public static void initialize() throws ConfigurationException {
        BasicConfigurator.configure();
        // Runs once before both tests so the lookups in OpenSAML's global Configuration below find
        // what this setup places there.
        AuditLib.init();
    }

    @Test
    public void testMarshall() throws MarshallingException, IOException, TransformerException, SAXException, ParserConfigurationException {

        //Gets the builder of EventOutcomeDescriptionType
        XMLObjectBuilderFactory bf = Configuration.getBuilderFactory();
        // A missing builder registration gives null here, which the following assertNotNull
        // reports.
        EventOutcomeDescriptionTypeBuilder amtb = (EventOutcomeDescriptionTypeBuilder) bf.getBuilder(EventOutcomeDescriptionType.DEFAULT_ELEMENT_NAME);

        assertNotNull(amtb);

        //Creates EventOutcomeDescriptionType Object
        EventOutcomeDescriptionType  desc = amtb.buildObject();

        assertNotNull(desc);

        // The text is written with setDescription and read back in testUnmarshall through
        // getValue, so both accessors must refer to the same content.
        desc.setDescription("This is very long description");

        MarshallerFactory marshallerFactory = Configuration.getMarshallerFactory();
        Marshaller marshaller = marshallerFactory.getMarshaller(desc);
        // marshall turns the object into a DOM element whose owner document is printed next for
        // inspection only.
        Element eventIdMessageElement = marshaller.marshall(desc);

        assertNotNull(eventIdMessageElement);
        TestHelper.printDocument(eventIdMessageElement.getOwnerDocument(), System.out);

        // The same control file is parsed by testUnmarshall, so editing the description here means
        // editing the file too.
        TestHelper.checkControlXML("test/testData/EventOutcomeDescriptionTestXML.xml", eventIdMessageElement);

    }

    @Test
    public void testUnmarshall() throws SAXException, IOException, ParserConfigurationException, UnmarshallingException {
        Document document = TestHelper.readGenericFile("test/testData/EventOutcomeDescriptionTestXML.xml");
        UnmarshallerFactory unmFactory = Configuration.getUnmarshallerFactory();
        Unmarshaller unm = unmFactory.getUnmarshaller(document.getDocumentElement());
        XMLObject obj = unm.unmarshall(document.getDocumentElement());
        assertNotNull(obj);
        assertTrue(obj instanceof EventOutcomeDescriptionType);
        EventOutcomeDescriptionType type = (EventOutcomeDescriptionType) obj;
        assertNotNull(type.getValue());
        // An exact string match: any trimming or whitespace change on either side makes this fail.
        Assert.assertEquals(type.getValue(), "This is very long description");
    }


}
