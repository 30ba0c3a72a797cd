/*
 * Runs a round-trip test of MediaTypeType. It gets the builder from the OpenSAML builder factory
 * by element name and sets a four-part coded value. It then marshals the object to a DOM element
 * with AuditLib.toElement, unmarshals it with the unmarshaller registered for that element, and
 * compares each field.
 */
package com.lanbelor.audit.transition.test;

import com.lanbelor.audit.AuditLib;
import com.lanbelor.audit.transition.CodedValueType;
import com.lanbelor.audit.transition.MediaTypeType;
import com.lanbelor.audit.transition.builders.MediaTypeTypeBuilder;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;
import org.opensaml.xml.Configuration;
import org.w3c.dom.Element;

/**
 * Round trip of MediaTypeType: the element marshalled from a built object unmarshals to the same values.
 */
public class MediaTypeTypeTest {

	@BeforeClass
	static public void initialize() throws Exception {
		// Runs once before any test in the class, ahead of the Configuration factory lookups the
		// test relies on.
		AuditLib.init();
	}

	@Test
	public void testMarshallUnmarshall() throws Exception {
		MediaTypeType type = ((MediaTypeTypeBuilder) Configuration.getBuilderFactory().getBuilder(MediaTypeType.DEFAULT_ELEMENT_NAME)).buildObject();
		type.setValue(new CodedValueType("110030", "DCM", "USB Disk Emulation", "USB"));
		Element element = AuditLib.toElement(type);
		// The unmarshaller is chosen from the element itself, so this also checks that the
		// marshalled element name maps back to this type.
		MediaTypeType read = (MediaTypeType) Configuration.getUnmarshallerFactory().getUnmarshaller(element).unmarshall(element);
		// The value is set through setValue but read back through getValues. The constructor
		// arguments map in order to code, code system name, display name and original text.
		Assert.assertEquals("110030", read.getValues().getCsd_code());
		Assert.assertEquals("DCM", read.getValues().getCodeSystemName());
		Assert.assertEquals("USB Disk Emulation", read.getValues().getDisplayName());
		Assert.assertEquals("USB", read.getValues().getOriginalText());
	}
}
