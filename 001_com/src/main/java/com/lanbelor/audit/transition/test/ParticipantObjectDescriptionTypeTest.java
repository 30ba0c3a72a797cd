/*
 * Runs a round-trip test of ParticipantObjectDescriptionType: it builds the object from the
 * registered builder, marshals it to DOM, unmarshals it and compares the text.
 */
package com.lanbelor.audit.transition.test;

import com.lanbelor.audit.AuditLib;
import com.lanbelor.audit.transition.ParticipantObjectDescriptionType;
import com.lanbelor.audit.transition.builders.ParticipantObjectDescriptionTypeBuilder;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;
import org.opensaml.xml.Configuration;
import org.w3c.dom.Element;

/**
 * Round trip of ParticipantObjectDescriptionType: the element marshalled from a built object unmarshals to the same values.
 */
public class ParticipantObjectDescriptionTypeTest {

	@BeforeClass
	static public void initialize() throws Exception {
		AuditLib.init();
	}

	@Test
	public void testMarshallUnmarshall() throws Exception {
		ParticipantObjectDescriptionType type = ((ParticipantObjectDescriptionTypeBuilder) Configuration.getBuilderFactory().getBuilder(ParticipantObjectDescriptionType.DEFAULT_ELEMENT_NAME)).buildObject();
		// The text is written with setDescription but read back with getValue, so the test ties
		// both accessors to the same content.
		type.setDescription("Discharge summary");
		Element element = AuditLib.toElement(type);
		// The cast holds only if the unmarshaller registered for this element name builds this
		// type.
		ParticipantObjectDescriptionType read = (ParticipantObjectDescriptionType) Configuration.getUnmarshallerFactory().getUnmarshaller(element).unmarshall(element);
		Assert.assertEquals("Discharge summary", read.getValue());
	}
}
