/*
 * Maps the csd-code, codeSystemName, displayName and originalText attributes of a participant
 * object ID type code element onto the holder from getValues(), and allows no children. The
 * separate if tests never overlap because the names differ. Any other name changes no property and
 * raises no error.
 */
package com.lanbelor.audit.transition.unmarshaller;

import com.lanbelor.audit.transition.ParticipantObjectIDTypeCodeType;

import org.opensaml.ws.wstrust.impl.AbstractWSTrustObjectUnmarshaller;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.UnmarshallingException;
import org.opensaml.xml.util.XMLHelper;
import org.w3c.dom.Attr;

public class ParticipantObjectIDTypeCodeTypeUnmarshaller extends
		AbstractWSTrustObjectUnmarshaller {

	/** {@inheritDoc} */
	protected void processAttribute(XMLObject xmlObject, Attr attribute)
	throws UnmarshallingException {
		ParticipantObjectIDTypeCodeType cType = (ParticipantObjectIDTypeCodeType) xmlObject;
		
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
		
		// Each attribute, one of the four or not, is also recorded in the unknown-attribute map
		// under its qualified name.
		XMLHelper.unmarshallToAttributeMap(cType.getUnknownAttributes(),
				attribute);
	}
	
	/** {@inheritDoc} */
	protected void processChildElement(XMLObject parentXMLObject,
			XMLObject childXMLObject) throws UnmarshallingException {
		// Any child element aborts unmarshalling with an UnmarshallingException.
		throw new UnmarshallingException("The type: " 
				+ childXMLObject.getClass().getName()
				+ " is unknown to EventIDType");
		
	}
}
