/*
 * Round-trips one fully populated EventIdentificationType through the OpenSAML XML layer.
 * testMarshall builds the object from builders in the global Configuration. It adds a date-time
 * with zone, an outcome indicator, an action code, one event ID, two event type codes, an outcome
 * description and two purpose-of-use entries. It then marshals the object and hands the element
 * and a control file path to TestHelper.checkControlXML. testUnmarshall parses that same control
 * file and checks every field, list size and list position, so the two tests cover both directions
 * for one document.
 */
package com.lanbelor.audit.transition.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanbelor.audit.AuditLib;
import com.lanbelor.audit.actors.TestHelper;
import com.lanbelor.audit.transition.CodedValueType;
import com.lanbelor.audit.transition.EventIDType;
import com.lanbelor.audit.transition.EventIdentificationType;
import com.lanbelor.audit.transition.EventOutcomeDescriptionType;
import com.lanbelor.audit.transition.EventOutcomeIndicatorCodes;
import com.lanbelor.audit.transition.EventTypeCodeList;
import com.lanbelor.audit.transition.EventTypeCodeType;
import com.lanbelor.audit.transition.PurposeOfUseList;
import com.lanbelor.audit.transition.PurposeOfUseType;
import com.lanbelor.audit.transition.builders.EventIDTypeBuilder;
import com.lanbelor.audit.transition.builders.EventIdentificationTypeBuilder;
import com.lanbelor.audit.transition.builders.EventOutcomeDescriptionTypeBuilder;
import com.lanbelor.audit.transition.builders.EventTypeCodeTypeBuilder;
import com.lanbelor.audit.transition.builders.PurposeOfUseBuilder;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.apache.log4j.BasicConfigurator;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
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

public class EventIdentificationTypeTest {

	@BeforeClass
    public static void initialize() throws ConfigurationException {
        // Gives log4j a console appender on the root logger so library logging shows up during the
        // run.
        BasicConfigurator.configure();
        // Runs once before both tests; every builder, marshaller and unmarshaller below is looked
        // up in OpenSAML's global Configuration, and this call comes first so whatever it sets up
        // there is already in place.
        AuditLib.init();
    }	
	
	 @Test
	  public void testMarshall() throws TransformerFactoryConfigurationError, TransformerException, MarshallingException, IOException, SAXException, ParserConfigurationException {

		XMLObjectBuilderFactory bf = Configuration.getBuilderFactory();
		// getBuilder returns null when nothing is registered for the element name; the cast of
		// null passes and the next assertion reports it instead of a later NullPointerException.
		EventIdentificationTypeBuilder amtb = (EventIdentificationTypeBuilder) bf
				.getBuilder(EventIdentificationType.DEFAULT_ELEMENT_NAME);
		assertNotNull(amtb);
		EventIdentificationType eventIdentification = amtb.buildObject();
		assertNotNull(eventIdentification);
		
		// The instant is written in UTC and a separate zone is passed; Rome is one hour ahead of
		// UTC in February, so this is 11:26:58.713 local time, the form testUnmarshall builds its
		// expected value from.
		eventIdentification.setEventDateTime(new DateTime("2015-02-20T10:26:58.713Z"), DateTimeZone.forID("Europe/Rome"));
		eventIdentification.setEventOutcomeIndicator(EventOutcomeIndicatorCodes.NOMINAL_SUCCESS);
		eventIdentification.setEventActionCode("E");
		
		EventIDTypeBuilder evidtb = (EventIDTypeBuilder) bf.getBuilder(EventIDType.DEFAULT_ELEMENT_NAME);
		EventIDType eventId = evidtb.buildObject();
		
		//Builds CodeType
		CodedValueType cvt = new CodedValueType();
		// Each of the four fields gets a different string, and each coded value in the test uses
		// its own prefix, so the unmarshall assertions catch both swapped fields and swapped
		// elements.
		cvt.setCsd_code("ISO_EV_ID");
		cvt.setCodeSystemName("ISO_EV_ID Normative");
		cvt.setDisplayName("ISO_EV_ID Information for eHealth");
		cvt.setOriginalText("ISO_EV_ID characters");
		
		//Set value to event ID
		eventId.setValue(cvt);		
		
		eventIdentification.setEventID(eventId);
		
		EventTypeCodeTypeBuilder etctd = (EventTypeCodeTypeBuilder) bf.getBuilder(EventTypeCodeType.DEFAULT_ELEMENT_NAME);
		EventTypeCodeType etctdCodeType = etctd.buildObject();
		// A fresh instance is made instead of re-setting the first one, so the event ID's value is
		// left alone whether or not setValue keeps the reference it was given.
		cvt = new CodedValueType();
		cvt.setCsd_code("ISO_ECT1_ID");
		cvt.setCodeSystemName("ISO_ECT1_ID Normative");
		cvt.setDisplayName("ISO_ECT1_ID Information for eHealth");
		cvt.setOriginalText("ISO_ECT1_ID characters");
		etctdCodeType.setValue(cvt);
		
		// The same builder is used twice; each buildObject call yields a separate object, giving
		// two distinct event type code elements.
		EventTypeCodeType etctdCodeType2 = etctd.buildObject();
		CodedValueType cvt2 = new CodedValueType();
		cvt2.setCsd_code("ISO_ECT2_ID");
		cvt2.setCodeSystemName("ISO_ECT2_ID Normative");
		cvt2.setDisplayName("ISO_ECT2_ID Information for eHealth");
		cvt2.setOriginalText("ISO_ECT2_ID characters");
		etctdCodeType2.setValue(cvt2);
		
		// The order of the add calls is the order testUnmarshall asserts: ISO_ECT1_ID at index 0
		// and ISO_ECT2_ID at index 1.
		EventTypeCodeList etcList = new EventTypeCodeList();
		etcList.add(etctdCodeType);
		etcList.add(etctdCodeType2);
		
		eventIdentification.setEventTypeCodeList(etcList);
		
		EventOutcomeDescriptionTypeBuilder eodtb = (EventOutcomeDescriptionTypeBuilder) bf.getBuilder(EventOutcomeDescriptionType.DEFAULT_ELEMENT_NAME);
		EventOutcomeDescriptionType eod = eodtb.buildObject();
		eod.setDescription("Event Outcome Description");
		// The outcome description is set with setDescription and read back in testUnmarshall
		// through getValue.
		eventIdentification.setEventOutcomeDescription(eod);
		
        PurposeOfUseBuilder poub = (PurposeOfUseBuilder) bf.getBuilder(PurposeOfUseType.DEFAULT_ELEMENT_NAME);
        PurposeOfUseType pouType = poub.buildObject();
        CodedValueType cvt3 = new CodedValueType();
        cvt3.setCsd_code("ISO_ECT3_ID");
        cvt3.setCodeSystemName("ISO_ECT3_ID Normative");
        cvt3.setDisplayName("ISO_ECT3_ID Information for eHealth");
        cvt3.setOriginalText("ISO_ECT3_ID characters");
        pouType.setValue(cvt3);
          
        PurposeOfUseType pouType2 = poub.buildObject();
        CodedValueType cvt4 = new CodedValueType();
        cvt4.setCsd_code("ISO_ECT4_ID");
        cvt4.setCodeSystemName("ISO_ECT4_ID Normative");
        cvt4.setDisplayName("ISO_ECT4_ID Information for eHealth");
        cvt4.setOriginalText("ISO_ECT4_ID characters");
        pouType2.setValue(cvt4);
          
        // As with the event type codes, ISO_ECT3_ID is added first and ISO_ECT4_ID second,
        // matching indexes 0 and 1 in testUnmarshall.
        PurposeOfUseList pouList = new PurposeOfUseList();
        pouList.add(pouType);
        pouList.add(pouType2);
          
        eventIdentification.setPurposeOfUseList(pouList);
		
		MarshallerFactory marshallerFactory = Configuration.getMarshallerFactory();
		// The marshaller is chosen from the global factory for this object; marshall returns the
		// root element covering every child set above.
		Marshaller marshaller = marshallerFactory.getMarshaller(eventIdentification);
		Element auditMessageElement = marshaller.marshall(eventIdentification);

		assertNotNull(auditMessageElement);
		// Prints the owning document to standard output only for inspection; nothing is asserted
		// on it.
		TestHelper.printDocument(auditMessageElement.getOwnerDocument(), System.out);
		
		// This path is the one testUnmarshall reads, so a change to the object built here and a
		// change to the file must be made together.
		TestHelper.checkControlXML("test/testData/EventIdentificationTypeTestXML.xml", auditMessageElement);		

	 }
	
    @Test
    public void testUnmarshall() throws SAXException, IOException, ParserConfigurationException, UnmarshallingException {
        Document document = TestHelper.readGenericFile("test/testData/EventIdentificationTypeTestXML.xml");
        UnmarshallerFactory unmFactory = Configuration.getUnmarshallerFactory();
        // The unmarshaller is picked from the root element's name; the instanceof check below
        // confirms it produced the expected type.
        Unmarshaller unm = unmFactory.getUnmarshaller(document.getDocumentElement());
        XMLObject obj = unm.unmarshall(document.getDocumentElement());
        assertNotNull(obj);
        assertTrue(obj instanceof EventIdentificationType);
        EventIdentificationType eii = (EventIdentificationType) obj;
        // Joda's equals compares the chronology, zone included, as well as the instant, so the
        // getter must return a UTC DateTime; 11:26:58.713+01:00 minus one hour is 10:26:58.713Z,
        // the instant set in testMarshall.
        assertEquals(new DateTime("2015-02-20T11:26:58.713+01:00").toDateTime(DateTimeZone.UTC), eii.getEventDateTime());
        
        assertEquals(EventOutcomeIndicatorCodes.NOMINAL_SUCCESS, eii.getEventOutcomeIndicator());
        
        assertNotNull(eii.getEventId());
        EventIDType evId = eii.getEventId();
        assertEquals("ISO_EV_ID Normative", evId.getValues().getCodeSystemName());
        assertEquals("ISO_EV_ID", evId.getValues().getCsd_code());
        assertEquals("ISO_EV_ID Information for eHealth", evId.getValues().getDisplayName());
        assertEquals("ISO_EV_ID characters", evId.getValues().getOriginalText());
        
        assertNotNull(eii.getEventTypeCodeList());
        // Exactly two entries must be read back; get(0) and get(1) then pin each one to its
        // position.
        assertEquals(2, eii.getEventTypeCodeList().getSize());
        EventTypeCodeType et1 = eii.getEventTypeCodeList().get(0);
        EventTypeCodeType et2 = eii.getEventTypeCodeList().get(1);
        assertEquals("ISO_ECT1_ID Normative", et1.getValues().getCodeSystemName());
        assertEquals("ISO_ECT1_ID", et1.getValues().getCsd_code());
        assertEquals("ISO_ECT1_ID Information for eHealth", et1.getValues().getDisplayName());
        assertEquals("ISO_ECT1_ID characters", et1.getValues().getOriginalText());
        
        assertEquals("ISO_ECT2_ID Normative", et2.getValues().getCodeSystemName());
        assertEquals("ISO_ECT2_ID", et2.getValues().getCsd_code());
        assertEquals("ISO_ECT2_ID Information for eHealth", et2.getValues().getDisplayName());
        assertEquals("ISO_ECT2_ID characters", et2.getValues().getOriginalText());
        
        assertNotNull(eii.getEventOutcomeDescription());
        assertEquals("Event Outcome Description",eii.getEventOutcomeDescription().getValue());
        assertNotNull(eii.getPurposeOfUseList());
        assertEquals(2, eii.getPurposeOfUseList().getSize());
        PurposeOfUseType pu1 = eii.getPurposeOfUseList().get(0);
        PurposeOfUseType pu2 = eii.getPurposeOfUseList().get(1);
        assertEquals("ISO_ECT3_ID Normative", pu1.getValues().getCodeSystemName());
        assertEquals("ISO_ECT3_ID", pu1.getValues().getCsd_code());
        assertEquals("ISO_ECT3_ID Information for eHealth", pu1.getValues().getDisplayName());
        assertEquals("ISO_ECT3_ID characters", pu1.getValues().getOriginalText());
        assertEquals("ISO_ECT4_ID Normative", pu2.getValues().getCodeSystemName());
        assertEquals("ISO_ECT4_ID", pu2.getValues().getCsd_code());
        assertEquals("ISO_ECT4_ID Information for eHealth", pu2.getValues().getDisplayName());
        assertEquals("ISO_ECT4_ID characters", pu2.getValues().getOriginalText());
        // The action code written through setEventActionCode is read back through
        // getEventActionCodes.
        assertEquals("E", eii.getEventActionCodes());
    }	
}
