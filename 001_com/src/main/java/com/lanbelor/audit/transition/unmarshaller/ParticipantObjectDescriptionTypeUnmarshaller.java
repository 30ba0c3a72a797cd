/*
 * Unmarshals a text-only element through the inherited XSStringUnmarshaller, unchanged.
 */
package com.lanbelor.audit.transition.unmarshaller;

import org.opensaml.xml.schema.impl.XSStringUnmarshaller;

public class ParticipantObjectDescriptionTypeUnmarshaller extends XSStringUnmarshaller {

}
