/*
 * Checks that an audit source identification, with its attributes, its own coded value and a list
 * of source type codes, marshals to match a control file and unmarshals from that file with the
 * same values. testMarshall builds the object through Configuration's builder factory and compares
 * the marshalled element with the file, while testUnmarshall parses the file and checks each
 * field. The two tests share only the control file and the setup in initialize, so the values set
 * in one and asserted in the other must stay identical.
 */
package com.lanbelor.audit.transition.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanbelor.audit.AuditLib;
import com.lanbelor.audit.actors.TestHelper;
import com.lanbelor.audit.transition.AuditSourceIdentificationType;
import com.lanbelor.audit.transition.AuditSourceTypeCodeList;
import com.lanbelor.audit.transition.AuditSourceTypeCodeType;
import com.lanbelor.audit.transition.OtherCodedValueType;
import com.lanbelor.audit.transition.builders.AuditSourceIdentificationTypeBuilder;
import com.lanbelor.audit.transition.builders.AuditSourceTypeCodeTypeBuilder;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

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

public class AuditSourceIdentificationTypeTest {

    /**
     * Sets up console logging and calls AuditLib.init() once before the tests, which look up
     * builders, marshallers and unmarshallers from Configuration.
     */
    @BeforeClass
    public static void initialize() throws ConfigurationException {
        BasicConfigurator.configure();
        AuditLib.init();
    }

    @Test
    public void testMarshall() throws TransformerFactoryConfigurationError, TransformerException, MarshallingException, IOException, SAXException, ParserConfigurationException {
        XMLObjectBuilderFactory bf = Configuration.getBuilderFactory();

        // A null builder from an unregistered element name passes the cast, so the assertNotNull
        // below is where a missing registration shows up.
        AuditSourceIdentificationTypeBuilder amtb = (AuditSourceIdentificationTypeBuilder) bf.getBuilder(AuditSourceIdentificationType.DEFAULT_ELEMENT_NAME);
        assertNotNull(amtb);

        AuditSourceIdentificationType auditIdentification = amtb.buildObject();

        assertNotNull(auditIdentification);

        // Set properties
        auditIdentification.setAuditEnterpriseSiteId("AuditENTID");
        auditIdentification.setAuditSourceId("AuditSourceIDD");
        // OtherCodedValueType is filled with setCode, unlike CodedValueType's setCsd_code, and is
        // read back through getValues().getCode().
        OtherCodedValueType cvt1 = new OtherCodedValueType();
        cvt1.setCode("ASID1");
        cvt1.setCodeSystemName("ASID2");
        cvt1.setDisplayName("ASID3");
        cvt1.setOriginalText("ASID4");
        auditIdentification.setValue(cvt1);

        //
        // Build AuditSourceTypeCodeList
        //
        AuditSourceTypeCodeTypeBuilder etctd = (AuditSourceTypeCodeTypeBuilder) bf.getBuilder(AuditSourceTypeCodeType.DEFAULT_ELEMENT_NAME);

        // The builder is called twice for two list entries; testUnmarshall expects "ASIDVALUE1" at
        // index 0 and "ASIDVALUE2" at index 1, so the order of the adds must be kept.
        AuditSourceTypeCodeType etctdCodeType = etctd.buildObject();

        etctdCodeType.setValue("ASIDVALUE1");

        AuditSourceTypeCodeType etctdCodeType1 = etctd.buildObject();

        etctdCodeType1.setValue("ASIDVALUE2");

        AuditSourceTypeCodeList aslist = new AuditSourceTypeCodeList();
        aslist.add(etctdCodeType);
        aslist.add(etctdCodeType1);

        auditIdentification.setAuditSourceTypeCodeList(aslist);

        MarshallerFactory marshallerFactory = Configuration.getMarshallerFactory();
        Marshaller marshaller = marshallerFactory.getMarshaller(auditIdentification);

        Element auditMessageElement = marshaller.marshall(auditIdentification);

        assertNotNull(auditMessageElement);

        // Only prints the XML; checkControlXML decides the result.
        TestHelper.printDocument(auditMessageElement.getOwnerDocument(), System.out);


        TestHelper.checkControlXML("test/testData/AuditSourceIdentificationTestXML.xml", auditMessageElement);
    }

    @Test
    public void testUnmarshall() throws SAXException, IOException, ParserConfigurationException, UnmarshallingException {
        // Parses the control file that testMarshall compares against.
        Document document = TestHelper.readGenericFile("test/testData/AuditSourceIdentificationTestXML.xml");

        UnmarshallerFactory unmFactory = Configuration.getUnmarshallerFactory();

        Unmarshaller unm = unmFactory.getUnmarshaller(document.getDocumentElement());
        XMLObject obj = unm.unmarshall(document.getDocumentElement());

        assertNotNull(obj);
        // The unmarshaller is picked from the root element; this check confirms the result type
        // before the cast.
        assertTrue(obj instanceof AuditSourceIdentificationType);
        AuditSourceIdentificationType eii = (AuditSourceIdentificationType) obj;

        assertEquals("AuditENTID", eii.getAuditEnterpriseSiteId());
        assertEquals("AuditSourceIDD", eii.getAuditSourceId());
        assertEquals("ASID1", eii.getValues().getCode());
        assertEquals("ASID2", eii.getValues().getCodeSystemName());
        assertEquals("ASID3", eii.getValues().getDisplayName());
        assertEquals("ASID4", eii.getValues().getOriginalText());

        // A size of exactly 2 guards the two index reads below and rules out extra entries.
        assertEquals(2, eii.getAuditSourceTypeCodeList().getSize());

        assertEquals("ASIDVALUE1", eii.getAuditSourceTypeCodeList().get(0).getValue());
        assertEquals("ASIDVALUE2", eii.getAuditSourceTypeCodeList().get(1).getValue());

    }
}
