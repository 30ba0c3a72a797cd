/*
 * Checks that a single audit source type code, which carries only a text value, marshals to the
 * XML in a control file and unmarshals from that file with the same value. testMarshall builds it
 * through Configuration's builder factory and compares the element with the file, while
 * testUnmarshall parses the file and reads the value back. The string set in one test and asserted
 * in the other must match the control file.
 */
package com.lanbelor.audit.transition.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanbelor.audit.AuditLib;
import com.lanbelor.audit.actors.TestHelper;
import com.lanbelor.audit.transition.AuditSourceTypeCodeType;
import com.lanbelor.audit.transition.builders.AuditSourceTypeCodeTypeBuilder;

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

public class AuditSourceTypeCodeTypeTest {

    /**
     * Runs once per class: sets up console logging and calls AuditLib.init() before any
     * Configuration lookup.
     */
    @BeforeClass
    public static void initialize() throws ConfigurationException {
        BasicConfigurator.configure();
        AuditLib.init();
    }

    @Test
    public void testMarshall() throws MarshallingException, IOException, TransformerException, SAXException, ParserConfigurationException {
        XMLObjectBuilderFactory bf = Configuration.getBuilderFactory();

        // An unregistered element name yields a null builder that the cast lets through, so
        // assertNotNull reports it before buildObject is called.
        AuditSourceTypeCodeTypeBuilder amtb = (AuditSourceTypeCodeTypeBuilder) bf.getBuilder(AuditSourceTypeCodeType.DEFAULT_ELEMENT_NAME);
        assertNotNull(amtb);

        AuditSourceTypeCodeType desc = amtb.buildObject();

        assertNotNull(desc);

        desc.setValue("AUDIT_SOURCE_TYPE_CODE");

        MarshallerFactory marshallerFactory = Configuration.getMarshallerFactory();
        Marshaller marshaller = marshallerFactory.getMarshaller(desc);

        Element eventIdMessageElement = marshaller.marshall(desc);

        assertNotNull(eventIdMessageElement);

        // Prints for inspection; checkControlXML gives the verdict.
        TestHelper.printDocument(eventIdMessageElement.getOwnerDocument(), System.out);


        TestHelper.checkControlXML("test/testData/AuditSourceTypeCodeTypeTestXML.xml", eventIdMessageElement);
    }

    @Test
    public void testUnmarshall() throws SAXException, IOException, ParserConfigurationException, UnmarshallingException {
        // Reads the same control file used for the comparison above.
        Document document = TestHelper.readGenericFile("test/testData/AuditSourceTypeCodeTypeTestXML.xml");

        UnmarshallerFactory unmFactory = Configuration.getUnmarshallerFactory();

        Unmarshaller unm = unmFactory.getUnmarshaller(document.getDocumentElement());
        XMLObject obj = unm.unmarshall(document.getDocumentElement());

        assertNotNull(obj);
        // Confirms the root element was unmarshalled into the expected type before the cast.
        assertTrue(obj instanceof AuditSourceTypeCodeType);
        AuditSourceTypeCodeType type = (AuditSourceTypeCodeType) obj;

        // The value must be present and equal to the exact string set in testMarshall.
        assertNotNull(type.getValue());
        assertEquals(type.getValue(), "AUDIT_SOURCE_TYPE_CODE");
    }
}
