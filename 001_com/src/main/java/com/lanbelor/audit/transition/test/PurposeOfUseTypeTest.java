/*
 * Round-trips a PurposeOfUseType through the OpenSAML configuration. testMarshall gets the builder
 * registered for the type's default element name, fills it with a CodedValueType, marshals it to a
 * DOM element and compares that element with a control XML file. testUnmarshall reads the same
 * file back and checks the four coded values. Both directions share that one file as their
 * expected form, and both rely on initialize having run first.
 */
package com.lanbelor.audit.transition.test;

import com.lanbelor.audit.AuditLib;
import com.lanbelor.audit.actors.TestHelper;
import com.lanbelor.audit.transition.CodedValueType;
import com.lanbelor.audit.transition.PurposeOfUseType;
import com.lanbelor.audit.transition.builders.PurposeOfUseBuilder;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class PurposeOfUseTypeTest {

    @BeforeClass
    public static void initialize() throws ConfigurationException {
        // Runs once before any test in this class; the builder, marshaller and unmarshaller
        // factories used below are static OpenSAML Configuration state, so every lookup depends on
        // this setup.
        BasicConfigurator.configure();
        AuditLib.init();
    }

    @Test
    public void testMarshall() throws MarshallingException, IOException, TransformerException, SAXException, ParserConfigurationException {
        XMLObjectBuilderFactory bf = Configuration.getBuilderFactory();
        // getBuilder returns null when nothing is registered for the name, which the assertion
        // below catches; a builder of some other class would instead fail this cast.
        PurposeOfUseBuilder amtb = (PurposeOfUseBuilder) bf.getBuilder(PurposeOfUseType.DEFAULT_ELEMENT_NAME);
        assertNotNull(amtb);
        PurposeOfUseType eventId = amtb.buildObject();
        assertNotNull(eventId);

        // These four strings must match both the control file and the expected values in
        // testUnmarshall, so changing one means changing all three places.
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
        // Printing only helps a reader inspect the output; pass or fail comes from the control
        // comparison below.
        TestHelper.printDocument(eventIdMessageElement.getOwnerDocument(), System.out);
        // now check with the control instance
        TestHelper.checkControlXML("test/testData/PurposeOfUseTypeTestXML.xml", eventIdMessageElement);
    }

    @Test
    public void testUnmarshall() throws SAXException, IOException, ParserConfigurationException, UnmarshallingException {

        Document document = TestHelper.readGenericFile("test/testData/PurposeOfUseTypeTestXML.xml");
        UnmarshallerFactory unmFactory = Configuration.getUnmarshallerFactory();
        // The unmarshaller is chosen from the root element itself, so the file's content decides
        // which class comes back, hence the instanceof check before the cast.
        Unmarshaller unm = unmFactory.getUnmarshaller(document.getDocumentElement());
        XMLObject obj = unm.unmarshall(document.getDocumentElement());
        assertNotNull(obj);
        assertTrue(obj instanceof PurposeOfUseType);
        PurposeOfUseType type = (PurposeOfUseType) obj;
        assertNotNull(type.getValues());
        assertEquals(type.getValues().getCsd_code(), "ISO");
        assertEquals(type.getValues().getCodeSystemName(), "ISO Normative");
        assertEquals(type.getValues().getDisplayName(), "ISO Information for eHealth");
        assertEquals(type.getValues().getOriginalText(), "ISO characters");
    }
}
