/*
 * Holds one event type code as a coded value on OpenSAML's AbstractSAMLObject, built the same way
 * as EventIDTypeImpl. setValue keeps the coded value and copies four of its parts into attributes
 * under unqualified names. Nothing adds children, so getOrderedChildren returns an empty read-only
 * list. Objects of this type are what addEventType and setEventTypeCodeList place in event
 * identification lists.
 */
package com.lanbelor.audit.transition.impl;

import com.lanbelor.audit.transition.CodedValueType;
import com.lanbelor.audit.transition.EventTypeCodeType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;

import org.opensaml.common.impl.AbstractSAMLObject;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.util.AttributeMap;
import org.opensaml.xml.util.IndexedXMLObjectChildrenList;

public class EventTypeCodeTypeImpl extends AbstractSAMLObject implements
		EventTypeCodeType {
	private IndexedXMLObjectChildrenList<XMLObject> unknownChildren;
	private AttributeMap unknownAttributes;

	public EventTypeCodeTypeImpl(String namespaceURI,
			String elementLocalName, String namespacePrefix) {
		super(namespaceURI, elementLocalName, namespacePrefix);

		this.unknownChildren = new IndexedXMLObjectChildrenList<XMLObject>(this);
		this.unknownAttributes = new AttributeMap(this);
	}

	/**
	 * Initialized right after the super call, before the constructor body, so getValues returns an
	 * object before setValue runs.
	 */
	private CodedValueType values = new CodedValueType();

	public AttributeMap getUnknownAttributes() {
		return unknownAttributes;
	}

	public List<XMLObject> getOrderedChildren() {
		ArrayList<XMLObject> children = new ArrayList<XMLObject>();
		children.addAll(unknownChildren);
		return Collections.unmodifiableList(children);
	}

	@Override
	public void setValue(CodedValueType values) {
		// A null argument fails at the first getter below, after the field has already been
		// replaced.
		this.values = prepareForAssignment(this.values, values);

		// Each put replaces the text under its name, so a second setValue overwrites all four
		// attributes.
		this.unknownAttributes.put(new QName("csd-code"), values.getCsd_code());
		this.unknownAttributes.put(new QName("displayName"),
				values.getDisplayName());

		this.unknownAttributes.put(new QName("originalText"),
				values.getOriginalText());

		this.unknownAttributes.put(new QName("codeSystemName"),
				values.getCodeSystemName());
	}

	@Override
	public CodedValueType getValues() {
		return this.values;
	}
}
