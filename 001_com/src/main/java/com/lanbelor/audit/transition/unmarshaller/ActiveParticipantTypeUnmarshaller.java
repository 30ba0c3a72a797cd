/*
 * Turns the attributes and child elements of an active participant element into an
 * ActiveParticipantType while OpenSAML unmarshals it. Each attribute passes through
 * processAttribute, where known names are checked, stored in their typed field and then also
 * copied into the object's unknown-attributes map; any other name stops unmarshalling with an
 * unchecked exception. Children that OpenSAML has already unmarshalled reach processChildElement,
 * which accepts only media identifiers and role id codes.
 */
package com.lanbelor.audit.transition.unmarshaller;

import com.lanbelor.audit.AuditLibConfiguration;
import com.lanbelor.audit.ESAPIWrapper;
import com.lanbelor.audit.transition.ActiveParticipantType;
import com.lanbelor.audit.transition.MediaIdentifierType;
import com.lanbelor.audit.transition.RoleIdCodeType;

import org.opensaml.ws.wstrust.impl.AbstractWSTrustObjectUnmarshaller;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.UnmarshallingException;
import org.opensaml.xml.util.XMLHelper;
import org.w3c.dom.Attr;

public class ActiveParticipantTypeUnmarshaller extends AbstractWSTrustObjectUnmarshaller {

    /**
     * Five attributes are checked as printable text against the configured maximum length, and
     * NetworkAccessPointTypeCode is checked as an integer with bounds 1 and 5; a failed check is
     * wrapped in UnmarshallingException before the setter runs, so a rejected value is never
     * stored.
     */
    protected void processAttribute(XMLObject xmlObject, Attr attribute) throws UnmarshallingException {
        ActiveParticipantType cType = (ActiveParticipantType) xmlObject;
        if (attribute.getLocalName().equals("UserID")) {
            try {
                ESAPIWrapper.validatePrintable(AuditLibConfiguration.getLoggingContext(), attribute.getValue(), AuditLibConfiguration.getPrintableMaxLen());
            } catch (Exception e) {
                throw new UnmarshallingException(e);
            }
            cType.setUserId(attribute.getValue());
        } else if (attribute.getLocalName().equals("AlternativeUserID")) {
            try {
                ESAPIWrapper.validatePrintable(AuditLibConfiguration.getLoggingContext(), attribute.getValue(), AuditLibConfiguration.getPrintableMaxLen());
            } catch (Exception e) {
                throw new UnmarshallingException(e);
            }
            cType.setAlternativeUserId(attribute.getValue());
        } else if (attribute.getLocalName().equals("UserName")) {
            try {
                ESAPIWrapper.validatePrintable(AuditLibConfiguration.getLoggingContext(), attribute.getValue(), AuditLibConfiguration.getPrintableMaxLen());
            } catch (Exception e) {
                throw new UnmarshallingException(e);
            }
            cType.setUserName(attribute.getValue());
        } else if (attribute.getLocalName().equals("UserIsRequestor")) {
            try {
                ESAPIWrapper.validatePrintable(AuditLibConfiguration.getLoggingContext(), attribute.getValue(), AuditLibConfiguration.getPrintableMaxLen());
            } catch (Exception e) {
                throw new UnmarshallingException(e);
            }
            // True for "true", ignoring case, and for the schema's numeric form "1". Any other
            // printable value becomes false rather than an error.
            cType.setUserIsRequestor(Boolean.valueOf(attribute.getValue()) || "1".equals(attribute.getValue()));
        } else if (attribute.getLocalName().equals("NetworkAccessPointID")) {
            try {
                ESAPIWrapper.validatePrintable(AuditLibConfiguration.getLoggingContext(), attribute.getValue(), AuditLibConfiguration.getPrintableMaxLen());
            } catch (Exception e) {
                throw new UnmarshallingException(e);
            }
            cType.setNetworkAccessPointId(attribute.getValue());
        } else if (attribute.getLocalName().equals("NetworkAccessPointTypeCode")) {
            try {
                ESAPIWrapper.validateInt(attribute.getValue(), 1,5,"NetworkAccessPointTypeCode");
            } catch (Exception e) {
                throw new UnmarshallingException(e);
            }
            // Reached only after validateInt accepts the value, so for example "2" is stored as
            // the Integer 2.
            cType.setNetworkAccessTypeCode(Integer.valueOf(attribute.getValue()));     
            
        }else {
            // IllegalArgumentException is unchecked and is not an UnmarshallingException, so it
            // leaves the unmarshall call as it is, not as the declared failure type.
            throw new IllegalArgumentException("Attribute " + attribute.getLocalName() + " unknown");
        }
        // Only known attributes reach this line because the last branch throws, so each stored
        // value is also kept in the unknown-attributes map.
        XMLHelper.unmarshallToAttributeMap(cType.getUnknownAttributes(), attribute);
    }

    /**
     * The media identifier goes through a setter, while role id codes are passed one at a time to
     * addRoleId.
     */
    protected void processChildElement(XMLObject parentXMLObject, XMLObject childXMLObject) throws UnmarshallingException {
        ActiveParticipantType cType = (ActiveParticipantType) parentXMLObject;

        if (childXMLObject instanceof MediaIdentifierType) {
            MediaIdentifierType value = (MediaIdentifierType) childXMLObject;
            cType.setMediaIdentifier(value);
        } else if (childXMLObject instanceof RoleIdCodeType) {
            RoleIdCodeType value = (RoleIdCodeType) childXMLObject;
            cType.addRoleId(value);

        } else {
            // Any other child class aborts the unmarshalling of the whole element.
            throw new UnmarshallingException("The type: " + childXMLObject.getClass().getName() + " is unknown to ActiveParticipantType");
        }
    }
}
