/*
 * Checks that an active participant, with its role codes and media identifier, survives conversion
 * to XML and back. testMarshall assembles the object tree through builders from Configuration's
 * builder factory, marshals it and compares the element with a control file. testUnmarshall reads
 * that same control file and checks every field, and testRemarshall reads it and marshals it
 * again. The three tests share only the control file and the library setup in initialize, so the
 * values set in testMarshall, the file's contents and the values asserted in testUnmarshall must
 * all be kept in step.
 */
package com.lanbelor.audit.transition.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanbelor.audit.AuditLib;
import com.lanbelor.audit.actors.TestHelper;
import com.lanbelor.audit.transition.ActiveParticipantType;
import com.lanbelor.audit.transition.CodedValueType;
import com.lanbelor.audit.transition.MediaIdentifierType;
import com.lanbelor.audit.transition.MediaTypeList;
import com.lanbelor.audit.transition.MediaTypeType;
import com.lanbelor.audit.transition.NetworkAccessPointTypeCodes;
import com.lanbelor.audit.transition.RoleIdCodeList;
import com.lanbelor.audit.transition.RoleIdCodeType;
import com.lanbelor.audit.transition.builders.ActiveParticipantTypeBuilder;
import com.lanbelor.audit.transition.builders.MediaIdentifierTypeBuilder;
import com.lanbelor.audit.transition.builders.MediaTypeTypeBuilder;
import com.lanbelor.audit.transition.builders.RoleIdCodeTypeBuilder;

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

public class ActiveParticipantTypeTest {

    /**
     * Runs once before this class's tests: log4j's BasicConfigurator attaches a console appender
     * to the root logger, and AuditLib.init() is called before any builder, marshaller or
     * unmarshaller is looked up from Configuration, as every test here does.
     */
    @BeforeClass
    public static void initialize() throws ConfigurationException {
        BasicConfigurator.configure();
        AuditLib.init();
    }

    @Test
    public void testMarshall() throws TransformerFactoryConfigurationError, TransformerException, MarshallingException, IOException, SAXException, ParserConfigurationException {
        XMLObjectBuilderFactory bf = Configuration.getBuilderFactory();
        
        // getBuilder returns null when nothing is registered for the element name, and the cast
        // lets null through, so the assertNotNull below is what reports a missing registration.
        ActiveParticipantTypeBuilder amtb = (ActiveParticipantTypeBuilder) bf.getBuilder(ActiveParticipantType.DEFAULT_ELEMENT_NAME);
        assertNotNull(amtb);

        ActiveParticipantType att = amtb.buildObject();

        assertNotNull(att);

        // Set properties
        att.setUserId("Tester");
        att.setAlternativeUserId("Tester Alt");
        att.setUserName("Tester UserName");
        att.setUserIsRequestor(true);
        att.setNetworkAccessPointId("127.0.0.1");
        // testUnmarshall expects 2 for this field from the control file, so the code marshalled
        // here, the file and that assertion have to agree.
        att.setNetworkAccessTypeCode(NetworkAccessPointTypeCodes.IP_ADDRESS);
            
        //
        // Build RoleIDlist
        //
        RoleIdCodeTypeBuilder ricb = (RoleIdCodeTypeBuilder) bf.getBuilder(RoleIdCodeType.DEFAULT_ELEMENT_NAME);

        RoleIdCodeType roleid = ricb.buildObject();
        assertNotNull(roleid);

        // CodedValueType is made with new rather than with a builder: it is a value holder handed
        // to the role element through setValue and read back through getValues.
        CodedValueType cvt = new CodedValueType();
        cvt.setCsd_code("RIC ISO");
        cvt.setCodeSystemName("RIC ISO Normative");
        cvt.setDisplayName("RIC ISO Information for eHealth");
        cvt.setOriginalText("RIC ISO characters");
        roleid.setValue(cvt);
            
        RoleIdCodeType roleid2 = ricb.buildObject();
        assertNotNull(roleid2);

        CodedValueType cvt2 = new CodedValueType();
        cvt2.setCsd_code("RIC1 ISO");
        cvt2.setCodeSystemName("RIC1 ISO Normative");
        cvt2.setDisplayName("RIC1 ISO Information for eHealth");
        cvt2.setOriginalText("RIC1 ISO characters");
        roleid2.setValue(cvt2);

        // Order matters: testUnmarshall expects the role added first ("RIC ISO") at index 0 and
        // the second ("RIC1 ISO") at index 1.
        RoleIdCodeList ricl = new RoleIdCodeList();
        ricl.add(roleid);
        ricl.add(roleid2);

        att.setRoleIdCodeList(ricl);

        // Build media identifier element
        MediaIdentifierTypeBuilder amtb3 = (MediaIdentifierTypeBuilder) bf.getBuilder(MediaIdentifierType.DEFAULT_ELEMENT_NAME);
        assertNotNull(amtb3);

        MediaIdentifierType mediaIdentifier = amtb3.buildObject();

        assertNotNull(mediaIdentifier);

        // The media identifier holds its coded values through a MediaTypeList of MediaTypeType
        // elements rather than directly; one entry is added here, and testUnmarshall reads it back
        // at index 0.
        MediaTypeTypeBuilder etctd = (MediaTypeTypeBuilder) bf.getBuilder(MediaTypeType.DEFAULT_ELEMENT_NAME);

        MediaTypeType etctdCodeType = etctd.buildObject();

        CodedValueType cvt4 = new CodedValueType();
        cvt4.setCsd_code("MT 1");
        cvt4.setCodeSystemName("MT 2");
        cvt4.setDisplayName("MT 3");
        cvt4.setOriginalText("MT 4");

        etctdCodeType.setValue(cvt4);

        MediaTypeList etcList = new MediaTypeList();
        etcList.add(etctdCodeType);
        mediaIdentifier.setMediaTypes(etcList);

        att.setMediaIdentifier(mediaIdentifier);

        // The marshaller is taken from the global factory for att, and marshalling builds a DOM
        // element for the participant together with the children set above.
        MarshallerFactory marshallerFactory = Configuration.getMarshallerFactory();
        Marshaller marshaller = marshallerFactory.getMarshaller(att);

        Element auditMessageElement = marshaller.marshall(att);

        assertNotNull(auditMessageElement);
        
        // Printing only shows the XML for inspection; the pass or fail comes from checkControlXML
        // against the control file.
        TestHelper.printDocument(auditMessageElement.getOwnerDocument(), System.out);
        
      
	TestHelper.checkControlXML("test/testData/ActiveParticipantTypeTestXML.xml", auditMessageElement);
    }

    @Test
    public void testUnmarshall() throws SAXException, IOException, ParserConfigurationException, UnmarshallingException {
        // Reads the same control file that testMarshall compares against, so this test starts from
        // the XML that marshalling should produce.
        Document document = TestHelper.readGenericFile("test/testData/ActiveParticipantTypeTestXML.xml");
        
        UnmarshallerFactory unmFactory = Configuration.getUnmarshallerFactory();

        // The unmarshaller is picked from the root element, and the instanceof check below
        // confirms it produced an ActiveParticipantType before the cast.
        Unmarshaller unm = unmFactory.getUnmarshaller(document.getDocumentElement());
        XMLObject obj = unm.unmarshall(document.getDocumentElement());

        assertNotNull(obj);
        assertTrue(obj instanceof ActiveParticipantType);
        ActiveParticipantType att = (ActiveParticipantType) obj;


        assertEquals("Tester Alt", att.getAlternativeUserId());
        assertEquals("127.0.0.1", att.getNetworkAccessPointId());
        assertEquals(2,  att.getNetworkAccessTypeCode());
        assertEquals("Tester", att.getUserID());
        assertEquals(true, att.userIsRequestor());
        assertEquals("Tester UserName", att.getUserName());

        // Exactly two roles must come back, in document order, matching the two added in
        // testMarshall.
        assertEquals(2,  att.getRoleIdCodeList().getSize());
        
        assertEquals("RIC ISO Normative", att.getRoleIdCodeList().get(0).getValues().getCodeSystemName());
        assertEquals("RIC ISO", att.getRoleIdCodeList().get(0).getValues().getCsd_code());
        assertEquals("RIC ISO Information for eHealth", att.getRoleIdCodeList().get(0).getValues().getDisplayName());
        assertEquals("RIC ISO characters", att.getRoleIdCodeList().get(0).getValues().getOriginalText());
        
        assertEquals("RIC1 ISO Normative", att.getRoleIdCodeList().get(1).getValues().getCodeSystemName());
        assertEquals("RIC1 ISO", att.getRoleIdCodeList().get(1).getValues().getCsd_code());
        assertEquals("RIC1 ISO Information for eHealth", att.getRoleIdCodeList().get(1).getValues().getDisplayName());
        assertEquals("RIC1 ISO characters", att.getRoleIdCodeList().get(1).getValues().getOriginalText());
        
        assertNotNull(att.getMediaIdentifier());
        // Values are written with setMediaTypes and read with getMediaTypeList; index 0 is the
        // single entry added in testMarshall.
        assertNotNull(att.getMediaIdentifier().getMediaTypeList().get(0));
        assertEquals("MT 2", att.getMediaIdentifier().getMediaTypeList().get(0).getValues().getCodeSystemName());
        assertEquals("MT 1", att.getMediaIdentifier().getMediaTypeList().get(0).getValues().getCsd_code());
        assertEquals("MT 3", att.getMediaIdentifier().getMediaTypeList().get(0).getValues().getDisplayName());
        assertEquals("MT 4", att.getMediaIdentifier().getMediaTypeList().get(0).getValues().getOriginalText());
    }

    /**
     * A participant read from the control file and marshalled again from its objects gives the same
     * XML: the roles and media types read one by one are children too.
     */
    @Test
    public void testRemarshall() throws Exception {
        // Uses the same control file as the other two tests.
        TestHelper.checkRemarshalled("test/testData/ActiveParticipantTypeTestXML.xml");
    }
}
