/*
 * Declares the XML object for one ActiveParticipant element: user ID, alternative ID and name, a
 * requestor flag, a network access point ID with its type code, a RoleIdCodeList and a
 * MediaIdentifierType child. The QName constants are built from local names alone, so the element
 * and its XSI type have no namespace. Roles can be replaced as a whole list or appended one at a
 * time with addRoleId.
 */
package com.lanbelor.audit.transition;

import javax.xml.namespace.QName;

import org.opensaml.common.SAMLObject;
import org.opensaml.ws.wstrust.WSTrustObject;
import org.opensaml.xml.AttributeExtensibleXMLObject;
import org.opensaml.xml.ElementExtensibleXMLObject;

public interface ActiveParticipantType
        extends AttributeExtensibleXMLObject, ElementExtensibleXMLObject, WSTrustObject, SAMLObject {

    /** Element local name. */
    public final static String DEFAULT_ELEMENT_LOCAL_NAME = "ActiveParticipant";

    /** Default element name. */
    public final static QName DEFAULT_ELEMENT_NAME =
            new QName(DEFAULT_ELEMENT_LOCAL_NAME);

    /** Local name of the XSI type. */
    public final static String TYPE_LOCAL_NAME = "ActiveParticipantType";

    /** QName of the XSI type. */
    public final static QName TYPE_NAME = new QName(TYPE_LOCAL_NAME);

    public void setUserId(String userId);
    public void setAlternativeUserId(String alternativeUserId);
    public void setUserName(String userName);
    /**
     * setUserIsRequestor and setNetworkAccessTypeCode take boxed values that may be null, while
     * userIsRequestor and getNetworkAccessTypeCode return primitives.
     */
    public void setUserIsRequestor(Boolean userIsRequestor);
    public void setNetworkAccessPointId(String networkAccessPointId);
    public void setNetworkAccessTypeCode(Integer networkAccessTypeCode);
    public void setRoleIdCodeList(RoleIdCodeList roleIdCodeList);
    public void setMediaIdentifier(MediaIdentifierType mediaIdentifier);
    
    public String getUserID();
    public String getAlternativeUserId();
    public String getUserName();
    public boolean userIsRequestor();
    public String getNetworkAccessPointId();
    public int getNetworkAccessTypeCode();
    public RoleIdCodeList getRoleIdCodeList();
    public MediaIdentifierType getMediaIdentifier();
    
    public void addRoleId(RoleIdCodeType roleId);
}
