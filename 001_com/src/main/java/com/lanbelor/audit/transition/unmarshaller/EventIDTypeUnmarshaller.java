/*
 * Copies the coded value attributes of an event ID element into the object from getValues(), and
 * keeps every attribute, known or not, in the unknown-attributes map. Child elements are always
 * refused.
 */
package com.lanbelor.audit.transition.unmarshaller;

import com.lanbelor.audit.transition.EventIDType;

import org.opensaml.ws.wstrust.impl.AbstractWSTrustObjectUnmarshaller;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.UnmarshallingException;
import org.opensaml.xml.util.XMLHelper;
import org.w3c.dom.Attr;

public class EventIDTypeUnmarshaller extends AbstractWSTrustObjectUnmarshaller{
    
    protected void processAttribute(XMLObject xmlObject, Attr attribute) throws UnmarshallingException {    
        EventIDType cType = (EventIDType) xmlObject;
       
        // These ifs are independent and have no else, so an unrecognised attribute is not an error
        // here; the hyphenated "csd-code" is stored through setCsd_code.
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
      
        XMLHelper.unmarshallToAttributeMap(cType.getUnknownAttributes(), attribute);

    }
    
    protected void processChildElement(XMLObject parentXMLObject, XMLObject childXMLObject) throws UnmarshallingException {
       // EventIDType accepts no children, so any child element makes unmarshalling fail.
       throw new UnmarshallingException("The type: " + childXMLObject.getClass().getName() + " is unknown to EventIDType");
    }
}
