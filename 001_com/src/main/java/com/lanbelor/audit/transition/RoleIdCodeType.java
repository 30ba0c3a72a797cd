package com.lanbelor.audit.transition;

import javax.xml.namespace.QName;

import org.opensaml.common.SAMLObject;
import org.opensaml.xml.AttributeExtensibleXMLObject;

/**
 * This interface describes the Role Id Code element, whose value
 * is held as a {@link CodedValueType}.
 */
public interface RoleIdCodeType extends SAMLObject, AttributeExtensibleXMLObject {
	
    /** Element local name. */
    public final static String DEFAULT_ELEMENT_LOCAL_NAME = "RoleIDCode";
        
    /** Default element name. */
    public final static QName DEFAULT_ELEMENT_NAME = new QName("RoleIDCode");
    
    /** Type name. */
    public final static String TYPE_LOCAL_NAME = "RoleIDCodeType";
    
    /** Type qualified name */
    public final static QName TYPE_NAME = new QName("RoleIDCodeType");
    
    /**
     * Allows an external application to set the value of the Role Id
     * Code value.
     * 
     * @param value The {@link CodedValueType} containing the value
     * of the Role Id Code value.
     */
    public void setValue(CodedValueType value);
    
    /**
     * Allows an external application to retrieve the value of the Role Id
     * Code value.
     * 
     * @return The {@link CodedValueType} containing the value of the
     * Role Id value.
     */
    public CodedValueType getValues();
}
