/*
 * Declares the ParticipantObjectIdentification XML object for one participant object. It holds an
 * ID with an ID type code, integer type, role and data life-cycle codes, a sensitivity string, a
 * name, a query, and lists of detail and description entries. Its QName constants use local names
 * only, with no namespace. The detail and description lists can be set whole or grown with the add
 * methods.
 */
package com.lanbelor.audit.transition;

import javax.xml.namespace.QName;

import org.opensaml.common.SAMLObject;
import org.opensaml.ws.wstrust.WSTrustObject;
import org.opensaml.xml.AttributeExtensibleXMLObject;
import org.opensaml.xml.ElementExtensibleXMLObject;

public interface ParticipantObjectIdentificationType extends
        AttributeExtensibleXMLObject, ElementExtensibleXMLObject,
        WSTrustObject, SAMLObject {
    
    /** Element local name. */
    public final static String DEFAULT_ELEMENT_LOCAL_NAME = "ParticipantObjectIdentification";

    /** Default element name. */
    public final static QName DEFAULT_ELEMENT_NAME =
            new QName(DEFAULT_ELEMENT_LOCAL_NAME);

    /** Local name of the XSI type. */
    public final static String TYPE_LOCAL_NAME = "ParticipantObjectIdentificationType";

    /** QName of the XSI type. */
    public final static QName TYPE_NAME = new QName(TYPE_LOCAL_NAME);
    
    // setter
    public void setParticipantObjectID(String participantObjectId);
    /**
     * These three integer codes are set as boxed Integer values, which may be null, but their
     * getters return a primitive int.
     */
    public void setParticipantObjectTypeCode(Integer participantObjectTypeCode);
    public void setParticipantObjectTypeCodeRole(Integer participantObjectTypeCodeRole);
    public void setParticipantObjectDataLifeCycle(Integer participantObjectDataLifeCycle);
    public void setParticipantObjectSensitivity(String participantObjectSensitivity);
    public void setParticipantObjectIDTypeCode(ParticipantObjectIDTypeCodeType participantObjectIdTypeCode);
    public void setParticipantObjectName(ParticipantObjectNameType participantObjectName);
    /**
     * ParticipantObjectQueryType extends XSBase64Binary, so the query is carried as base64 text.
     */
    public void setParticipantObjectQuery(ParticipantObjectQueryType participantObjectQuery);
    public void setParticipantObjectDetailList(ParticipantObjectDetailList participantObjectDetailList);
    /**
     * Appends a single detail entry, while setParticipantObjectDetailList replaces the whole list;
     * descriptions follow the same pattern.
     */
    public void addParticipantObjectDetail(ParticipantObjectDetailType participantObjectDetail);
    public void setParticipantObjectDescriptionList(ParticipantObjectDescriptionList participantObjectDescriptionList);
    public void addParticipantObjectDescription(ParticipantObjectDescriptionType participantObjectDescription);
    
    // getter
    public String getParticipantObjectID();
    public int getParticipantObjectTypeCode();
    public int getParticipantObjectTypeCodeRole();
    public int getParticipantObjectDataLifeCycle();
    public String getParticipantObjectSensistity();
    public ParticipantObjectIDTypeCodeType getParticipantObjectIDTypeCode();
    public ParticipantObjectNameType getParticipantObjectName();
    public ParticipantObjectQueryType getParticipantObjectQuery();
    public ParticipantObjectDetailList getParticipantObjectDetailList();
    public ParticipantObjectDescriptionList getParticipantObjectDescriptionList();
}
