/*
 * Holds the audit source type code element as an OpenSAML XML object with one string value. Any
 * unknown child elements are exposed through getOrderedChildren in insertion order. The element
 * has no attribute map of its own.
 */
package com.lanbelor.audit.transition.impl;

import com.lanbelor.audit.transition.AuditSourceTypeCodeType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.opensaml.common.impl.AbstractSAMLObject;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.util.AttributeMap;
import org.opensaml.xml.util.IndexedXMLObjectChildrenList;

/**
 * Single text value, held as given.
 */
public class AuditSourceTypeCodeTypeImpl extends AbstractSAMLObject implements AuditSourceTypeCodeType {

	/**
	 * The list is bound to this object as parent. getOrderedChildren copies it into a new list and
	 * wraps that in a read-only view, so children added later do not appear in a list already
	 * returned.
	 */
	private IndexedXMLObjectChildrenList<XMLObject> unknownChildren = new IndexedXMLObjectChildrenList<XMLObject>(this);

	private String value;

    public AuditSourceTypeCodeTypeImpl(String namespaceURI, String elementLocalName,
            String namespacePrefix) {
        super(namespaceURI, elementLocalName, namespacePrefix);
    }

    public List<XMLObject> getOrderedChildren() {
        ArrayList<XMLObject> children = new ArrayList<XMLObject>();
        children.addAll(unknownChildren);
        return Collections.unmodifiableList(children);
    }

    public AttributeMap getUnknownAttributes() {
       // With a null map, AuditObjectMarshaller skips the attribute step, so this element is
       // written with no attributes.
       return null;
    }

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public void setValue(String value) {
		// When the value changes, OpenSAML's prepareForAssignment drops the cached DOM of this
		// object and its parents, so the next marshalling writes the new value instead of stale
		// XML.
		this.value = prepareForAssignment(this.value, value);
	}
}
