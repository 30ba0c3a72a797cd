/*
 * Checks that RoleIdCodeType survives both directions of OpenSAML XML conversion. One test builds
 * the object through its registered builder, gives it a CodedValueType, marshals it and compares
 * the result with a control file. The other test unmarshals that same control file and asserts
 * that the four coded values come back unchanged. initialize must run first so that logging and
 * the library are set up before the static factories are used.
 */
package com.lanbelor.audit.transition.test;

import com.lanbelor.audit.AuditLib;
import com.lanbelor.audit.actors.TestHelper;
import com.lanbelor.audit.transition.CodedValueType;
import com.lanbelor.audit.transition.RoleIdCodeType;
import com.lanbelor.audit.transition.builders.RoleIdCodeTypeBuilder;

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

public class RoleIdCodeTypeTest {

    @BeforeClass
    public static void initialize() throws ConfigurationException {
        // @BeforeClass makes this run a single time for the class, before both tests, which read
        // the global OpenSAML factories.
        BasicConfigurator.configure();
        AuditLib.init();
    }

    @Test
    public void testMarshall() throws MarshallingException, IOException, TransformerException, SAXException, ParserConfigurationException {
        XMLObjectBuilderFactory bf = Configuration.getBuilderFactory();
        // The builder is looked up by the element name the type declares; a missing registration
        // yields null for the assertion, and a builder of another class fails the cast.
        RoleIdCodeTypeBuilder amtb = (RoleIdCodeTypeBuilder) bf.getBuilder(RoleIdCodeType.DEFAULT_ELEMENT_NAME);
        assertNotNull(amtb);
        RoleIdCodeType eventId = amtb.buildObject();
        assertNotNull(eventId);

        // The "RIC ISO" values must stay in step with RoleIdCodeTypeXML.xml and with the
        // assertions in testUnmarshall.
        CodedValueType cvt = new CodedValueType();
        cvt.setCsd_code("RIC ISO");
        cvt.setCodeSystemName("RIC ISO Normative");
        cvt.setDisplayName("RIC ISO Information for eHealth");
        cvt.setOriginalText("RIC ISO characters");
        eventId.setValue(cvt);

        MarshallerFactory marshallerFactory = Configuration.getMarshallerFactory();
        Marshaller marshaller = marshallerFactory.getMarshaller(eventId);
        // marshall returns the root element of a DOM owner document, and that document is what
        // gets printed next.
        Element eventIdMessageElement = marshaller.marshall(eventId);
        assertNotNull(eventIdMessageElement);
        TestHelper.printDocument(eventIdMessageElement.getOwnerDocument(), System.out);
        // now check with the control instance
        TestHelper.checkControlXML("test/testData/RoleIdCodeTypeXML.xml", eventIdMessageElement);
    }

    @Test
    public void testUnmarshall() throws SAXException, IOException, ParserConfigurationException, UnmarshallingException {

        Document document = TestHelper.readGenericFile("test/testData/RoleIdCodeTypeXML.xml");
        UnmarshallerFactory unmFactory = Configuration.getUnmarshallerFactory();
        Unmarshaller unm = unmFactory.getUnmarshaller(document.getDocumentElement());
        // OpenSAML picks the unmarshaller from the root element, so the instanceof assertion
        // confirms that the file maps to RoleIdCodeType.
        XMLObject obj = unm.unmarshall(document.getDocumentElement());
        assertNotNull(obj);
        assertTrue(obj instanceof RoleIdCodeType);
        RoleIdCodeType type = (RoleIdCodeType) obj;
        assertNotNull(type.getValues());
        assertEquals(type.getValues().getCsd_code(), "RIC ISO");
        assertEquals(type.getValues().getCodeSystemName(), "RIC ISO Normative");
        assertEquals(type.getValues().getDisplayName(), "RIC ISO Information for eHealth");
        assertEquals(type.getValues().getOriginalText(), "RIC ISO characters");
    }
}
