/*
 * Fills an AuditSourceIdentificationType during OpenSAML unmarshalling. Coded value attributes go
 * into the object returned by getValues(), the two source identifier attributes go to their own
 * setters, and audit source type code children are added one at a time.
 */
package com.lanbelor.audit.transition.unmarshaller;

import com.lanbelor.audit.transition.AuditSourceIdentificationType;
import com.lanbelor.audit.transition.AuditSourceTypeCodeType;

import org.opensaml.ws.wstrust.impl.AbstractWSTrustObjectUnmarshaller;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.UnmarshallingException;
import org.opensaml.xml.util.XMLHelper;
import org.w3c.dom.Attr;

public class AuditSourceIdentificationTypeUnmarshaller extends AbstractWSTrustObjectUnmarshaller {

    /**
     * The four coded value names are written through getValues(), so the built object must already
     * hold a values object. Names are matched exactly, so for example "Code" falls to the unknown
     * branch.
     */
    protected void processAttribute(XMLObject xmlObject, Attr attribute) throws UnmarshallingException {
        AuditSourceIdentificationType cType = (AuditSourceIdentificationType) xmlObject;
        if (attribute.getLocalName().equals("code")) {
            cType.getValues().setCode(attribute.getValue());
        } else if (attribute.getLocalName().equals("codeSystemName")) {
            cType.getValues().setCodeSystemName(attribute.getValue());
        } else if (attribute.getLocalName().equals("displayName")) {
            cType.getValues().setDisplayName(attribute.getValue());
        } else if (attribute.getLocalName().equals("originalText")) {
            cType.getValues().setOriginalText(attribute.getValue());
        }else if (attribute.getLocalName().equals("AuditEnterpriseSiteID")) {
            cType.setAuditEnterpriseSiteId(attribute.getValue());
        }else if (attribute.getLocalName().equals("AuditSourceID")) {
            cType.setAuditSourceId(attribute.getValue());
        }else {
            // An unlisted attribute name throws an unchecked IllegalArgumentException rather than
            // an UnmarshallingException.
            throw new IllegalArgumentException("Unknown attribute: " + attribute.getLocalName());
        }
        // Reached only for the six listed names, so each of these values is kept twice: in its
        // field and in the unknown-attributes map.
        XMLHelper.unmarshallToAttributeMap(cType.getUnknownAttributes(), attribute);

    }

    protected void processChildElement(XMLObject parentXMLObject, XMLObject childXMLObject) throws UnmarshallingException {
        AuditSourceIdentificationType cType = (AuditSourceIdentificationType) parentXMLObject;

        if (childXMLObject instanceof AuditSourceTypeCodeType) {
            AuditSourceTypeCodeType value = (AuditSourceTypeCodeType) childXMLObject;
            cType.addAuditSourceTypeCode(value);
            
        } else {
            throw new UnmarshallingException("The type: " + childXMLObject.getClass().getName() + " is unknown to AuditSourceIdentificationType");
        }
    }
}
