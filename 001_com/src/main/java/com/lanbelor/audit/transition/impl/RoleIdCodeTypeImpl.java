/*
 * Holds one coded role ID value and writes it out as attributes of this element. setValue stores
 * the CodedValueType through prepareForAssignment and then copies its csd-code, displayName,
 * originalText and codeSystemName values into unknownAttributes; getValues returns the stored
 * object. unknownChildren is never filled here, so getOrderedChildren returns an empty list.
 */
package com.lanbelor.audit.transition.impl;

import com.lanbelor.audit.transition.CodedValueType;
import com.lanbelor.audit.transition.RoleIdCodeType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;

import org.opensaml.common.impl.AbstractSAMLObject;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.util.AttributeMap;
import org.opensaml.xml.util.IndexedXMLObjectChildrenList;

public class RoleIdCodeTypeImpl  extends AbstractSAMLObject implements RoleIdCodeType {

	 private IndexedXMLObjectChildrenList<XMLObject> unknownChildren;;
     private AttributeMap unknownAttributes;

     public RoleIdCodeTypeImpl(String namespaceURI, String elementLocalName,
             String namespacePrefix) {
         super(namespaceURI, elementLocalName, namespacePrefix);
         unknownChildren = new IndexedXMLObjectChildrenList<XMLObject>(this);
         unknownAttributes = new AttributeMap(this);
     }

    public AttributeMap getUnknownAttributes() {
           return unknownAttributes;
    }
    
    
    public List<XMLObject> getOrderedChildren() {
         ArrayList<XMLObject> children = new ArrayList<XMLObject>();
         children.addAll(unknownChildren);
         return Collections.unmodifiableList(children);
     }
    /**
     * Begins as an empty CodedValueType, so getValues is non-null before setValue runs, while the
     * attribute map stays empty until then.
     */
    private CodedValueType values = new CodedValueType();

    @Override
    public void setValue(CodedValueType values) {
        this.values = prepareForAssignment(this.values, values);
            // A null argument is stored by the line above before this getter call throws
            // NullPointerException, so the field ends up null.
            unknownAttributes.put(new QName("csd-code"), values.getCsd_code());
            unknownAttributes.put(new QName("displayName"), values.getDisplayName());
            unknownAttributes.put(new QName("originalText"), values.getOriginalText());
            unknownAttributes.put(new QName("codeSystemName"), values.getCodeSystemName());
    }
    
    @Override
    public CodedValueType getValues() {
    	return values;
    }


}
