/*
 * Declares the MediaIdentifier XML object, which carries only a MediaTypeList of MediaTypeType
 * entries. Its QName constants are local names without a namespace.
 */
package com.lanbelor.audit.transition;

import javax.xml.namespace.QName;

import org.opensaml.common.SAMLObject;
import org.opensaml.ws.wstrust.WSTrustObject;
import org.opensaml.xml.AttributeExtensibleXMLObject;
import org.opensaml.xml.ElementExtensibleXMLObject;

public interface MediaIdentifierType extends AttributeExtensibleXMLObject, ElementExtensibleXMLObject,
WSTrustObject, SAMLObject{
    /** Element local name. */
    public final static String DEFAULT_ELEMENT_LOCAL_NAME = "MediaIdentifier";

    /** Default element name. */
    public final static QName DEFAULT_ELEMENT_NAME =
            new QName(DEFAULT_ELEMENT_LOCAL_NAME);

    /** Local name of the XSI type. */
    public final static String TYPE_LOCAL_NAME = "MediaIdentifierType";

    /** QName of the XSI type. */
    public final static QName TYPE_NAME = new QName(TYPE_LOCAL_NAME);
    
    public void setMediaTypes(MediaTypeList mediaTypes);
    
    public MediaTypeList getMediaTypeList();
    
    /**
     * Appends one media type, whereas setMediaTypes replaces the list as a whole.
     */
    public void addMediaType(MediaTypeType mediaType);
}
