/*
 * Reads audit source type codes with OpenSAML's plain XSString unmarshalling and adds nothing to
 * it.
 */
package com.lanbelor.audit.transition.unmarshaller;

import org.opensaml.xml.schema.impl.XSStringUnmarshaller;

public class AuditSourceTypeCodeTypeUnmarshaller extends XSStringUnmarshaller {

}
