package com.lanbelor.audit.transition;

import javax.xml.namespace.QName;

import org.opensaml.common.SAMLObject;
import org.opensaml.xml.AttributeExtensibleXMLObject;

/**
 * Holds two separate strings, a type and a value, each with its own setter and getter.
 */
public interface ParticipantObjectDetailType extends SAMLObject, AttributeExtensibleXMLObject {
    /** Element local name. */
    public final static String DEFAULT_ELEMENT_LOCAL_NAME = "ParticipantObjectDetail";

    /** Default element name. */
    public final static QName DEFAULT_ELEMENT_NAME =
            new QName(DEFAULT_ELEMENT_LOCAL_NAME);

    /** Local name of the XSI type. */
    public final static String TYPE_LOCAL_NAME = "ParticipantObjectDetailTypeType";

    /** QName of the XSI type. */
    public final static QName TYPE_NAME = new QName(TYPE_LOCAL_NAME);

    public void setType(String type);
    public void setValue(String value);
    
    public String getType();
    public String getValue();
}
