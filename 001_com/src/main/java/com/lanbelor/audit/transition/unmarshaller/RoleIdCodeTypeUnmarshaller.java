/*
 * Reads a role ID code element by copying its csd-code, codeSystemName, displayName and
 * originalText attributes into the holder from getValues(). Child elements are never allowed.
 * Because the four names differ, the separate if tests set at most one field per attribute, and
 * other names leave every field untouched without error.
 */
package com.lanbelor.audit.transition.unmarshaller;

import com.lanbelor.audit.transition.RoleIdCodeType;

import org.opensaml.ws.wstrust.impl.AbstractWSTrustObjectUnmarshaller;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.UnmarshallingException;
import org.opensaml.xml.util.XMLHelper;
import org.w3c.dom.Attr;

/**
 * A thread safe Unmarshaller for {@link com.lanbelor.audit.transition.RoleIdCodeType}
 * objects.
 * 
*/
public class RoleIdCodeTypeUnmarshaller extends AbstractWSTrustObjectUnmarshaller {

	/** {@inheritDoc} */
	protected void processAttribute(XMLObject xmlObject, Attr attribute) throws UnmarshallingException {
		RoleIdCodeType cType = (RoleIdCodeType) xmlObject;
		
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
		
		// Every attribute, including the four handled above, is also put into the
		// unknown-attribute map under its qualified name.
		XMLHelper.unmarshallToAttributeMap(cType.getUnknownAttributes(), attribute);
	}
	
	/** {@inheritDoc} */
	protected void processChildElement(XMLObject parentXMLObject, XMLObject childXMLObject) throws UnmarshallingException{
		// Any child element makes unmarshalling fail with an UnmarshallingException.
		throw new UnmarshallingException("The type: " 
				+ childXMLObject.getClass().getName()
				+ " is unknown to RoleIdCodeType");
	}
}
