/*
 * Runs a round-trip test of ParticipantObjectDetailType: it sets a type and a value, marshals and
 * unmarshals them, and asserts that both strings come back unchanged.
 */
package com.lanbelor.audit.transition.test;

import com.lanbelor.audit.AuditLib;
import com.lanbelor.audit.transition.ParticipantObjectDetailType;
import com.lanbelor.audit.transition.builders.ParticipantObjectDetailTypeBuilder;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;
import org.opensaml.xml.Configuration;
import org.w3c.dom.Element;

/**
 * Round trip of ParticipantObjectDetailType: the element marshalled from a built object unmarshals to the same values.
 */
public class ParticipantObjectDetailTypeTest {

	@BeforeClass
	static public void initialize() throws Exception {
		AuditLib.init();
	}

	@Test
	public void testMarshallUnmarshall() throws Exception {
		ParticipantObjectDetailType type = ((ParticipantObjectDetailTypeBuilder) Configuration.getBuilderFactory().getBuilder(ParticipantObjectDetailType.DEFAULT_ELEMENT_NAME)).buildObject();
		type.setType("MPPS UID");
		// The value is given as already-encoded text and compared as text, so the round trip is
		// expected to pass it through without decoding or re-encoding it.
		type.setValue("MS4yLjM=");
		Element element = AuditLib.toElement(type);
		// Obtains an unmarshaller from the factory for the element's name; the cast assumes it
		// produces this type.
		ParticipantObjectDetailType read = (ParticipantObjectDetailType) Configuration.getUnmarshallerFactory().getUnmarshaller(element).unmarshall(element);
		Assert.assertEquals("MPPS UID", read.getType());
		Assert.assertEquals("MS4yLjM=", read.getValue());
	}
}
