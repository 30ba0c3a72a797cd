/*
 * Checks that an event ID holding a four-part coded value marshals to the XML in a control file
 * and unmarshals from it with the same parts. testMarshall builds the element with a builder from
 * Configuration, attaches a CodedValueType and compares the marshalled element with the file,
 * while testUnmarshall parses the file and checks each part. The four strings that are set and
 * asserted must stay the same as in the control file.
 */
package com.lanbelor.audit.transition.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanbelor.audit.AuditLib;
import com.lanbelor.audit.actors.TestHelper;
import com.lanbelor.audit.transition.CodedValueType;
import com.lanbelor.audit.transition.EventIDType;
import com.lanbelor.audit.transition.builders.EventIDTypeBuilder;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.log4j.BasicConfigurator;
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

public class EventIDTypeTest {

    /**
     * Once per class: sets up console logging and calls AuditLib.init() before any builder or
     * marshaller is fetched.
     */
    @BeforeClass
    public static void initialize() throws ConfigurationException {
        BasicConfigurator.configure();
        AuditLib.init();
    }

    @Test
    public void testMarshall() throws MarshallingException, IOException, TransformerException, SAXException, ParserConfigurationException {
        XMLObjectBuilderFactory bf = Configuration.getBuilderFactory();

        // getBuilder gives null for an unregistered element name and the cast passes it on, so the
        // assertNotNull below is the check for a missing registration.
        EventIDTypeBuilder amtb = (EventIDTypeBuilder) bf.getBuilder(EventIDType.DEFAULT_ELEMENT_NAME);
        assertNotNull(amtb);

        EventIDType eventId = amtb.buildObject();

        assertNotNull(eventId);

        // The coded value is a plain object made with new, attached with setValue and read back
        // with getValues.
        CodedValueType cvt = new CodedValueType();
        cvt.setCsd_code("ISO");
        cvt.setCodeSystemName("ISO Normative");
        cvt.setDisplayName("ISO Information for eHealth");
        cvt.setOriginalText("ISO characters");
        eventId.setValue(cvt);

        MarshallerFactory marshallerFactory = Configuration.getMarshallerFactory();
        Marshaller marshaller = marshallerFactory.getMarshaller(eventId);

        Element eventIdMessageElement = marshaller.marshall(eventId);

        assertNotNull(eventIdMessageElement);

        // Prints only; checkControlXML decides pass or fail.
        TestHelper.printDocument(eventIdMessageElement.getOwnerDocument(), System.out);


        TestHelper.checkControlXML("test/testData/EventIDTypeTestXML.xml", eventIdMessageElement);
    }

    @Test
    public void testUnmarshall() throws SAXException, IOException, ParserConfigurationException, UnmarshallingException {
        // Same control file that testMarshall compares against.
        Document document = TestHelper.readGenericFile("test/testData/EventIDTypeTestXML.xml");

        UnmarshallerFactory unmFactory = Configuration.getUnmarshallerFactory();

        Unmarshaller unm = unmFactory.getUnmarshaller(document.getDocumentElement());
        XMLObject obj = unm.unmarshall(document.getDocumentElement());

        assertNotNull(obj);
        assertTrue(obj instanceof EventIDType);
        EventIDType type = (EventIDType) obj;

        // getValues must be non-null before the four parts (code, system name, display name and
        // original text) are compared one by one against the strings set in testMarshall.
        assertNotNull(type.getValues());
        assertEquals(type.getValues().getCsd_code(), "ISO");
        assertEquals(type.getValues().getCodeSystemName(), "ISO Normative");
        assertEquals(type.getValues().getDisplayName(), "ISO Information for eHealth");
        assertEquals(type.getValues().getOriginalText(), "ISO characters");
    }
}
