/*
 * Declares the PurposeOfUse SAML element as an OpenSAML object that accepts arbitrary attributes
 * and carries a CodedValueType. Its QName constants have no namespace URI, so the element and type
 * names are unqualified.
 */
package com.lanbelor.audit.transition;

import javax.xml.namespace.QName;

import org.opensaml.common.SAMLObject;
import org.opensaml.xml.AttributeExtensibleXMLObject;

public interface PurposeOfUseType 
	extends SAMLObject, AttributeExtensibleXMLObject {
	
    /** Element local name. */
    public final static String DEFAULT_ELEMENT_LOCAL_NAME = "PurposeOfUse";
    
    /** Default element name. */
    public final static QName DEFAULT_ELEMENT_NAME = new QName("PurposeOfUse");
    
    /** Type name. */
    public final static String TYPE_LOCAL_NAME = "PurposeOfUseType";
    
    /** Type qualified name */
    public final static QName TYPE_NAME = new QName("PurposeOfUseType");
    
    public void setValue(CodedValueType cvt);
    
    /**
     * The name is plural, but the return is the single CodedValueType that pairs with setValue.
     */
    public CodedValueType getValues();
}
