/*
 * Holds the coded type of a participant object ID and writes it out as attributes. setValue stores
 * the CodedValueType through prepareForAssignment and then copies its csd-code, displayName,
 * originalText and codeSystemName values into unknownAttributes; getValues returns the stored
 * object. unknownChildren is never filled here, so the element marshals with attributes only.
 */
package com.lanbelor.audit.transition.impl;

import com.lanbelor.audit.transition.CodedValueType;
import com.lanbelor.audit.transition.ParticipantObjectIDTypeCodeType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;

import org.opensaml.common.impl.AbstractSAMLObject;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.util.AttributeMap;
import org.opensaml.xml.util.IndexedXMLObjectChildrenList;

public class ParticipantObjectIDTypeCodeTypeImpl  extends AbstractSAMLObject implements ParticipantObjectIDTypeCodeType {

	 private IndexedXMLObjectChildrenList<XMLObject> unknownChildren;;
     private AttributeMap unknownAttributes;

     public ParticipantObjectIDTypeCodeTypeImpl(String namespaceURI, String elementLocalName,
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
     * Begins as an empty CodedValueType, so getValues is non-null before any setValue call, while
     * no attribute is written until setValue runs.
     */
    private CodedValueType values = new CodedValueType();
    
    public void setValue(CodedValueType values) {
        this.values = prepareForAssignment(this.values, values);
            // If values is null, the field has already been set to null by the line above when
            // this first getter call throws NullPointerException.
            unknownAttributes.put(new QName("csd-code"), values.getCsd_code());
            unknownAttributes.put(new QName("displayName"), values.getDisplayName());
            unknownAttributes.put(new QName("originalText"), values.getOriginalText());
            unknownAttributes.put(new QName("codeSystemName"), values.getCodeSystemName());
    }

    public CodedValueType getValues() {
    	return values;
    }


}
