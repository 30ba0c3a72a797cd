package com.lanbelor.audit.transition;

import javax.xml.namespace.QName;

import org.opensaml.common.SAMLObject;
import org.opensaml.xml.AttributeExtensibleXMLObject;
import org.opensaml.xml.schema.XSBase64Binary;

/**
 * The query is held as base64 text, following XSBase64Binary, and not as raw bytes.
 */
public interface ParticipantObjectQueryType extends XSBase64Binary, SAMLObject, AttributeExtensibleXMLObject {
    /** Element local name. */
    public final static String DEFAULT_ELEMENT_LOCAL_NAME = "ParticipantObjectQuery";

    /** Default element name. */
    public final static QName DEFAULT_ELEMENT_NAME =
            new QName(DEFAULT_ELEMENT_LOCAL_NAME);

    /** Local name of the XSI type. */
    public final static String TYPE_LOCAL_NAME = "ParticipantObjectQueryType";

    /** QName of the XSI type. */
    public final static QName TYPE_NAME = new QName(TYPE_LOCAL_NAME);

    public void setValue(String value);
    
    public String getValue();
}
