/*
 * Copies the coded-value attributes of an event type code element into the holder returned by
 * getValues(), and rejects every child element. The four name checks are separate if statements,
 * but the names differ, so at most one matches. An unrecognised name sets nothing and raises no
 * error.
 */
package com.lanbelor.audit.transition.unmarshaller;

import com.lanbelor.audit.transition.EventTypeCodeType;

import org.opensaml.ws.wstrust.impl.AbstractWSTrustObjectUnmarshaller;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.UnmarshallingException;
import org.opensaml.xml.util.XMLHelper;
import org.w3c.dom.Attr;

/**
 * A thread safe Unmarshaller for {@link com.lanbelor.audit.transition.EventTypeCodeType}
 * objects.
 * 
*/
public class EventTypeCodeTypeUnmarshaller extends AbstractWSTrustObjectUnmarshaller {
	
	/** {@inheritDoc} */
	protected void processAttribute(XMLObject xmlObject, Attr attribute)
			throws UnmarshallingException {
		EventTypeCodeType cType = (EventTypeCodeType) xmlObject;
		
		if (attribute.getLocalName().equals("csd-code")) {
			cType.getValues().setCsd_code(attribute.getValue());
		}
		
		if (attribute.getLocalName().equals("codeSystemName")) {
			cType.getValues().setCodeSystemName(attribute.getValue());
		}
		
		if (attribute.getLocalName().equals("displayName")) {
			cType.getValues().setDisplayName(attribute.getValue());
		}
		
		if (attribute.getLocalName().equals("originalText")) {
			cType.getValues().setOriginalText(attribute.getValue());
		}
		
		// Every attribute, recognised or not, is also stored under its qualified name in the
		// unknown-attribute map.
		XMLHelper.unmarshallToAttributeMap(cType.getUnknownAttributes(),
				attribute);
	}

	/** {@inheritDoc} */
	protected void processChildElement(XMLObject parentXMLObject,
			XMLObject childXMLObject) throws UnmarshallingException {
		// The element may carry no child elements, and any child aborts unmarshalling.
		throw new UnmarshallingException("The type: " 
				+ childXMLObject.getClass().getName()
				+ " is unknown to EventTypeCodeType");
	}

}
