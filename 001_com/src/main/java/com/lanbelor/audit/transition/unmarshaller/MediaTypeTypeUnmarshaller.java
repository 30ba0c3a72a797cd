/*
 * Fills the coded-value holder from getValues() with the csd-code, codeSystemName, displayName and
 * originalText attributes of a media type element, and accepts no child elements. Each name test
 * is its own if, yet the names are distinct, so at most one setter runs per attribute. Other names
 * set nothing and throw nothing.
 */
package com.lanbelor.audit.transition.unmarshaller;

import com.lanbelor.audit.transition.MediaTypeType;

import org.opensaml.ws.wstrust.impl.AbstractWSTrustObjectUnmarshaller;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.UnmarshallingException;
import org.opensaml.xml.util.XMLHelper;
import org.w3c.dom.Attr;

/**
 * A thread safe Unmarshaller for {@link com.lanbelor.audit.transition.MediaTypeType}
 * objects.
 * 
*/
public class MediaTypeTypeUnmarshaller extends AbstractWSTrustObjectUnmarshaller {

	/** {@inheritDoc} */
	protected void processAttribute(XMLObject xmlObject, Attr attribute)	throws UnmarshallingException {
		MediaTypeType cType = (MediaTypeType) xmlObject;
		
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
		
		// All attributes, whether or not they are one of the four above, also land in the
		// unknown-attribute map keyed by qualified name.
		XMLHelper.unmarshallToAttributeMap(cType.getUnknownAttributes(),
				attribute);
	}

	/** {@inheritDoc} */
	protected void processChildElement(XMLObject parentXMLObject, XMLObject childXMLObject)throws UnmarshallingException {
		// Any child element ends unmarshalling with an UnmarshallingException.
		throw new UnmarshallingException("The type: " 
				+ childXMLObject.getClass().getName()
				+ " is unknown to RoleIdCodeType");
	}
}
