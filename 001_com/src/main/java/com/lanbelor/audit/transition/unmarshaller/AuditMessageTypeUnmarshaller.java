/*
 * Builds an AuditMessageType from its element during OpenSAML unmarshalling. Every attribute is
 * kept as an unknown attribute, and each child that has already been unmarshalled is placed into
 * the matching slot according to its class.
 */
package com.lanbelor.audit.transition.unmarshaller;

import com.lanbelor.audit.transition.ActiveParticipantType;
import com.lanbelor.audit.transition.AuditMessageType;
import com.lanbelor.audit.transition.AuditSourceIdentificationType;
import com.lanbelor.audit.transition.EventIdentificationType;
import com.lanbelor.audit.transition.ParticipantObjectIdentificationType;

import org.opensaml.ws.wstrust.impl.AbstractWSTrustObjectUnmarshaller;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.UnmarshallingException;
import org.opensaml.xml.util.XMLHelper;
import org.w3c.dom.Attr;

public class AuditMessageTypeUnmarshaller extends AbstractWSTrustObjectUnmarshaller {

    protected void processAttribute(XMLObject xmlObject, Attr attribute) throws UnmarshallingException {
        AuditMessageType cType = (AuditMessageType) xmlObject;
        // No attribute is checked or mapped to a field; every attribute, whatever its name, lands
        // in the unknown-attributes map.
        XMLHelper.unmarshallToAttributeMap(cType.getUnknownAttributes(), attribute);
    }

    /**
     * Event identification and audit source identification go through setters, while active
     * participants and participant objects go through add methods, one call per child element.
     */
    protected void processChildElement(XMLObject parentXMLObject, XMLObject childXMLObject) throws UnmarshallingException {
        AuditMessageType cType = (AuditMessageType) parentXMLObject;

        if (childXMLObject instanceof EventIdentificationType) {
            EventIdentificationType value = (EventIdentificationType) childXMLObject;
            cType.setEventIdentification(value);

        } else if (childXMLObject instanceof ActiveParticipantType) {
            ActiveParticipantType value = (ActiveParticipantType) childXMLObject;
            cType.addActiveParticipant(value);

        } else if (childXMLObject instanceof AuditSourceIdentificationType) {
            AuditSourceIdentificationType value = (AuditSourceIdentificationType) childXMLObject;
            cType.setAuditSourceIdentification(value);

        } else if (childXMLObject instanceof ParticipantObjectIdentificationType) {
            ParticipantObjectIdentificationType value = (ParticipantObjectIdentificationType) childXMLObject;
            cType.addParticipantObjectIdentification(value);

        } else {
            // An unexpected child class fails the whole message instead of being skipped.
            throw new UnmarshallingException("The type: " + childXMLObject.getClass().getName() + " is unknown to AuditMessage");
        }
    }
}
