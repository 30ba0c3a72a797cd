/*
 * Holds a type and value pair for a participant object detail element and writes the two as
 * attributes named type and value. Each setter stores its field through prepareForAssignment and
 * then mirrors the value into unknownAttributes. No method adds to unknownChildren, so
 * getOrderedChildren returns an empty list.
 */
package com.lanbelor.audit.transition.impl;

import com.lanbelor.audit.transition.ParticipantObjectDetailType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;

import org.opensaml.common.impl.AbstractSAMLObject;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.util.AttributeMap;
import org.opensaml.xml.util.IndexedXMLObjectChildrenList;

public class ParticipantObjectDetailTypeImpl extends AbstractSAMLObject implements ParticipantObjectDetailType {

	private IndexedXMLObjectChildrenList<XMLObject> unknownChildren = new IndexedXMLObjectChildrenList<XMLObject>(this);;
	
	/**
	 * Field initialisers run before the constructor body, so the setters can write attributes
	 * right after construction.
	 */
	private AttributeMap unknownAttributes = new AttributeMap(this);
	
	private String type;
	private String value; 

    public ParticipantObjectDetailTypeImpl(String namespaceURI, String elementLocalName,
            String namespacePrefix) {
        super(namespaceURI, elementLocalName, namespacePrefix);
    }


    @Override
   public AttributeMap getUnknownAttributes() {
      return unknownAttributes;
   }

    public List<XMLObject> getOrderedChildren() {
        ArrayList<XMLObject> children = new ArrayList<XMLObject>();
        children.addAll(unknownChildren);
        return Collections.unmodifiableList(children);
    }
    

	@Override
	public void setType(String type) {
		this.type = prepareForAssignment(this.type, type); 
        // String.valueOf turns a null argument into the text "null": after setType(null) the field
        // is null but the attribute reads "null". setValue behaves the same way.
        unknownAttributes.put(new QName("type"), String.valueOf(type));
	}

	@Override
	public void setValue(String value) {
		this.value= prepareForAssignment(this.value, value); 
        unknownAttributes.put(new QName("value"), String.valueOf(value));		
	}
	public String getType() {
		return type;
	}
	@Override
	public String getValue() {
		return value;
	}

}
