/*
 * Holds an event outcome description as a plain string field on OpenSAML's AbstractSAMLObject. It
 * writes no attributes and adds no children. setDescription checks the text with ESAPI printable
 * validation against a configured maximum length before storing it. setValue stores the text
 * without that check.
 */
package com.lanbelor.audit.transition.impl;

import com.lanbelor.audit.AuditLibConfiguration;
import com.lanbelor.audit.ESAPIWrapper;
import com.lanbelor.audit.transition.EventOutcomeDescriptionType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.opensaml.common.impl.AbstractSAMLObject;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.util.AttributeMap;
import org.opensaml.xml.util.IndexedXMLObjectChildrenList;
import org.owasp.esapi.errors.ValidationException;

public class EventOutcomeDescriptionTypeImpl extends AbstractSAMLObject
		implements EventOutcomeDescriptionType {
	/**
	 * Nothing in this class adds to it, so getOrderedChildren returns an empty read-only list.
	 */
	private IndexedXMLObjectChildrenList<XMLObject> unknownChildren = new IndexedXMLObjectChildrenList<XMLObject>(
			this);

	private String description;

	public EventOutcomeDescriptionTypeImpl(String namespaceURI,
			String elementLocalName, String namespacePrefix) {
		super(namespaceURI, elementLocalName, namespacePrefix);
	}

	@Override
	public List<XMLObject> getOrderedChildren() {
		ArrayList<XMLObject> children = new ArrayList<XMLObject>();
		children.addAll(this.unknownChildren);
		return Collections.unmodifiableList(children);
	}

	@Override
	public AttributeMap getUnknownAttributes() {
		return null;
	}

	@Override
	public void setDescription(String value) {
		// Runs before assignment, so text that fails the check leaves the stored description
		// unchanged; the ValidationException is rethrown unchecked as IllegalArgumentException
		// with the original as its cause.
		try {
			ESAPIWrapper.validatePrintable(AuditLibConfiguration.getLoggingContext(), value,
					AuditLibConfiguration.getPrintableMaxLen());
		} catch (ValidationException e) {
			throw new IllegalArgumentException(e);
		}

		this.description = prepareForAssignment(this.description, value);
	}

	@Override
	public String getValue() {
		return this.description;
	}

	@Override
	public void setValue(String value) {
		// Writes the same field as setDescription, and getValue reads it.
		this.description = prepareForAssignment(this.description, value);
	}

}
