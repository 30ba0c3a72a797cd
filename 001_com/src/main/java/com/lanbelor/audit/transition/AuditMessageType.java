/*
 * Declares the root AuditMessage XML object, which joins one EventIdentificationType, one
 * AuditSourceIdentificationType and two ordered collections, ActiveParticipantList and
 * ParticipantObjectIdentificationList. Its QName constants use local names only, with no
 * namespace. Unlike most child types here, it extends SAMLObject and AttributeExtensibleXMLObject
 * but not ElementExtensibleXMLObject.
 */
package com.lanbelor.audit.transition;

import javax.xml.namespace.QName;

import org.opensaml.common.SAMLObject;
import org.opensaml.xml.AttributeExtensibleXMLObject;

public interface AuditMessageType
        extends SAMLObject, AttributeExtensibleXMLObject {
    /** Element local name. */
    public final static String DEFAULT_ELEMENT_LOCAL_NAME = "AuditMessage";

    /** Default element name. */
    public final static QName DEFAULT_ELEMENT_NAME =
            new QName(DEFAULT_ELEMENT_LOCAL_NAME);

    /** Local name of the XSI type. */
    public final static String TYPE_LOCAL_NAME = "AuditMessageType";

    /** QName of the XSI type. */
    public final static QName TYPE_NAME = new QName(TYPE_LOCAL_NAME);

    public void setEventIdentification(
            EventIdentificationType eventIdentification);
    public void setActiveParticipants(ActiveParticipantList activeParticipants);
    public void setAuditSourceIdentification(
            AuditSourceIdentificationType auditSourceIdentification);
    public void setParticipantObjectIdentifications(ParticipantObjectIdentificationList participantObjectIdentifications);
    
    /**
     * The add methods append single entries, whereas the matching set methods hand over a whole
     * ActiveParticipantList or ParticipantObjectIdentificationList at once.
     */
    public void addActiveParticipant(ActiveParticipantType activeParticipant);
    public void addParticipantObjectIdentification(ParticipantObjectIdentificationType participantObjectIdentification);
    
    public EventIdentificationType getEventIdentification();
    public ActiveParticipantList getActiveParticipantList();
    public AuditSourceIdentificationType getAuditSourceIdentification();
    public ParticipantObjectIdentificationList getParticipantObjectIdentificationList();
}
