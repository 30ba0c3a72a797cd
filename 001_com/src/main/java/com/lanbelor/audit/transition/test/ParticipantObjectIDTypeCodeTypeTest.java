/*
 * Runs a round-trip test of ParticipantObjectIDTypeCodeType: it builds the object, sets a coded
 * value, marshals it to DOM, unmarshals it and compares all four coded-value fields.
 */
package com.lanbelor.audit.transition.test;

import com.lanbelor.audit.AuditLib;
import com.lanbelor.audit.transition.CodedValueType;
import com.lanbelor.audit.transition.ParticipantObjectIDTypeCodeType;
import com.lanbelor.audit.transition.builders.ParticipantObjectIDTypeCodeTypeBuilder;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;
import org.opensaml.xml.Configuration;
import org.w3c.dom.Element;

/**
 * Round trip of ParticipantObjectIDTypeCodeType: the element marshalled from a built object unmarshals to the same values.
 */
public class ParticipantObjectIDTypeCodeTypeTest {

	@BeforeClass
	static public void initialize() throws Exception {
		AuditLib.init();
	}

	@Test
	public void testMarshallUnmarshall() throws Exception {
		ParticipantObjectIDTypeCodeType type = ((ParticipantObjectIDTypeCodeTypeBuilder) Configuration.getBuilderFactory().getBuilder(ParticipantObjectIDTypeCodeType.DEFAULT_ELEMENT_NAME)).buildObject();
		// Constructor order is code, code system name, display name and original text; the last
		// two hold the same string here.
		type.setValue(new CodedValueType("2", "RFC-3881", "Patient Number", "Patient Number"));
		Element element = AuditLib.toElement(type);
		// The unmarshaller is looked up from the element, so a wrong element name after
		// marshalling would fail here or at the cast.
		ParticipantObjectIDTypeCodeType read = (ParticipantObjectIDTypeCodeType) Configuration.getUnmarshallerFactory().getUnmarshaller(element).unmarshall(element);
		Assert.assertEquals("2", read.getValues().getCsd_code());
		Assert.assertEquals("RFC-3881", read.getValues().getCodeSystemName());
		Assert.assertEquals("Patient Number", read.getValues().getDisplayName());
		Assert.assertEquals("Patient Number", read.getValues().getOriginalText());
	}
}
