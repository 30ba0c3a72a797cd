/*
 * Element content is handled entirely by the inherited XSBase64BinaryUnmarshaller.
 */
package com.lanbelor.audit.transition.unmarshaller;

import org.opensaml.xml.schema.impl.XSBase64BinaryUnmarshaller;

public class ParticipantObjectQueryTypeUnmarshaller extends
		XSBase64BinaryUnmarshaller {
}
