/*
 * Carries the text of a participant object description element, with no children and no attribute
 * map. setDescription checks the text with ESAPIWrapper.validatePrintable, against the configured
 * logging context and printable maximum length, before it stores the text. setValue writes the
 * same field with no check, and getValue reads it back.
 */
package com.lanbelor.audit.transition.impl;

import com.lanbelor.audit.AuditLibConfiguration;
import com.lanbelor.audit.ESAPIWrapper;
import com.lanbelor.audit.transition.ParticipantObjectDescriptionType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.opensaml.common.impl.AbstractSAMLObject;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.util.AttributeMap;
import org.opensaml.xml.util.IndexedXMLObjectChildrenList;
import org.owasp.esapi.errors.ValidationException;

public class ParticipantObjectDescriptionTypeImpl  extends AbstractSAMLObject implements ParticipantObjectDescriptionType {

	private IndexedXMLObjectChildrenList<XMLObject> unknownChildren = new IndexedXMLObjectChildrenList<XMLObject>(this);;

	private String description;
	
    public ParticipantObjectDescriptionTypeImpl(String namespaceURI, String elementLocalName,
            String namespacePrefix) {
        super(namespaceURI, elementLocalName, namespacePrefix);
    }

    public List<XMLObject> getOrderedChildren() {
        ArrayList<XMLObject> children = new ArrayList<XMLObject>();
        children.addAll(unknownChildren);
        return Collections.unmodifiableList(children);
    }

    /**
     * Returns null rather than an empty map, so code that reads attributes from this element has
     * to test for null first.
     */
    public AttributeMap getUnknownAttributes() {
       return null;
    }

	@Override
	public void setDescription(String value) {
        // When the check fails, the ValidationException is wrapped in an IllegalArgumentException
        // and description keeps its earlier value, because the assignment below is never reached.
        try {
			ESAPIWrapper.validatePrintable(AuditLibConfiguration.getLoggingContext(),value, AuditLibConfiguration.getPrintableMaxLen());
		} catch (ValidationException e) {
			throw new IllegalArgumentException(e);
		}
		this.description = prepareForAssignment(this.description, value);
        
	}

	@Override
	public String getValue() {
		return description;
	}

	@Override
	public void setValue(String value) {
		 this.description = prepareForAssignment(this.description, value);
	}
}
