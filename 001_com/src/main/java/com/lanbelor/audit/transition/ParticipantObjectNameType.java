package com.lanbelor.audit.transition;

import javax.xml.namespace.QName;

import org.opensaml.common.SAMLObject;
import org.opensaml.xml.AttributeExtensibleXMLObject;
import org.opensaml.xml.schema.XSString;

/**
 * Text is set through setDescription and read through getValue, which XSString also declares.
 */
public interface ParticipantObjectNameType extends XSString, SAMLObject, AttributeExtensibleXMLObject {
    /** Element local name. */
    public final static String DEFAULT_ELEMENT_LOCAL_NAME = "ParticipantObjectName";

    /** Default element name. */
    public final static QName DEFAULT_ELEMENT_NAME =
            new QName(DEFAULT_ELEMENT_LOCAL_NAME);

    /** Local name of the XSI type. */
    public final static String TYPE_LOCAL_NAME = "ParticipantObjectNameType";

    /** QName of the XSI type. */
    public final static QName TYPE_NAME = new QName(TYPE_LOCAL_NAME);

    public void setDescription(String description);
    
    public String getValue();
}
