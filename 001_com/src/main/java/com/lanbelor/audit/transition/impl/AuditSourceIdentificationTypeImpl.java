/*
 * Builds the audit source identification element on OpenSAML's AbstractSAMLObject. Setters keep
 * typed fields and copy their text into an attribute map keyed by unqualified names. setValue
 * spreads one coded value over four attributes. The type code list becomes children, which
 * getOrderedChildren returns as a read-only copy. setCode and setValue write the same "code"
 * attribute, so whichever runs later decides its text.
 */
package com.lanbelor.audit.transition.impl;

import com.lanbelor.audit.transition.AuditSourceIdentificationType;
import com.lanbelor.audit.transition.AuditSourceTypeCodeList;
import com.lanbelor.audit.transition.AuditSourceTypeCodeType;
import com.lanbelor.audit.transition.OtherCodedValueType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;

import org.opensaml.common.impl.AbstractSAMLObject;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.util.AttributeMap;
import org.opensaml.xml.util.IndexedXMLObjectChildrenList;

public class AuditSourceIdentificationTypeImpl extends AbstractSAMLObject implements AuditSourceIdentificationType {
	private IndexedXMLObjectChildrenList<XMLObject> unknownChildren;
	private AttributeMap unknownAttributes;

	/**
	 * Starts as an empty coded value, so getValues returns an object before setValue runs.
	 */
	private OtherCodedValueType values = new OtherCodedValueType();
	private AuditSourceTypeCodeList auditSourceTypeCodeList = new AuditSourceTypeCodeList();

	private String auditEnterpriseId;
	private String auditSourceId;
	private String code;

	public AuditSourceIdentificationTypeImpl(String namespaceURI, String elementLocalName, String namespacePrefix) {
		super(namespaceURI, elementLocalName, namespacePrefix);

		this.unknownChildren = new IndexedXMLObjectChildrenList<XMLObject>(this);
		this.unknownAttributes = new AttributeMap(this);
	}

	@Override
	public AttributeMap getUnknownAttributes() {
		return unknownAttributes;
	}

	@Override
	public List<XMLObject> getOrderedChildren() {
		ArrayList<XMLObject> children = new ArrayList<XMLObject>();
		children.addAll(unknownChildren);
		return Collections.unmodifiableList(children);
	}

	public List<XMLObject> getUnknownXMLObjects() {
		return null;
	}

	public List<XMLObject> getUnknownXMLObjects(QName qname) {
		return null;
	}

	@Override
	public void setValue(OtherCodedValueType values) {
		// The argument is read after assignment, so a null value fails at getCode with the field
		// already replaced.
		this.values = prepareForAssignment(this.values, values);

		// Shares the "code" key with setCode. Example: setCode("A") followed by setValue with code
		// "B" leaves the attribute "B" while getCode still returns "A"; the other order leaves the
		// attribute "A".
		this.unknownAttributes.put(new QName("code"), values.getCode());
		this.unknownAttributes.put(new QName("displayName"), values.getDisplayName());
		this.unknownAttributes.put(new QName("originalText"), values.getOriginalText());
		this.unknownAttributes.put(new QName("codeSystemName"), values.getCodeSystemName());
	}

	@Override
	public void setAuditSourceTypeCodeList(AuditSourceTypeCodeList astcList) {
		this.auditSourceTypeCodeList = prepareForAssignment(this.auditSourceTypeCodeList, astcList);

		// Each entry of the new list is appended to the children in list order; a null list fails
		// at getSize after the field is replaced.
		final int size = astcList.getSize();
		for (int i = 0; i < size; i++)
			this.unknownChildren.add(astcList.get(i));
	}

	@Override
	public void addAuditSourceTypeCode(AuditSourceTypeCodeType astc) {
		// Only the stored list changes; the entry becomes a child only when that list is later
		// passed to setAuditSourceTypeCodeList.
		this.auditSourceTypeCodeList.add(astc);
	}

	@Override
	public OtherCodedValueType getValues() {
		return this.values;
	}

	@Override
	public AuditSourceTypeCodeList getAuditSourceTypeCodeList() {
		return this.auditSourceTypeCodeList;
	}

	@Override
	public void setAuditEnterpriseSiteId(String id) {
		this.auditEnterpriseId = prepareForAssignment(this.auditEnterpriseId, id);

		// The string goes in as it is, with no String.valueOf conversion, unlike the participant
		// setters.
		this.unknownAttributes.put(new QName("AuditEnterpriseSiteID"), id);
	}

	@Override
	public void setCode(String code) {
		this.code = prepareForAssignment(this.code, code);

		this.unknownAttributes.put(new QName("code"), code);
	}

	@Override
	public String getCode() {
		return this.code;
	}

	@Override
	public void setAuditSourceId(String id) {
		this.auditSourceId = prepareForAssignment(this.auditSourceId, id);

		this.unknownAttributes.put(new QName("AuditSourceID"), id);
	}

	@Override
	public String getAuditEnterpriseSiteId() {
		return this.auditEnterpriseId;
	}

	@Override
	public String getAuditSourceId() {
		return this.auditSourceId;
	}
}
