/*
 * Reads the value and type attributes of a participant object detail element into
 * ParticipantObjectDetailType. Each is first checked through ESAPIWrapper as printable text within
 * the configured maximum length. Any other attribute name throws IllegalArgumentException. Child
 * elements are received by processChildElement and dropped without error.
 */
package com.lanbelor.audit.transition.unmarshaller;

import com.lanbelor.audit.AuditLibConfiguration;
import com.lanbelor.audit.ESAPIWrapper;
import com.lanbelor.audit.transition.ParticipantObjectDetailType;

import org.opensaml.ws.wstrust.impl.AbstractWSTrustObjectUnmarshaller;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.UnmarshallingException;
import org.opensaml.xml.util.XMLHelper;
import org.w3c.dom.Attr;

public class ParticipantObjectDetailTypeUnmarshaller extends
		AbstractWSTrustObjectUnmarshaller {

	/** {@inheritDoc} */
	protected void processAttribute(XMLObject xmlObject, Attr attribute)	throws UnmarshallingException {
		ParticipantObjectDetailType cType = (ParticipantObjectDetailType) xmlObject;
		
		if (attribute.getLocalName().equals("value")) {
			// The check runs before setValue, so a value the wrapper rejects is never stored, and
			// the wrapper's exception is wrapped in UnmarshallingException.
			try {
				ESAPIWrapper.validatePrintable(AuditLibConfiguration.getLoggingContext(),
					    attribute.getValue(), 
					    AuditLibConfiguration.getPrintableMaxLen());
			} catch (Exception e) {
				throw new UnmarshallingException(e);
			}
            cType.setValue(attribute.getValue());
        } else if (attribute.getLocalName().equals("type")) {
        	try {
				// The type attribute gets the same printable and length check as value, with the
				// same wrapping.
				ESAPIWrapper.validatePrintable(AuditLibConfiguration.getLoggingContext(),
					    attribute.getValue(), 
					    AuditLibConfiguration.getPrintableMaxLen());
			} catch (Exception e) {
				throw new UnmarshallingException(e);
			}
            cType.setType(attribute.getValue());
        }else{
        	throw new IllegalArgumentException("Attribute " + attribute.getLocalName()
                    + " unknown");
        }
		
		
		// Only value and type reach this line, and each is then kept in the unknown-attribute map
		// too.
		XMLHelper.unmarshallToAttributeMap(cType.getUnknownAttributes(), attribute);
	}

	/** {@inheritDoc} */
	protected void processChildElement(XMLObject parentXMLObject, XMLObject childXMLObject)
			throws UnmarshallingException {
		
	}
}
