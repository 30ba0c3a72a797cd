/*
 * Round-trips a MediaIdentifierType whose only content is a list of two MediaTypeType entries,
 * each holding a CodedValueType. testMarshall fetches both builders from OpenSAML's global
 * Configuration, fills the two entries, stores them through setMediaTypes, marshals the object and
 * passes the element with a control file path to TestHelper.checkControlXML. testUnmarshall parses
 * that same file, reads the list back through getMediaTypeList and checks its size, the position
 * of each entry and all four fields of each. The tests rely on the class setup having run first.
 */
package com.lanbelor.audit.transition.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanbelor.audit.AuditLib;
import com.lanbelor.audit.actors.TestHelper;
import com.lanbelor.audit.transition.CodedValueType;
import com.lanbelor.audit.transition.MediaIdentifierType;
import com.lanbelor.audit.transition.MediaTypeList;
import com.lanbelor.audit.transition.MediaTypeType;
import com.lanbelor.audit.transition.builders.MediaIdentifierTypeBuilder;
import com.lanbelor.audit.transition.builders.MediaTypeTypeBuilder;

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

public class MediaIdentifierTypeTest {

	@BeforeClass
    public static void initialize() throws ConfigurationException {
        BasicConfigurator.configure();
        // Runs once before both tests so the global Configuration lookups below find whatever this
        // setup places there.
        AuditLib.init();
    }	
	
	 @Test
	  public void testMarshall() throws TransformerFactoryConfigurationError, TransformerException, MarshallingException, IOException, SAXException, ParserConfigurationException {

		XMLObjectBuilderFactory bf = Configuration.getBuilderFactory();
		// A null result here, meaning no builder for that element name, is caught by the
		// assertNotNull that follows.
		MediaIdentifierTypeBuilder amtb = (MediaIdentifierTypeBuilder) bf
				.getBuilder(MediaIdentifierType.DEFAULT_ELEMENT_NAME);
		assertNotNull(amtb);
		MediaIdentifierType mediaIdentifier = amtb.buildObject();
		assertNotNull(mediaIdentifier);
			
		MediaTypeTypeBuilder etctd = (MediaTypeTypeBuilder) bf.getBuilder(MediaTypeType.DEFAULT_ELEMENT_NAME);
		// One MediaTypeType builder creates both entries; each buildObject call returns a separate
		// object.
		MediaTypeType etctdCodeType = etctd.buildObject();
		CodedValueType cvt1 = new CodedValueType();
		// The eight strings MT 1 to MT 8 are all different, so testUnmarshall can tell which field
		// of which entry came back where: MT 1 to MT 4 belong to the first entry, MT 5 to MT 8 to
		// the second.
		cvt1.setCsd_code("MT 1");
		cvt1.setCodeSystemName("MT 2");
		cvt1.setDisplayName("MT 3");
		cvt1.setOriginalText("MT 4");
		etctdCodeType.setValue(cvt1);
		
		MediaTypeType etctdCodeType2 = etctd.buildObject();
		CodedValueType cvt2 = new CodedValueType();
		cvt2.setCsd_code("MT 5");
		cvt2.setCodeSystemName("MT 6");
		cvt2.setDisplayName("MT 7");
		cvt2.setOriginalText("MT 8");
		etctdCodeType2.setValue(cvt2);
		
		// The add order fixes the positions testUnmarshall expects, the MT 1 entry at index 0 and
		// the MT 5 entry at index 1.
		MediaTypeList etcList = new MediaTypeList();
		etcList.add(etctdCodeType);
		etcList.add(etctdCodeType2);
		
		// The list is stored with setMediaTypes and read back in testUnmarshall through
		// getMediaTypeList.
		mediaIdentifier.setMediaTypes(etcList);
		
		MarshallerFactory marshallerFactory = Configuration.getMarshallerFactory();
		Marshaller marshaller = marshallerFactory.getMarshaller(mediaIdentifier);
		// marshall returns the root element for the identifier and its two children; its owner
		// document is printed next only for inspection.
		Element auditMessageElement = marshaller.marshall(mediaIdentifier);

		assertNotNull(auditMessageElement);
		TestHelper.printDocument(auditMessageElement.getOwnerDocument(), System.out);
		
		// The file compared here is the one testUnmarshall parses, so changing any MT value means
		// changing the file as well.
		TestHelper.checkControlXML("test/testData/MediaIdentifierTestXML.xml", auditMessageElement);		
		
	 }
	
	 
    @Test
      public void testUnmarshall() throws SAXException, IOException, ParserConfigurationException, UnmarshallingException {
        // Reads the control file written for testMarshall and unmarshals its root element, whose
        // name picks the unmarshaller.
        Document document = TestHelper.readGenericFile("test/testData/MediaIdentifierTestXML.xml");
        UnmarshallerFactory unmFactory = Configuration.getUnmarshallerFactory();
        Unmarshaller unm = unmFactory.getUnmarshaller(document.getDocumentElement());
        XMLObject obj = unm.unmarshall(document.getDocumentElement());
        assertNotNull(obj);
        assertTrue(obj instanceof MediaIdentifierType);
        MediaIdentifierType eii = (MediaIdentifierType) obj;

	
        assertNotNull(eii.getMediaTypeList());
        // Exactly two entries must be read, no more and no fewer, before indexes 0 and 1 are used.
        assertEquals(2, eii.getMediaTypeList().getSize());
        MediaTypeType et1 = eii.getMediaTypeList().get(0);
        MediaTypeType et2 = eii.getMediaTypeList().get(1);
        // Field-to-value pairs follow the setters in testMarshall: code system name MT 2, code MT
        // 1, display name MT 3, original text MT 4.
        assertEquals("MT 2", et1.getValues().getCodeSystemName());
        assertEquals("MT 1", et1.getValues().getCsd_code());
        assertEquals("MT 3", et1.getValues().getDisplayName());
        assertEquals("MT 4", et1.getValues().getOriginalText());
        
        assertEquals("MT 6", et2.getValues().getCodeSystemName());
        assertEquals("MT 5", et2.getValues().getCsd_code());
        assertEquals("MT 7", et2.getValues().getDisplayName());
        assertEquals("MT 8", et2.getValues().getOriginalText());
 
        
    }	
}
