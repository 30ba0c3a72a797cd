/*
 * Builds a MediaIdentifierType from its XML element. Attributes are not interpreted at all, only
 * kept in the unknown-attribute map, and each child element must be a MediaTypeType.
 */
package com.lanbelor.audit.transition.unmarshaller;

import com.lanbelor.audit.transition.MediaIdentifierType;
import com.lanbelor.audit.transition.MediaTypeType;

import org.opensaml.ws.wstrust.impl.AbstractWSTrustObjectUnmarshaller;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.UnmarshallingException;
import org.opensaml.xml.util.XMLHelper;
import org.w3c.dom.Attr;

/**
 * A thread safe Unmarshaller for {@link com.lanbelor.audit.transition.MediaIdentifierType}
 * objects.
 * 
*/
public class MediaIdentifierUnmarshaller extends 
		AbstractWSTrustObjectUnmarshaller {
	
	/** {@inheritDoc} */
	protected void processAttribute(XMLObject xmlObject, Attr attribute)
			throws UnmarshallingException {
		MediaIdentifierType cType = (MediaIdentifierType) xmlObject;
		
		// No attribute name is rejected or mapped to a property; every attribute goes into this
		// map under its qualified name.
		XMLHelper.unmarshallToAttributeMap(cType.getUnknownAttributes(),
				attribute);
	}

	/** {@inheritDoc} */
	protected void processChildElement(XMLObject parentXMLObject,
			XMLObject childXMLObject) throws UnmarshallingException {
		MediaIdentifierType cType = (MediaIdentifierType) parentXMLObject;
		
		// Each MediaTypeType child is passed to addMediaType in document order, and any other
		// child type fails with UnmarshallingException.
		if (childXMLObject instanceof MediaTypeType) {
			MediaTypeType value = (MediaTypeType) childXMLObject;
			cType.addMediaType(value);
		} else {
			throw new UnmarshallingException("The type: " 
					+ childXMLObject.getClass().getName()
					+ " is unknown to MediaIdentifierType");
		}
	}

}
